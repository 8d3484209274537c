/*
 * Adapts asynchronously arriving Netty buffers to a blocking DataInputPlus reader. A producer
 * appends retained slices to a queue. Each read calls preLoadBuffer, which copies exactly the
 * bytes that read needs into a new direct buffer, draining queued buffers in order and blocking
 * when the queue is empty. Three counters track the state. bytesAvailable counts bytes appended
 * but not yet read, bytesBuffered counts bytes still waiting in the queue, and bytesRead counts
 * bytes read since the last reset. Backpressure is switched on when queued bytes reach maxBytes
 * and off when the reader finds the queue empty.
 */
package org.apache.cassandra.net.async;

import com.google.common.base.Preconditions;

import io.netty.buffer.ByteBuf;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.apache.cassandra.io.util.DataInputPlus;
import org.apache.cassandra.transport.CBUtil;
import org.apache.cassandra.utils.vint.VIntCoding;

/**
 * A data input class that allows appending buffers.
 *
 * Every read first copies the requested number of bytes from the queue of appended buffers into a
 * freshly allocated preload buffer, so values may span several appended buffers. When the queue is empty
 * the reader blocks until more data is appended.
 */
public class BufferingByteBufDataInputPlus implements DataInputPlus
{
    /**
     * Called with true from append when queued bytes reach maxBytes, and with false from
     * preLoadBuffer just before the reader blocks on an empty queue.
     */
    private final Consumer<Boolean> backpressureCallback;
    private final long maxBytes;
    private final BlockingQueue<ByteBuf> buffers = new LinkedBlockingQueue<>();

    private final AtomicLong bytesRead = new AtomicLong();
    private final AtomicLong bytesBuffered = new AtomicLong();
    private final AtomicLong bytesAvailable = new AtomicLong();

    // the appended buffer currently being consumed by reads
    private volatile ByteBuf currentBuffer;
    // the buffer filled by preLoadBuffer(); kept so it can be released once it has been read
    private volatile ByteBuf preloadBuffer;

    public BufferingByteBufDataInputPlus(Consumer<Boolean> backpressureCallback, long maxBytes)
    {
        this.backpressureCallback = backpressureCallback;
        this.maxBytes = maxBytes;
    }

    /**
     * Append a new ByteBuf to the ones we already have.
     * Signals backpressure once the buffered bytes reach the configured maximum.
     */
    public void append(ByteBuf b)
    {
        // The retained slice carries its own reference count and reader index, so the caller may
        // release its own buffer. This reference is dropped in preLoadBuffer once the slice is
        // drained, or in close.
        b = b.retainedSlice();
        bytesAvailable.addAndGet(b.readableBytes());
        // The check runs on every append. For example, with maxBytes 1024 and 1000 bytes queued,
        // appending 100 bytes gives 1100, which signals true; any later append before the reader
        // drains the queue signals true again.
        if (bytesBuffered.addAndGet(b.readableBytes()) >= maxBytes)
            backpressureCallback.accept(true);
        buffers.add(b);
    }

    // releases the preload buffer
    public void discardBuffersRead()
    {
        // Drops every reference to the preload buffer; the next read allocates a fresh one either
        // way.
        if (preloadBuffer != null && preloadBuffer.refCnt() > 0)
            preloadBuffer.release(preloadBuffer.refCnt());
    }

    public void close()
    {
        // The preload and current buffers are released fully, while each queued slice drops only
        // the single reference taken in append.
        if (preloadBuffer != null && preloadBuffer.refCnt() > 0)
            preloadBuffer.release(preloadBuffer.refCnt());

        if (currentBuffer != null && currentBuffer.refCnt() > 0)
            currentBuffer.release(currentBuffer.refCnt());

        buffers.forEach(b -> b.release());
        buffers.clear();
    }

    public long getBytesAvailable()
    {
        return bytesAvailable.get();
    }

    public long getBytesRead()
    {
        return bytesRead.get();
    }

    public void resetBytesRead()
    {
        bytesRead.set(0L);
    }

    @Override
    public boolean readBoolean() throws IOException
    {
        preLoadBuffer(1);
        return preloadBuffer.readBoolean();
    }

    @Override
    public byte readByte() throws IOException
    {
        preLoadBuffer(1);
        return preloadBuffer.readByte();
    }

    @Override
    public char readChar() throws IOException
    {
        preLoadBuffer(2);
        return preloadBuffer.readChar();
    }

    @Override
    public double readDouble() throws IOException
    {
        preLoadBuffer(8);
        return preloadBuffer.readDouble();
    }

    @Override
    public float readFloat() throws IOException
    {
        preLoadBuffer(4);
        return preloadBuffer.readFloat();
    }

