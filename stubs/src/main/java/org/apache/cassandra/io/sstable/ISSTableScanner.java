/*
 * Stand-in for the engine's sstable scanner: the partitions of an sstable in order.
 */
package org.apache.cassandra.io.sstable;

import java.util.Iterator;

import org.apache.cassandra.db.rows.UnfilteredRowIterator;

public interface ISSTableScanner extends Iterator<UnfilteredRowIterator>, AutoCloseable
{
    /** The partitions are read when the scanner is made, so closing holds nothing to release. */
    default void close()
    {
    }
}
