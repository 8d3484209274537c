/*
 * Stand-in for the engine's tool helpers.
 */
package org.apache.cassandra.tools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.db.marshal.TypeParser;
import org.apache.cassandra.io.sstable.Component;
import org.apache.cassandra.io.sstable.Descriptor;
import org.apache.cassandra.schema.TableMetadata;

public class Util
{
    public static void initDatabaseDescriptor()
    {
        DatabaseDescriptor.clientInitialization();
    }

    /** The table of an sstable as its files tell it: names from the file name, key type from the Data file. */
    public static TableMetadata metadataFromSSTable(Descriptor descriptor) throws IOException
    {
        try (Stream<String> lines = Files.lines(descriptor.filenameFor(Component.DATA).toPath()))
        {
            String keyType = lines.findFirst().orElseThrow(() -> new IOException("Empty " + descriptor.filenameFor(Component.DATA)));
            return new TableMetadata(descriptor.ksname, descriptor.cfname, TypeParser.parse(keyType));
        }
    }

    public static <T> Stream<T> iterToStream(Iterator<T> iterator)
    {
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator, 0), false);
    }
}
