/*
 * Stand-in for the node's thread-per-core executors.
 */
package org.apache.cassandra.concurrent;

public class TPC
{
    private static final StagedScheduler IO_SCHEDULER = new StagedScheduler();

    /** The executors are made with the class; nothing more to start (no network here). */
    public static void ensureInitialized(boolean initializeNetty)
    {
    }

    public static StagedScheduler ioScheduler()
    {
        return IO_SCHEDULER;
    }
}
