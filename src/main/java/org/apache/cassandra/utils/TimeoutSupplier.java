/*
 * Declares a callback that derives a long timeout from a given parameter.
 */
package org.apache.cassandra.utils;

public interface TimeoutSupplier<P>
{
    long get(P param);
}
