/*
 * Netty event loop group whose loops are TPCEventLoops, with its backpressure controller.
 */
package org.apache.cassandra.concurrent;

import io.netty.channel.EventLoopGroup;

import org.apache.cassandra.utils.UnmodifiableArrayList;

public interface TPCEventLoopGroup extends EventLoopGroup
{
    TPCBackpressureController getBackpressureController();

    /**
     * The event loops of this group.
     */
    UnmodifiableArrayList<? extends TPCEventLoop> eventLoops();

    /**
     * Narrows next() to a TPCEventLoop, so callers need no cast.
     */
    @Override
    TPCEventLoop next();
}
