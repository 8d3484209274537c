/*
 * Base for outbound Netty duplex handlers. It builds a message serializer for the target protocol
 * version and reports each write, flush or error to a consumer through one reused OutboundAction.
 * Each report fills the action, hands it to the consumer and then clears it. An inactive channel
 * is closed; caught exceptions are only logged.
 */
package org.apache.cassandra.net.async;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.apache.cassandra.net.Message;
import org.apache.cassandra.net.MessagingVersion;
import org.apache.cassandra.net.ProtocolVersion;
import org.apache.cassandra.utils.NoSpamLogger;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A parent for the outbound handlers. It holds the serializer for the target protocol version and
 * reports writes, flushes and errors to the action consumer.
 */
abstract class AbstractOutboundMessageHandler extends ChannelDuplexHandler
{
    protected final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Throttled to a 1-second interval, unlike the inbound handlers' 60 seconds.
     */
    protected final NoSpamLogger nospamLogger = NoSpamLogger.getLogger(logger, 1, TimeUnit.SECONDS);

    protected final OutboundConnectionIdentifier connectionId;
    protected final Message.Serializer serializer;

    /**
     * A single instance is reused for every report, and it is cleared right after each accept. A
     * consumer must therefore copy whatever it needs during the call and not keep the action
     * itself.
     */
    private final OutboundAction action = new OutboundAction();
    private final Consumer<OutboundAction> actionConsumer;

    AbstractOutboundMessageHandler(OutboundConnectionIdentifier connectionId, ProtocolVersion targetProtocolVersion, Consumer<OutboundAction> actionConsumer, long baseTimestampMillis)
    {
        this.connectionId = connectionId;
        this.actionConsumer = actionConsumer;
        // The serializer is chosen by mapping the target protocol version to a messaging version,
        // together with the base timestamp.
        serializer = Message.createSerializer(MessagingVersion.from(targetProtocolVersion), baseTimestampMillis);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception
    {
        logger.debug("Detected inactive connection {}, closing.", connectionId);

        // The channel is closed here rather than the inactive event being passed on.
        ctx.close();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
    {
        // Only logs the error; unlike the inbound handler, it never closes the channel.
        logger.warn("{} error...", connectionId, cause);
    }

    protected void handleWrite(ChannelWriter writer, QueuedMessage msg)
    {
        action.setWrite(writer, msg);
        actionConsumer.accept(action);
        action.clearAll();
    }

    protected void handleFlush(ChannelWriter writer, int flushed)
    {
        action.setFlush(writer, flushed);
        actionConsumer.accept(action);
        action.clearAll();
    }

    protected void handleError(ChannelWriter writer, QueuedMessage msg, Throwable error)
    {
        action.setError(writer, msg, error);
        actionConsumer.accept(action);
        action.clearAll();
    }
}
