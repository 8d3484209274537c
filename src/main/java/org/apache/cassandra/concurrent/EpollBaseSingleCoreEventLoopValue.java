/*
 * Adds the event loop's thread state as one volatile field on top of the padded class, so any
 * thread reading it sees the latest write.
 */
package org.apache.cassandra.concurrent;

import io.netty.channel.SelectStrategy;
import io.netty.channel.epoll.AIOContext;
import io.netty.util.concurrent.RejectedExecutionHandler;

abstract class EpollBaseSingleCoreEventLoopValue extends EpollBaseSingleCoreEventLoopPad
{
    // aligned to it's own cache line
    volatile protected ParkedThreadsMonitor.MonitorableThread.ThreadState state;

    EpollBaseSingleCoreEventLoopValue(EpollTPCEventLoopGroup parent,
                                      TPCThread.TPCThreadsCreator executor,
                                      int maxEvents,
                                      SelectStrategy strategy,
                                      RejectedExecutionHandler rejectedExecutionHandler,
                                      AIOContext.Config aio)
    {
        // No setup of its own; state starts as null until a subclass assigns it.
        super(parent, executor, maxEvents, strategy, rejectedExecutionHandler, aio);
    }
}
