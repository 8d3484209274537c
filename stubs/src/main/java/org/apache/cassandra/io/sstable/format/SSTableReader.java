/*
 * Stand-in for the engine's sstable reader. The stand-in's Data file is plain text: the first line
 * is the partition key type (as in the schema file), then one line per partition: its key, then
 * its rows, separated by tabs. A key is written in its type's text form (a composite key's
 * components joined by ':'), or as 0x and hex when that text does not give its bytes back (as for
 * generated colliding keys). A row is any text without tab or line break.
 */
package org.apache.cassandra.io.sstable.format;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.cassandra.db.ColumnFamilyStore;
import org.apache.cassandra.db.DecoratedKey;
import org.apache.cassandra.db.DeletionTime;
import org.apache.cassandra.db.RegularAndStaticColumns;
import org.apache.cassandra.db.marshal.AbstractType;
import org.apache.cassandra.db.marshal.TypeParser;
import org.apache.cassandra.db.rows.EncodingStats;
import org.apache.cassandra.db.rows.Row;
import org.apache.cassandra.db.rows.Unfiltered;
import org.apache.cassandra.db.rows.UnfilteredRowIterator;
import org.apache.cassandra.dht.IPartitioner;
import org.apache.cassandra.dht.Murmur3Partitioner;
import org.apache.cassandra.io.sstable.Component;
import org.apache.cassandra.io.sstable.Descriptor;
import org.apache.cassandra.io.sstable.ISSTableScanner;
import org.apache.cassandra.io.sstable.SSTable;
import org.apache.cassandra.schema.TableMetadata;
import org.apache.cassandra.schema.TableMetadataRef;
import org.apache.cassandra.utils.ByteBufferUtil;
import org.apache.cassandra.utils.concurrent.Ref;

public class SSTableReader
{
    public final Descriptor descriptor;
    private final Set<Component> components;
    private final TableMetadata metadata;
    private final List<String[]> partitions = new ArrayList<>();
    private final Ref<SSTableReader> selfRef = new Ref<>(this);
    /** The partitions' lowest and highest keys in token order; null with no partitions. */
    public final DecoratedKey first;
    public final DecoratedKey last;

    private SSTableReader(Descriptor descriptor, Set<Component> components, TableMetadata metadata) throws IOException
    {
        this.descriptor = descriptor;
        this.components = components;
        List<String> lines = Files.readAllLines(descriptor.filenameFor(Component.DATA).toPath());
        if (lines.isEmpty())
            throw new IOException("No partition key type in " + descriptor.filenameFor(Component.DATA));
        this.metadata = new TableMetadata(metadata.keyspace, metadata.name, TypeParser.parse(lines.get(0)));
        for (String line : lines.subList(1, lines.size()))
            if (!line.isEmpty())
                partitions.add(line.split("\t"));
        DecoratedKey low = null;
        DecoratedKey high = null;
        for (String[] partition : partitions)
        {
            DecoratedKey key = getPartitioner().decorateKey(keyFromString(this.metadata.partitionKeyType, partition[0]));
            if (low == null || key.getToken().compareTo(low.getToken()) < 0)
                low = key;
            if (high == null || key.getToken().compareTo(high.getToken()) > 0)
                high = key;
        }
        this.first = low;
        this.last = high;
    }

    public static SSTableReader openNoValidation(Descriptor descriptor, TableMetadataRef metadata) throws IOException
    {
        return new SSTableReader(descriptor, SSTable.discoverComponentsFor(descriptor), metadata.get());
    }

    public static SSTableReader openNoValidation(Descriptor descriptor, Set<Component> components, ColumnFamilyStore cfs) throws IOException
    {
        return new SSTableReader(descriptor, components, cfs.metadata());
    }

    /** The partition key type of the sstable's Data file, in the table it was opened for. */
    public TableMetadata metadata()
    {
        return metadata;
    }

    public IPartitioner getPartitioner()
    {
        // Always Murmur3 in this stub, whatever partitioner the table uses, while the engine's
        // reader takes the partitioner from the table's metadata.
        return Murmur3Partitioner.instance;
    }

    public Set<Component> components()
    {
        return components;
    }

    public long estimatedKeys()
    {
        // An exact count of the Data file's partitions here, where the engine's reader only
        // estimates it.
        return partitions.size();
    }

    public Ref<SSTableReader> selfRef()
    {
        return selfRef;
    }

    public ISSTableScanner getScanner()
    {
        // Partitions come in the Data file's line order, which this stub neither sorts nor checks,
        // whereas the engine's sstables hold their partitions in token order.
        Iterator<String[]> lines = partitions.iterator();
        return new ISSTableScanner()
        {
            public boolean hasNext()
            {
                return lines.hasNext();
            }

            public UnfilteredRowIterator next()
            {
                String[] line = lines.next();
                return new Partition(getPartitioner().decorateKey(keyFromString(metadata.partitionKeyType, line[0])),
                                     Arrays.asList(line).subList(1, line.length).iterator());
            }
        };
    }

    static ByteBuffer keyFromString(AbstractType<?> type, String text)
    {
        return text.startsWith("0x") ? ByteBufferUtil.hexToBytes(text.substring(2)) : type.fromString(text);
    }

    static String keyToString(AbstractType<?> type, ByteBuffer key)
    {
        try
        {
            String text = type.getString(key);
            if (!text.startsWith("0x") && !text.contains("\t") && !text.contains("\n") && type.fromString(text).equals(key))
                return text;
        }
        catch (RuntimeException e)
        {
            // not a value of the type: written as hex
        }
        return "0x" + ByteBufferUtil.bytesToHex(key);
    }

    public String toString()
    {
        return "SSTableReader(path='" + descriptor.filenameFor(Component.DATA) + "')";
    }

    private class Partition implements UnfilteredRowIterator
    {
        private final DecoratedKey key;
        private final Iterator<String> rows;

        Partition(DecoratedKey key, Iterator<String> rows)
        {
            this.key = key;
            this.rows = rows;
        }

        public TableMetadata metadata()
        {
            return metadata;
        }

        public boolean isReverseOrder()
        {
            return false;
        }

        public RegularAndStaticColumns columns()
        {
            return RegularAndStaticColumns.NONE;
        }

        public DecoratedKey partitionKey()
        {
            return key;
        }

        public Row staticRow()
        {
            // A partition without static columns gives null here, while the engine gives an empty
            // static row.
            return null;
        }

        public DeletionTime partitionLevelDeletion()
        {
            return DeletionTime.LIVE;
        }

        public EncodingStats stats()
        {
            return EncodingStats.NO_STATS;
        }

        public boolean hasNext()
        {
            return rows.hasNext();
        }

        public Unfiltered next()
        {
            String text = rows.next();
            return new Row()
            {
                public String toString()
                {
                    return text;
                }
            };
        }

        public void close()
        {
        }
    }
}
