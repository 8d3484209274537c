package org.apache.cassandra.concurrent;

import io.netty.channel.EventLoop;

/**
 * A Netty event loop tied to one TPC thread, and so to one core id.
 */
public interface TPCEventLoop extends EventLoop
{
    default void start()
    {
        // by default do nothing
    }

    public TPCThread thread();

    /**
     * The core id comes from the loop's thread, so thread() must be available before this is
     * called.
     */
    public default int coreId()
    {
        return thread().coreId();
    }

    boolean canExecuteImmediately(TPCTaskType taskType);

    /**
     * Get a reference to the group from which this loop was created.
     */
    public TPCEventLoopGroup parent();

    /**
     * Register a backpressure callback.
     */
    public void addBackpressureCallback(TPCBackpressureCallback callback);

    /**
     * Remove a backpressure callback.
     */
    public void removeBackpressureCallback(TPCBackpressureCallback callback);
}
