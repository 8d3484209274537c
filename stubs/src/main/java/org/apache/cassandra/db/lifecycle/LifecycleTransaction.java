/*
 * Stand-in for the engine's lifecycle transaction, offline form: the operation, the sstables it
 * rewrites and the sstables it writes. Files are deleted at once, so there is no pending deletion.
 */
package org.apache.cassandra.db.lifecycle;

import java.util.ArrayList;
import java.util.List;

import org.apache.cassandra.db.compaction.OperationType;
import org.apache.cassandra.io.sstable.format.SSTableReader;
import org.apache.cassandra.io.sstable.format.SSTableWriter;

public class LifecycleTransaction implements AutoCloseable
{
    public final OperationType operationType;
    private final List<SSTableReader> originals = new ArrayList<>();
    private final List<SSTableWriter> written = new ArrayList<>();

    private LifecycleTransaction(OperationType operationType)
    {
        this.operationType = operationType;
    }

    public static LifecycleTransaction offline(OperationType operationType)
    {
        return new LifecycleTransaction(operationType);
    }

    public static LifecycleTransaction offline(OperationType operationType, SSTableReader sstable)
    {
        LifecycleTransaction txn = new LifecycleTransaction(operationType);
        txn.originals.add(sstable);
        return txn;
    }

    public SSTableReader onlyOne()
    {
        if (originals.size() != 1)
            throw new IllegalStateException("Expected one sstable, not " + originals.size());
        return originals.get(0);
    }

    public LifecycleNewTracker sstableTracker()
    {
        return written::add;
    }

    public static void waitForDeletions()
    {
    }

    public void close()
    {
    }
}
