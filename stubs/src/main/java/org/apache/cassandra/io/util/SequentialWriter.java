/*
 * Stand-in for the node's sequential file writer: writes a file from its start; commit makes the
 * written bytes durable.
 */
package org.apache.cassandra.io.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class SequentialWriter implements AutoCloseable
{
    private final FileOutputStream out;

    public SequentialWriter(File file) throws IOException
    {
        out = new FileOutputStream(file);
    }

    public void write(byte[] buffer, int offset, int length) throws IOException
    {
        out.write(buffer, offset, length);
    }

    /** Writes the buffer's remaining bytes, leaving it drained. */
    public void write(ByteBuffer buffer) throws IOException
    {
        out.getChannel().write(buffer);
    }

    public void prepareToCommit() throws IOException
    {
        out.flush();
    }

    public Throwable commit(Throwable accumulate)
    {
        try
        {
            out.getFD().sync();
        }
        catch (IOException e)
        {
            if (accumulate == null)
                return e;
            accumulate.addSuppressed(e);
        }
        return accumulate;
    }

    public void close() throws IOException
    {
        out.close();
    }
}
