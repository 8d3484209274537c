package com.datastax.bdp.db.nodesync;

import com.datastax.bdp.db.nodes.Nodes;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.cassandra.utils.time.ApolloTime;

/**
 * The clock used by NodeSync.
 *
 * This is mainly a normal system clock, but with some care to make it monotonic (see {@link #currentClockTime()}).
 */
public class NodeSyncClock
{
    /** The smallest possible clock value. */
    public static final long MIN = Long.MIN_VALUE;

    /*
     * The last time we've returned from currentClockTime(), used to ensure the clock returned by
     * currentClockTime() is monotonic.
     *
     * Initialized to Long#MIN_VALUE so it's always lower than any clock returned by currentClockTime().
     */
    private static final AtomicLong lastReturned = new AtomicLong(MIN);
    /**
     * Volatile so other threads see the flag once it is set. Two threads may both run initialize,
     * and the max-accumulate leaves the same result either way.
     */
    private static volatile boolean initialized;

    /**
     * Returns the current clock time.
     * <p>
     * This is generally just the system clock at the time of the call, however it guarantees that any 2 calls to this
     * method never return the same value: if the system clock hasn't advanced past the last returned value, the last
     * returned value plus one is returned instead.
     *
     * @return the time of current clock, with some care taken for monotonicity reasons (see above).
     */
    static long currentClockTime()
    {
        // To avoid inconsistent results when calling at pretty much the same time in multi-threaded
        // environments, we ensure the value returned by this method is monotonic, so we use an AtomicLong.
        if (!initialized)
            initialize();

        long toReturn;
        long lastTimeMillis;
        // If another thread changes lastReturned between get and compareAndSet, the value is
        // recomputed, so no two callers receive the same time.
        do
        {
            long currentTimeMillis = ApolloTime.systemClockMillis();
            lastTimeMillis = lastReturned.get();
            // Example: a system clock of 1000 with last returned 1000 gives 1001, and a system
            // clock of 1005 gives 1005.
            toReturn = Math.max(currentTimeMillis, lastTimeMillis + 1);
        } while (!lastReturned.compareAndSet(lastTimeMillis, toReturn));

        return toReturn;
    }

    /*
     * Initialize the clock so that it never returns a time lower than the local node's last NodeSync checkpoint time.
     */
    private static void initialize()
    {
        // Taking the max never lowers a value already returned, even if the stored checkpoint time
        // is older.
        lastReturned.accumulateAndGet(Nodes.local().get().getLastNodeSyncCheckpointTime(), Math::max);
        initialized = true;
    }
}
