/*
 * Stand-in for the engine's sstable writer settings: the table whose partitions are written.
 */
package org.apache.cassandra.io.sstable;

import org.apache.cassandra.io.sstable.format.SSTableReader;
import org.apache.cassandra.schema.TableMetadata;

public class SSTableWriterCreationHelper
{
    public final TableMetadata metadata;

    public SSTableWriterCreationHelper(TableMetadata metadata)
    {
        this.metadata = metadata;
    }

    /** Settings for writing the partitions of the given sstable, which the new one replaces. */
    public static SSTableWriterCreationHelper toReplace(SSTableReader sstable)
    {
        return new SSTableWriterCreationHelper(sstable.metadata());
    }
}
