/*
 * Stand-in for the engine's protocol version marker: each verb group declares its wire versions as
 * an enum implementing this interface.
 */
package org.apache.cassandra.utils.versioning;

public interface Version<V extends Enum<V> & Version<V>>
{
}
