/*
 * Stand-in for the node's task types, by which it picks an executor.
 */
package org.apache.cassandra.concurrent;

public enum TPCTaskType
{
    BACKUP_OPERATION,
    RESTORE_OPERATION,
    CLEAN_BACKUPS_OPERATION
}
