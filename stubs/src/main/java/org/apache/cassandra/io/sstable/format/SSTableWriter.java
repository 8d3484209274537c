/*
 * Stand-in for the engine's sstable writer: appends partitions, then writes the Data file in the
 * stand-in's plain format (see SSTableReader) on finish.
 */
package org.apache.cassandra.io.sstable.format;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Set;

import org.apache.cassandra.db.lifecycle.LifecycleNewTracker;
import org.apache.cassandra.db.rows.UnfilteredRowIterator;
import org.apache.cassandra.io.sstable.Component;
import org.apache.cassandra.io.sstable.Descriptor;
import org.apache.cassandra.io.sstable.SSTableWriterCreationHelper;
import org.apache.cassandra.schema.TableMetadata;

public class SSTableWriter
{
    public final Descriptor descriptor;
    private final TableMetadata metadata;
    private final StringBuilder data = new StringBuilder();

    private SSTableWriter(Descriptor descriptor, TableMetadata metadata)
    {
        this.descriptor = descriptor;
        this.metadata = metadata;
        data.append(metadata.partitionKeyType).append('\n');
    }

    public static class Factory
    {
        public SSTableWriter open(Descriptor descriptor, SSTableWriterCreationHelper helper, Collection<?> observers,
                                  Set<Component> components, LifecycleNewTracker tracker)
        {
            // The observers and components are ignored in this stub.
            SSTableWriter writer = new SSTableWriter(descriptor, helper.metadata);
            tracker.trackNew(writer);
            return writer;
        }
    }

    public void append(UnfilteredRowIterator partition)
    {
        data.append(SSTableReader.keyToString(metadata.partitionKeyType, partition.partitionKey().getKey()));
        while (partition.hasNext())
            data.append('\t').append(partition.next());
        data.append('\n');
        partition.close();
    }

    /** Writes the Data file. */
    public void finish(boolean openResult)
    {
        // Here openResult is ignored and nothing is returned, while the engine's writer returns a
        // reader for the new sstable.
        try
        {
            File file = descriptor.filenameFor(Component.DATA);
            if (file.exists())
                throw new IOException(file + " already exists");
            Files.writeString(file.toPath(), data);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public void close()
    {
    }
}
