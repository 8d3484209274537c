package com.datastax.bdp.db.backups;

import com.datastax.bdp.db.backups.destinations.BackupDestinationMetadata;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * The registered backup stores, as the store factories look them up.
 */
public interface BackupStoreRepository
{
    Optional<BackupDestinationMetadata> getBackupStore(String name);

    List<BackupDestinationMetadata> getBackupStores(Collection<String> names);

    List<BackupDestinationMetadata> getBackupStoresByClass(String blobStoreClassName);
}
