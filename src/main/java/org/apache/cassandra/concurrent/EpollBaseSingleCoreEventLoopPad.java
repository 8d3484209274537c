/*
 * Declares fourteen unused Object fields that only take up space between the Netty epoll event
 * loop's own fields and those of the subclass, whose volatile state is meant to sit on its own
 * cache line. The constructor hands every argument on to EpollEventLoop unchanged.
 */
package org.apache.cassandra.concurrent;

import io.netty.channel.SelectStrategy;
import io.netty.channel.epoll.AIOContext;
import io.netty.channel.epoll.EpollEventLoop;
import io.netty.util.concurrent.RejectedExecutionHandler;

abstract class EpollBaseSingleCoreEventLoopPad extends EpollEventLoop
{
    private Object pad0a, pad1a, pad2a, pad3a, pad4a, pad5a;
    private Object pad7a;
    private Object pad9a, padaa, padba, padca, padda, padea, padfa;

    EpollBaseSingleCoreEventLoopPad(EpollTPCEventLoopGroup parent,
                                    TPCThread.TPCThreadsCreator executor,
                                    int maxEvents,
                                    SelectStrategy strategy,
                                    RejectedExecutionHandler rejectedExecutionHandler,
                                    AIOContext.Config aio)
    {
        // The two nulls fill EpollEventLoop parameters that this constructor leaves unset.
        super(parent, executor, maxEvents, strategy, rejectedExecutionHandler, null, null, aio);
    }
}
