package com.datastax.bdp.db.backups.metadata;

/**
 * Versions of the backup metadata layout. V1 keeps every table's sstables in one directory per
 * node; V2 keeps them per keyspace and table.
 */
public enum BackupMetadataVersion
{
    V1,
    V2;

    public static BackupMetadataVersion currentVersion()
    {
        return V2;
    }
}
