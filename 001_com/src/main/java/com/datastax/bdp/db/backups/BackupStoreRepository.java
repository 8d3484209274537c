package com.datastax.bdp.db.backups;

import com.datastax.bdp.db.backups.destinations.BackupDestinationMetadata;

import java.util.List;

/**
 * The registered backup stores, as the store factories look them up.
 */
public interface BackupStoreRepository
{
    List<BackupDestinationMetadata> getBackupStoresByClass(String blobStoreClassName);
}
