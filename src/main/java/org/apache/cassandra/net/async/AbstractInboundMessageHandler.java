/*
 * Base for inbound Netty byte decoders, holding the peer address, protocol version, base
 * timestamp, serializer and message consumer that subclasses share, all set once in the
 * constructor. Its error handling splits failures in two. Overload and rejected-execution errors
 * only produce a throttled warning and leave the channel open. Every other cause is logged at a
 * level that depends on its type, and then the channel is closed. When the channel goes inactive,
 * the event is logged and passed on down the pipeline.
 */
package org.apache.cassandra.net.async;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.apache.cassandra.exceptions.OverloadedException;
import org.apache.cassandra.exceptions.UnknownTableException;
import org.apache.cassandra.net.Message;
import org.apache.cassandra.net.ProtocolVersion;
import org.apache.cassandra.utils.NoSpamLogger;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A parent for the inbound handlers.
 */
abstract class AbstractInboundMessageHandler extends ByteToMessageDecoder
{
    protected final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Warnings sent through this logger are throttled to a 60-second interval, so a busy peer that
     * keeps triggering overload errors cannot flood the log.
     */
    protected final NoSpamLogger nospamLogger = NoSpamLogger.getLogger(logger, 60, TimeUnit.SECONDS);

    protected final InetAddress peer;
    protected final ProtocolVersion protocolVersion;
    protected final long baseTimestampMillis;
    /**
     * Receives each decoded message; the decoding itself is done by subclasses with the serializer
     * below.
     */
    protected final Consumer<Message<?>> messageConsumer;
    protected final Message.Serializer serializer;

    AbstractInboundMessageHandler(InetAddress peer,
                                  ProtocolVersion protocolVersion,
                                  Consumer<Message<?>> messageConsumer,
                                  Message.Serializer serializer,
                                  long baseTimestampMillis)
    {
        this.peer = peer;
        this.protocolVersion = protocolVersion;
        this.baseTimestampMillis = baseTimestampMillis;
        this.messageConsumer = messageConsumer;
        this.serializer = serializer;
    }

    /**
     * EOFException is a subclass of IOException, so it must be tested before the IOException
     * branch or it would be logged under the generic IOException message.
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
    {
        // overload and rejection are only logged; the channel stays open
        if (cause instanceof OverloadedException)
        {
            // Returning here skips ctx.close(), so these two causes are the only ones that keep
            // the connection alive.
            nospamLogger.warn("OverloadedException while processing request from {}", ctx.channel().remoteAddress());
            return;
        }
        if (cause instanceof RejectedExecutionException)
        {
            nospamLogger.warn("RejectedExecutionException while processing request from {}", ctx.channel().remoteAddress());
            return;
        }

        // Check to see if we got an IOException from the remote side. If so,
        // just trace log the exception and then close the channel.
        if (cause instanceof EOFException)
            logger.trace("EOF reading from socket; closing.", cause);
        else if (cause instanceof UnknownTableException)
            logger.warn("Got message from unknown table while reading from socket; closing.", cause);
        else if (cause instanceof IOException)
            logger.trace("IOException reading from socket; closing", cause);
        else
            // Otherwise treat as an unexpected exception.
            logger.warn("Unexpected exception caught in inbound channel pipeline from " + ctx.channel().remoteAddress() + "; closing.", cause);

        // Reached by every cause except the two above.
        ctx.close();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception
    {
        logger.debug("Received channel closed message for peer {} on local addr {}", ctx.channel().remoteAddress(), ctx.channel().localAddress());
        // Forwarding the event lets later handlers in the pipeline see the closure; without it
        // they would never learn the channel went inactive.
        ctx.fireChannelInactive();
    }
}
