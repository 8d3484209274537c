/*
 * Stand-in for the engine's kinds of sstable operations.
 */
package org.apache.cassandra.db.compaction;

public enum OperationType
{
    DOWNGRADE_SSTABLES,
    RELOCATE
}