    @Override
    public void readFully(byte[] b) throws IOException
    {
        readFully(b, 0, b.length);
    }

    @Override
    public void readFully(byte[] b, int off, int len) throws IOException
    {
        preLoadBuffer(len);
        preloadBuffer.readBytes(b, off, len);
    }

    @Override
    public int readInt() throws IOException
    {
        preLoadBuffer(4);
        return preloadBuffer.readInt();
    }

    @Override
    public long readLong() throws IOException
    {
        preLoadBuffer(8);
        return preloadBuffer.readLong();
    }

    @Override
    public short readShort() throws IOException
    {
        preLoadBuffer(2);
        return preloadBuffer.readShort();
    }

    @Override
    public String readUTF() throws IOException
    {
        // Reads a two-byte length and then the bytes through this object's own methods, so each
        // part runs its own preLoadBuffer.
        return DataInputStream.readUTF(this);
    }

    @Override
    public int readUnsignedByte() throws IOException
    {
        return readByte() & 0xff;
    }

    @Override
    public int readUnsignedShort() throws IOException
    {
        return readShort() & 0xffff;
    }

    @Override
    public String readLine() throws IOException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public long readUnsignedVInt() throws IOException
    {
        // A non-negative first byte has its top bit clear, so the value fits in that single byte.
        preLoadBuffer(1);
        int firstByte = preloadBuffer.readByte();
        if (firstByte >= 0)
            return firstByte;

        int size = VIntCoding.numberOfExtraBytesToRead(firstByte);
        // The single byte above is already consumed, so this second preload passes the fully-read
        // check.
        preLoadBuffer(size);

        long retval = firstByte & VIntCoding.firstByteValueMask(size);
        for (int i = 0; i < size; i++)
        {
            byte b = preloadBuffer.readByte();
            retval <<= 8;
            // Each extra byte is shifted in big-endian order. For example, if the masked first
            // byte is 0x01 and one extra byte 0x2C follows, the loop yields 0x012C = 300.
            retval |= b & 0xff;
        }

        return retval;
    }

    @Override
    public long readVInt() throws IOException
    {
        // The unsigned value is zig-zag decoded back to a signed long.
        return VIntCoding.decodeZigZag64(readUnsignedVInt());
    }

    @Override
    public int skipBytes(int n) throws IOException
    {
        preLoadBuffer(n);
        // Moving the reader index past the copied bytes leaves the preload buffer fully read, as
        // the next preLoadBuffer requires. Because preLoadBuffer blocks until n bytes arrive, the
        // method always returns n.
        preloadBuffer.readerIndex(preloadBuffer.readerIndex() + n);
        return n;
    }

    private void preLoadBuffer(int bytesToRead) throws IOException
    {
        // Each read must consume its whole preload before the next read starts; bytes left unread
        // make checkState throw IllegalStateException.
        if (preloadBuffer != null && preloadBuffer.refCnt() > 0)
        {
            Preconditions.checkState(!preloadBuffer.isReadable(), "Expected buffer to be fully read");
            preloadBuffer.release(preloadBuffer.refCnt());
        }

        // Capacity and maximum capacity are both bytesToRead, so writableBytes caps each transfer
        // at what is still missing.
        preloadBuffer = CBUtil.allocator.directBuffer(bytesToRead, bytesToRead);
        while (preloadBuffer.readableBytes() < bytesToRead)
        {
            try
            {
                ByteBuf candidate = currentBuffer;

                if (candidate == null || !candidate.isReadable())
                {
                    // Releases the reference taken by retainedSlice in append once the slice is
                    // drained.
                    if (candidate != null)
                        candidate.release(); // release current buffer

                    candidate = buffers.poll();
                    if (candidate == null)
                    {
                        backpressureCallback.accept(false);
                        candidate = buffers.take();
                    }
                    // The full slice size leaves bytesBuffered as soon as the slice becomes
                    // current, not as its bytes are copied.
                    bytesBuffered.addAndGet(-candidate.readableBytes());
                }

                // For example, a readLong needing 8 bytes when the current slice has 3 left copies
                // 3, loops, takes the next slice and copies the remaining 5.
                int toTransfer = Math.min(candidate.readableBytes(), preloadBuffer.writableBytes());
                preloadBuffer.writeBytes(candidate, toTransfer); // copies into the preload buffer
                // Keeping the candidate as current lets its leftover bytes serve the next read.
                currentBuffer = candidate;
            }
            catch (InterruptedException ex)
            {
                // An interrupt while blocked in take is surfaced to the caller as an IOException.
                throw new IOException(ex);
            }
        }

        // The counters move only after the preload holds all bytesToRead bytes.
        bytesAvailable.addAndGet(-bytesToRead);
        bytesRead.addAndGet(bytesToRead);
    }
}
