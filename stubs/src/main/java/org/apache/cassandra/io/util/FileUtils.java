/*
 * Stand-in for the node's file utilities.
 */
package org.apache.cassandra.io.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

public class FileUtils
{
    public static void deleteRecursive(File dir)
    {
        File[] children = dir.listFiles();
        if (children != null)
            for (File child : children)
                deleteRecursive(child);
        try
        {
            Files.deleteIfExists(dir.toPath());
        }
        catch (IOException e)
        {
            // A failure throws UncheckedIOException here; the engine's FileUtils throws
            // FSWriteError.
            throw new UncheckedIOException(e);
        }
    }

    public static void createDirectory(File directory)
    {
        try
        {
            Files.createDirectories(directory.toPath());
        }
        catch (IOException e)
        {
            // Here too UncheckedIOException, where the engine throws FSWriteError.
            throw new UncheckedIOException(e);
        }
    }

    /** Direct buffers are freed by the garbage collector here. */
    public static void clean(ByteBuffer buffer)
    {
    }
}
