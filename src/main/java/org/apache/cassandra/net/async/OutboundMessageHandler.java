package org.apache.cassandra.net.async;

import com.google.common.annotations.VisibleForTesting;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.function.Consumer;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.io.util.ByteBufDataOutputPlus;
import org.apache.cassandra.io.util.DataOutputPlus;
import org.apache.cassandra.net.ProtocolVersion;
import org.apache.cassandra.tracing.Tracing;
import org.apache.cassandra.transport.CBUtil;
import org.apache.cassandra.utils.MapsFactory;
import org.apache.cassandra.utils.time.ApolloTime;
import org.apache.cassandra.utils.time.HistogramReporter;

/**
 * A Netty handler that serializes the queued messages of a {@link ChannelWriter} into a shared buffer and
 * writes them to the channel.
 *
 * Messages that have timed out (see {@link QueuedMessage#isTimedOut()}) or are too large are failed instead
 * of being sent. When the buffer has no room for the next message, the handler marks itself unwritable until
 * all inflight flushes have completed.
 */
class OutboundMessageHandler extends AbstractOutboundMessageHandler
{
    /**
     * One recorder set per connection type, shared by every handler of that type.
     */
    public static final Map<OutboundConnectionIdentifier.ConnectionType, Metrics> METRICS = MapsFactory.mapFromArray(
        OutboundConnectionIdentifier.ConnectionType.GOSSIP, new Metrics(OutboundConnectionIdentifier.ConnectionType.GOSSIP),
        OutboundConnectionIdentifier.ConnectionType.SMALL_MESSAGE, new Metrics(OutboundConnectionIdentifier.ConnectionType.SMALL_MESSAGE),
        OutboundConnectionIdentifier.ConnectionType.LARGE_MESSAGE, new Metrics(OutboundConnectionIdentifier.ConnectionType.LARGE_MESSAGE)
    );
    /**
     * The count of *bytes* we permit to queue up, before flushing them to the underlying {@link io.netty.channel.Channel}.
     */
    private final int bufferSize;

    /**
     * The buffer for encoding messages to send. This can expand in the rare case that we try to send a message that is larger.
     */
    private final ByteBuf buffer;

    /**
     * The number of flushes handed to the channel whose completion has not been observed yet.
     */
    private int inflightFlushes;

    /**
     * The {@link DataOutputPlus} to write to; wraps {@link #buffer} for convenience.
     */
    private DataOutputPlus stream;

    /**
     * Whether more messages may be written into the buffer; mirrored to the {@link ChannelWriter}.
     */
    private boolean writable;


    /**
     * The time, in nanos, when this channel last *became* writable. If the channel is presently non-writable,
     * this is the *old* (stale) value.
     */
    private long writableTimestampNanos = ApolloTime.approximateNanoTime();

    /**
     * The time, in nanos, when this channel last *became* not writable. If the channel is presently writable,
     * this is the *old* (stale) value.
     */
    private long unwritableTimestampNanos;

    OutboundMessageHandler(OutboundConnectionIdentifier connectionId, ProtocolVersion targetProtocolVersion, Consumer<OutboundAction> actionConsumer, long baseTimestampMillis)
    {
        // The setting is in KB. For example, 64 gives a 65536-byte buffer.
        this(connectionId, targetProtocolVersion, actionConsumer, DatabaseDescriptor.getOtcSmallMaxMessageBufferKB() * 1024, baseTimestampMillis);
    }

