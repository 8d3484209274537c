/*
 * Stand-in for the engine's compaction manager. Offline tools run their rewrites on their own
 * thread, so there is no background compaction to finish.
 */
package org.apache.cassandra.db.compaction;

import java.util.concurrent.TimeUnit;

public class CompactionManager
{
    public static final CompactionManager instance = new CompactionManager();

    public void finishCompactionsAndShutdown(long timeout, TimeUnit unit)
    {
    }
}
