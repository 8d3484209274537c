package com.datastax.bdp.db.nodesync;

import java.io.IOException;
import java.util.Objects;

import org.apache.cassandra.db.TypeSizes;
import org.apache.cassandra.io.sstable.format.SSTableReader;
import org.apache.cassandra.io.util.DataInputPlus;
import org.apache.cassandra.io.util.DataOutputPlus;
import org.apache.cassandra.utils.Streams;

/**
 * Information on what NodeSync has validated that is held by a table sstable.
 */
public class IncrementalNodeSyncInfo
{
    public static final IncrementalNodeSyncInfo NONE = new IncrementalNodeSyncInfo(Long.MAX_VALUE);

    /**
     * The NodeSync clock time held by this info, or {@link Long#MAX_VALUE} for {@link #NONE}.
     */
    private final long clock;

    IncrementalNodeSyncInfo(long clock)
    {
        this.clock = clock;
    }

    long clockTime()
    {
        return clock;
    }

    /**
     * Creates metadata on sstables "created" by flushing a memtable at the current time.
     */
    public static IncrementalNodeSyncInfo forFlush()
    {
        return new IncrementalNodeSyncInfo(NodeSyncClock.currentClockTime());
    }

    /**
     * Creates metadata on sstables resulting from a compaction of the provided sstable inputs.
     */
    public static IncrementalNodeSyncInfo forCompacting(Iterable<SSTableReader> sstables)
    {
        // Keeps the newest input clock. With no inputs it falls back to MAX_VALUE, so the min
        // below gives the current clock.
        long fromInputs = Streams.of(sstables)
                                 .mapToLong(s -> s.getSSTableMetadata().nodeSyncInfo.clockTime())
                                 .max()
                                 .orElse(Long.MAX_VALUE);
        // Capped at the current clock, so an input at NONE's MAX_VALUE yields the current time,
        // not NONE. Example: inputs 5 and 8 with a current clock of 20 give 8.
        return new IncrementalNodeSyncInfo(Math.min(fromInputs, NodeSyncClock.currentClockTime()));
    }

    public void serialize(DataOutputPlus out) throws IOException
    {
        // Fixed eight-byte form. deserialize and serializedSize must stay in step with it.
        out.writeLong(clock);
    }

    public long serializedSize()
    {
        return TypeSizes.sizeof(clock);
    }

    public static IncrementalNodeSyncInfo deserialize(DataInputPlus in) throws IOException
    {
        return new IncrementalNodeSyncInfo(in.readLong());
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof IncrementalNodeSyncInfo))
            return false;

        IncrementalNodeSyncInfo that = (IncrementalNodeSyncInfo) o;
        // Only the clock is compared, so any info whose clock is MAX_VALUE equals NONE.
        return this.clock == that.clock;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(clock);
    }

    @Override
    public String toString()
    {
        return String.format("clock=%d", clock);
    }
}