    @VisibleForTesting
    OutboundMessageHandler(OutboundConnectionIdentifier connectionId, ProtocolVersion targetProtocolVersion, Consumer<OutboundAction> actionConsumer, int bufferSize, long baseTimestampMillis)
    {
        super(connectionId, targetProtocolVersion, actionConsumer, baseTimestampMillis);

        this.bufferSize = bufferSize;
        buffer = CBUtil.allocator.directBuffer(bufferSize);
        stream = new ByteBufDataOutputPlus(buffer);
        writable = true;
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception
    {
        // Inflight slices hold their own retain, so releasing here drops only this handler's
        // reference.
        buffer.release();
        super.channelInactive(ctx);
    }

    public void write(ChannelHandlerContext ctx, Object obj, final ChannelPromise promise)
    {
        ChannelWriter channelWriter = (ChannelWriter) obj;
        Queue<QueuedMessage> backlog = channelWriter.backlog();
        Queue<QueuedMessage> toWrite = new LinkedList<>();
        // The buffer may still hold bytes of inflight writes. Only the range from here to the
        // final writer index belongs to this call.
        int startIndex = buffer.writerIndex();
        int totalBytesWritten = 0;

        try
        {
            while (writable)
            {
                QueuedMessage msg = backlog.peek();
                boolean process = false;
                if (msg != null)
                {
                    // Expired messages are removed and failed without being serialized. They are
                    // still counted as flushed so the writer's accounting matches its backlog.
                    if (msg.isTimedOut())
                    {
                        backlog.poll();
                        handleError(channelWriter, msg, ExpiredException.INSTANCE);
                        handleFlush(channelWriter, 1);
                        continue;
                    }

                    long msgSize = serializer.serializedSize(msg.message);
                    // Sizes that do not fit in an int are failed here, so the toIntExact below
                    // cannot throw.
                    if (msgSize >= Integer.MAX_VALUE)
                    {
                        backlog.poll();
                        handleError(channelWriter, msg, new IllegalStateException("Invalid message, too large: " + msgSize));
                        handleFlush(channelWriter, 1);
                        continue;
                    }
                    int messageSize = Math.toIntExact(msgSize);

                    // The buffer is only cleared once every inflight flush has completed, so its
                    // writer index keeps growing across calls. An empty buffer never defers a
                    // message; a message too large for it is handled by expanding the buffer
                    // below.
                    if (buffer.writableBytes() < messageSize && buffer.writerIndex() != 0)
                    {
                        // not enough room for the next message while the buffer holds data (including *inflight* writes):
                        // stop writing until the pending flushes complete
                        if (toWrite.isEmpty() && inflightFlushes == 0)
                            throw new IllegalStateException(String.format("Message of size %s for connection %s is larger than buffer capacity %s, but there are no inflight flushes.", messageSize, connectionId, buffer.writableBytes()));
                    }
                    else
                    {
                        Tracing.instance.onMessageSend(msg.message, messageSize);
                        // don't allocate beyond the configured bufferSize bytes; but if a message is larger than the bufferSize,
                        // and the buffer is empty, increase our buffer to its size
                        if (buffer.writerIndex() == 0 && messageSize > buffer.capacity())
                        {
                            logger.debug("Expanding output buffer for connection {} to {}", connectionId, messageSize);
                            buffer.capacity(messageSize);
                        }

                        backlog.poll();
                        toWrite.add(msg);
                        totalBytesWritten += messageSize;

                        serializer.serialize(msg.message, stream, messageSize);
                        process = true;
                    }
                }

                // A message was peeked but deferred. It stays at the head of the backlog, and
                // clearing writable ends the loop until maybeSetWritable runs.
                if (msg != null && !process)
                {
                    setUnwritable(channelWriter);
                }
                else if (msg == null)
                {
                    break;
                }
            }

            if (!toWrite.isEmpty())
            {
                if (HistogramReporter.ENABLED)
                {
                    METRICS.get(connectionId.type()).writtenBytes.recordValue(totalBytesWritten);
                    METRICS.get(connectionId.type()).writtenMessages.recordValue(toWrite.size());
                    METRICS.get(connectionId.type()).remainingMessages.recordValue(backlog.size());
                }
                doWrite(ctx, channelWriter, toWrite, buffer, startIndex, buffer.writerIndex());
            }

            // The promise covers the write call as a whole. Expired, oversized and deferred
            // messages are reported per message, not through it.
            promise.trySuccess();

            if (logger.isTraceEnabled())
                logger.trace("Bytes written: {}, Messages sent: {}, Backlog: {}, channel write-ability: {}", totalBytesWritten, toWrite.size(), backlog.size(), channelWriter.isWritable());
        }
        catch (Throwable t)
        {
            // Messages in toWrite were already removed from the backlog, so they must be failed
            // here or no outcome would be reported for them.
            handleFlush(channelWriter, toWrite.size());
            for (QueuedMessage msg : toWrite)
                handleError(channelWriter, msg, t);

            exceptionCaught(ctx, t);
            promise.tryFailure(t);
        }
    }

    private void doWrite(ChannelHandlerContext ctx, ChannelWriter channelWriter, Queue<QueuedMessage> messages, ByteBuf buffer, int startIndex, int endIndex)
    {
        // Increment before writeAndFlush. If the future is already complete, the listener runs
        // inside addListener and decrements immediately.
        inflightFlushes++;

        handleFlush(channelWriter, messages.size());

        // write a retained slice, so the buffer itself is not released and keeps its writer index for the next messages
        ByteBuf toWrite = buffer.retainedSlice(startIndex, endIndex - startIndex);

        ChannelFuture future = ctx.writeAndFlush(toWrite);
        // Runs on success and on failure alike, so writability is restored either way. Each
        // message then gets its own outcome.
        future.addListener(f -> {
            maybeSetWritable(channelWriter);

            for (QueuedMessage msg : messages)
            {
                if (f.isSuccess())
                    handleWrite(channelWriter, msg);
                else
                    handleError(channelWriter, msg, f.cause());
            }
        });
    }

    private void maybeSetWritable(ChannelWriter channelWriter)
    {
        // Clear only when the last inflight flush finishes. Earlier slices share this memory, so
        // clearing sooner would let new messages overwrite bytes still being sent.
        if (--inflightFlushes == 0)
        {
            // clear buffer for more writes if all inflight flushes have finished
            buffer.clear();
            // Shrinks a buffer that was expanded for an oversized message back to the configured
            // size.
            buffer.capacity(bufferSize);

            if (!writable)
            {
                // unwritableTimestampNanos was set by setUnwritable when writing stopped.
                long unwritableNanos = ApolloTime.approximateNanoTime() - unwritableTimestampNanos;
                if (HistogramReporter.ENABLED)
                    METRICS.get(connectionId.type()).unwritableNanos.recordValue(unwritableNanos);
                logger.trace("Setting connection {} as writable after {} ns.", connectionId, unwritableNanos);
                writable = true;
                channelWriter.setWritable(writable);
                writableTimestampNanos = ApolloTime.approximateNanoTime();
            }
        }
    }

    private void setUnwritable(ChannelWriter channelWriter)
    {
        // writableTimestampNanos starts at construction, so the first interval is measured from
        // then.
        long writableNanos = ApolloTime.approximateNanoTime() - writableTimestampNanos;
        if (HistogramReporter.ENABLED)
            METRICS.get(connectionId.type()).writableNanos.recordValue(writableNanos);
        logger.trace("Setting connection {} as unwritable after {} ns.", connectionId, writableNanos);
        writable = false;
        channelWriter.setWritable(writable);
        unwritableTimestampNanos = ApolloTime.approximateNanoTime();
    }

    private static class Metrics
    {
        public final OutboundConnectionIdentifier.ConnectionType type;
        public final HistogramReporter.Recorder writtenBytes;
        public final HistogramReporter.Recorder writtenMessages;
        public final HistogramReporter.Recorder remainingMessages;
        public final HistogramReporter.Recorder writableNanos;
        public final HistogramReporter.Recorder unwritableNanos;

        public Metrics(OutboundConnectionIdentifier.ConnectionType type)
        {
            this.type = type;
            writtenBytes = HistogramReporter.newRecorder("Internode.outbound." + type.name().toLowerCase() + ".writtenBytes");
            writtenMessages = HistogramReporter.newRecorder("Internode.outbound." + type.name().toLowerCase() + ".writtenMessages");
            remainingMessages = HistogramReporter.newRecorder("Internode.outbound." + type.name().toLowerCase() + ".remainingMessages");
            writableNanos = HistogramReporter.newRecorder("Internode.outbound." + type.name().toLowerCase() + ".writableNanos");
            unwritableNanos = HistogramReporter.newRecorder("Internode.outbound." + type.name().toLowerCase() + ".unwritableNanos");
        }
    }
}
