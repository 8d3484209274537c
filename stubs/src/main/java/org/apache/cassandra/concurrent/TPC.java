/*
 * Stand-in for the node's thread-per-core executors.
 */
package org.apache.cassandra.concurrent;

public class TPC
{
    private static final StagedScheduler IO_SCHEDULER = new StagedScheduler();

    public static StagedScheduler ioScheduler()
    {
        return IO_SCHEDULER;
    }
}
