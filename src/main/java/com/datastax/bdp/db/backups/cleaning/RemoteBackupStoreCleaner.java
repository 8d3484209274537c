/*
 * Cleans expired backups of one store, with only the node returned by electDatacenterNode acting,
 * on behalf of every node in the retention result. shouldCleanKeyspace passes the election result
 * to isLocalNode, with an empty result passed as null. For each node in the per-node split,
 * cleanBackups resolves that node's SSTable paths to retain and then hands each of the node's
 * backups to clean to tryCleanBackup with those paths.
 */
package com.datastax.bdp.db.backups.cleaning;

import com.datastax.bdp.db.backups.BackupInfo;
import com.datastax.bdp.db.backups.BackupsRepository;
import com.datastax.bdp.db.backups.destinations.BlobStore;
import com.datastax.bdp.db.backups.destinations.BlobStoreFactory;
import com.datastax.bdp.db.backups.destinations.BlobStorePath;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.apache.cassandra.locator.AbstractReplicationStrategy;
import org.apache.cassandra.locator.TokenMetadata;

public final class RemoteBackupStoreCleaner extends BackupStoreCleaner
{
    RemoteBackupStoreCleaner(BlobStoreFactory storeFactory,
                             BlobStore store,
                             RetentionPolicy retentionPolicy,
                             BackupsRepository repository,
                             UUID localNodeId,
                             TokenMetadata tokenMetadata)
    {
        super(storeFactory, store, retentionPolicy, repository, localNodeId, tokenMetadata);
    }

    @Override
    boolean shouldCleanKeyspace(String keyspace, AbstractReplicationStrategy strategy)
    {
        // With no elected node, isLocalNode receives null rather than the Optional.
        return isLocalNode(electDatacenterNode(keyspace, strategy).orElse(null));
    }

    @Override
    void cleanBackups(String targetKeyspace, AbstractReplicationStrategy strategy, RetentionPolicyResult retentionPolicyResult)
    {
        // The elected node cleans the expired backups of every node, not only its own
        for (Map.Entry<UUID, RetentionPolicyResult> entry : retentionPolicyResult.getResultsByNode().entrySet())
        {
            UUID node = entry.getKey();
            RetentionPolicyResult resultForNode = entry.getValue();

            // This only logs; the local node's own entry is cleaned the same way as any other
            // node's.
            if (!localNodeId.equals(node))
            {
                log.debug("Node {} is taking responsibility to clean old backups on behalf of node {} for keyspace {} and store {}",
                          localNodeId, node, targetKeyspace, blobStore.getName());
            }

            // Paths are resolved before checking for backups to clean. A node with nothing to
            // clean and no metadata therefore logs this warning instead of the debug message
            // below.
            Optional<Set<BlobStorePath>> ssTablesPathsToRetain = getSSTablesPathsForOldestBackupToRetain(resultForNode, node);
            if (!ssTablesPathsToRetain.isPresent())
            {
                log.warn("No metadata file found for the backups to retain. Backups for keyspace {} and store {} for node {} cannot be cleaned",
                         targetKeyspace, blobStore.getName(), node);
                // Skips only this node; the remaining nodes in the map are still processed.
                continue;
            }

            if (!resultForNode.hasBackupsToClean())
            {
                log.debug("No backups to clean for keyspace {} on store {} for node {}",
                          targetKeyspace, blobStore.getName(), node);
                continue;
            }

            // toClean is ascending by time, so this node's oldest expired backup is attempted
            // first.
            resultForNode.getBackupsToClean().forEach(b -> tryCleanBackup(b, node, ssTablesPathsToRetain.get()));
        }
    }
}
