/*
 * Stand-in for the node's protocol versions: an enum of the versions of one message group.
 */
package org.apache.cassandra.utils.versioning;

public interface Version<V extends Enum<V> & Version<V>>
{
}
