/*
 * Cleans expired backups of one store for each keyspace, and each node acts only on its own
 * backups. cleanBackups first asks whether the local node is the one electClusterwideNode returns
 * for the keyspace. If it is, it walks the per-node split of the retention result and logically
 * deletes the node backup info records of the backups to clean for nodes that look decommissioned.
 * It then narrows the result to the local node and resolves the SSTable paths of the oldest
 * retained backup. Each backup to clean is then handed to tryCleanBackup with those paths.
 */
package com.datastax.bdp.db.backups.cleaning;

import com.datastax.bdp.db.backups.BackupInfo;
import com.datastax.bdp.db.backups.BackupsRepository;
import com.datastax.bdp.db.backups.destinations.BlobStore;
import com.datastax.bdp.db.backups.destinations.BlobStoreFactory;
import com.datastax.bdp.db.backups.destinations.BlobStorePath;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.apache.cassandra.locator.AbstractReplicationStrategy;
import org.apache.cassandra.locator.TokenMetadata;

/**
 * A backup store cleaner where every node cleans its own expired backups according to the retention policy.
 * <p/>
 * In addition, the node elected cluster-wide for the keyspace logically deletes the node backup info records
 * of expired backups belonging to decommissioned nodes.
 */
public final class LocalBackupStoreCleaner extends BackupStoreCleaner
{
    protected LocalBackupStoreCleaner(BlobStoreFactory storeFactory,
                                      BlobStore store,
                                      RetentionPolicy retentionPolicy,
                                      BackupsRepository repository,
                                      UUID locaNodeId,
                                      TokenMetadata tokenMetadata)
    {
        super(storeFactory, store, retentionPolicy, repository, locaNodeId, tokenMetadata);
    }

    @Override
    boolean shouldCleanKeyspace(String keyspace, AbstractReplicationStrategy strategy)
    {
        // Every keyspace is eligible on every node, because cleanBackups limits each node's file
        // cleaning to its own backups. The remote cleaner instead restricts this to an elected
        // node.
        return true;
    }

    @Override
    void cleanBackups(String keyspace, AbstractReplicationStrategy strategy, RetentionPolicyResult retentionPolicyResult)
    {
        // Decommissioned nodes' records are handled only when the local node is the cluster-wide
        // elected one. Every node, elected or not, then goes on to clean its own backups.
        if (isLocalNode(electClusterwideNode(keyspace, strategy)))
            deleteNodeBackupInfoRecordsForDecommissionedNodes(retentionPolicyResult);

        cleanBackupLocally(keyspace, retentionPolicyResult);
    }

    private void cleanBackupLocally(String keyspace, RetentionPolicyResult retentionPolicyResult)
    {
        // Only the local node's backups are cleaned here
        RetentionPolicyResult retentionPolicyResultForLocalNode = retentionPolicyResult.filterByNode(localNodeId);
        // filterByNode keeps only backups in which the local node has a non-deleted entry, so
        // backups that belong only to other nodes never reach tryCleanBackup here.
        List<BackupInfo> toClean = retentionPolicyResultForLocalNode.getBackupsToClean();
        if (toClean.isEmpty())
        {
            log.debug("No backups to clean for keyspace {} on store {} for node {}",
                      keyspace, blobStore.getName(), localNodeId);
            return;
        }

        // Resolved from the local node's filtered result, so the paths come from this node's
        // retained backups. The same set is passed to every tryCleanBackup call below.
        Optional<Set<BlobStorePath>> ssTablesPathsToRetain = getSSTablesPathsForOldestBackupToRetain(retentionPolicyResultForLocalNode,
                                                                                                     localNodeId);
        // If no paths can be resolved, none of this node's backups for the keyspace is cleaned in
        // this run, even though toClean is non-empty.
        if (!ssTablesPathsToRetain.isPresent())
        {
            log.warn("No metadata file found for the backups to retain. Backups for keyspace {} and store {} " +
                     "for node {} cannot be cleaned",
                     keyspace, blobStore.getName(), localNodeId);
            return;
        }

        // RetentionPolicyResult sorts toClean by ascending time, so backups are attempted oldest
        // first.
        toClean.forEach(backup -> tryCleanBackup(backup, localNodeId, ssTablesPathsToRetain.get()));
    }

    private void deleteNodeBackupInfoRecordsForDecommissionedNodes(RetentionPolicyResult retentionPolicyResult)
    {
        // The map has one entry per node with a non-deleted entry in any backup. A backup shared
        // by nodes A and B appears under both.
        Map<UUID, RetentionPolicyResult> resultsByNode = retentionPolicyResult.getResultsByNode();
        for (Map.Entry<UUID, RetentionPolicyResult> entry : resultsByNode.entrySet())
        {
            UUID nodeId = entry.getKey();
            // Nodes that still have a ring endpoint are skipped here, since those nodes handle
            // their own backups.
            if (isNodeDecommissioned(nodeId))
            {
                RetentionPolicyResult retentionPolicyResultForDecommissionedNode = entry.getValue();
                for (BackupInfo backupToClean : retentionPolicyResultForDecommissionedNode.getBackupsToClean())
                {
                    // Each record is handled in its own try block, so one failure is logged and
                    // the remaining backups and nodes are still processed.
                    try
                    {
                        logicallyDeleteNodeBackupInfoRecord(backupToClean, nodeId);
                    }
                    catch (Exception e)
                    {
                        // Swallow and continue
                        log.error("Error while logically deleting node backup info record for backup " +
                                  backupToClean.getId() + " node " +
                                  nodeId + " and store " + blobStore.getName(), e);
                    }
                }
            }
        }
    }

    private boolean isNodeDecommissioned(UUID nodeId)
    {
        InetAddress endpoint = tokenMetadata.getEndpointForHostId(nodeId);
        // A host id with no known endpoint counts as decommissioned. So does one whose endpoint is
        // known but is not a ring member.
        return endpoint == null || !tokenMetadata.isMember(endpoint);
    }
}
