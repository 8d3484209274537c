/*
 * Stand-in for the engine's partition deletion time; the stand-in sstables hold live partitions.
 */
package org.apache.cassandra.db;

public class DeletionTime
{
    public static final DeletionTime LIVE = new DeletionTime();
}
