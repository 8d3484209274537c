/*
 * Picks the TracingAwareExecutor to use for a given parameter of type P.
 */
package org.apache.cassandra.concurrent;

public interface ExecutorSupplier<P>
{
    TracingAwareExecutor get(P param);
}
