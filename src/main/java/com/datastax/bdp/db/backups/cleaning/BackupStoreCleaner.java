package com.datastax.bdp.db.backups.cleaning;

import com.datastax.bdp.db.backups.BackupInfo;
import com.datastax.bdp.db.backups.BackupsRepository;
import com.datastax.bdp.db.backups.RemoteBackupDirectories;
import com.datastax.bdp.db.backups.destinations.BlobStore;
import com.datastax.bdp.db.backups.destinations.BlobStoreFactory;
import com.datastax.bdp.db.backups.destinations.BlobStorePath;
import com.datastax.bdp.db.backups.destinations.NoSuchBlobException;
import com.datastax.bdp.db.backups.destinations.NoSuchDirectoryException;
import com.datastax.bdp.db.backups.metadata.BackupMetadata;

import java.net.InetAddress;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.db.marshal.UTF8Type;
import org.apache.cassandra.dht.Token;
import org.apache.cassandra.locator.AbstractReplicationStrategy;
import org.apache.cassandra.locator.IEndpointSnitch;
import org.apache.cassandra.locator.MultiDatacentersStrategy;
import org.apache.cassandra.locator.TokenMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class to implement a job that will clean up any unwanted data for a given blob store and ks,
 * e.g. backups removed from the backups system tables and their associated sstables.
 */
public abstract class BackupStoreCleaner
{
    private final BackupsRepository repository;
    private final RetentionPolicy retentionPolicy;
    final UUID localNodeId;

    protected final Logger log = LoggerFactory.getLogger(getClass());

    protected final BlobStoreFactory blobStoreFactory;
    protected final BlobStore blobStore;
    protected final TokenMetadata tokenMetadata;

    BackupStoreCleaner(BlobStoreFactory blobStoreFactory,
                       BlobStore blobStore,
                       RetentionPolicy retentionPolicy,
                       BackupsRepository repository,
                       UUID localNodeId,
                       TokenMetadata tokenMetadata)
    {
        this.blobStoreFactory = Objects.requireNonNull(blobStoreFactory);
        this.blobStore = Objects.requireNonNull(blobStore);
        this.retentionPolicy = Objects.requireNonNull(retentionPolicy);
        this.repository = Objects.requireNonNull(repository);
        this.localNodeId = Objects.requireNonNull(localNodeId);
        this.tokenMetadata = Objects.requireNonNull(tokenMetadata);
    }

    /**
     * This method will first elect a node to expunge the backup records of deleted backups from the backups system table,
     * and elect a node to clean up the blob store of its backups, following the retention setting for this
     * ks.
     */
    public void cleanBackups(String keyspace, AbstractReplicationStrategy strategy)
    {
        // Both elections are decided before the repository is read, so nodes that are elected for
        // neither task skip the read entirely.
        boolean shouldCleanStore = shouldCleanKeyspace(keyspace, strategy);
        boolean shouldDeleteRows = shouldExpungeBackups(keyspace, strategy);

        if (shouldCleanStore || shouldDeleteRows)
        {
            String storeName = blobStoreFactory.getMetadata().getName();
            List<BackupInfo> allBackups = repository.getBackups(keyspace, storeName);
            log.trace("Found {} backups for ks {}, store {}", allBackups.size(), keyspace, storeName);

            // Works on the list as read above, so it only sees backups already flagged deleted at
            // the time of that read.
            if (shouldDeleteRows)
            {
                log.debug("This node has been elected to expunge the records of deleted backups of ks {} and store {} from the backups system table.",
                          keyspace, storeName);
                expungeDeletedBackups(allBackups);
            }
            if (shouldCleanStore)
            {
                log.debug("This node has been elected to clean backups of ks {} in store {}.",
                          keyspace, storeName);
                doCleanBackups(allBackups, keyspace, strategy);
            }
        }
    }

    abstract boolean shouldCleanKeyspace(String keyspace, AbstractReplicationStrategy strategy);

    /**
     * Exactly one node across the whole cluster is elected to expunge records.
     */
    private boolean shouldExpungeBackups(String keyspace, AbstractReplicationStrategy strategy)
    {
        return isLocalNode(electClusterwideNode(keyspace, strategy));
    }

    /**
     * Cleans the backups selected for cleaning by the supplied retention policy result
     * for the supplied ks and blob store.
     */
    abstract void cleanBackups(String keyspace, AbstractReplicationStrategy strategy, RetentionPolicyResult retentionPolicyResult);

    protected boolean isLocalNode(UUID nodeId)
    {
        return localNodeId.equals(nodeId);
    }

    /**
     * Elects the node that will execute the cleaning for the supplied ks.
     * The election is done by finding all the nodes that can be contacted to store the data
     * of the supplied ks ({@link AbstractReplicationStrategy#calculateNaturalEndpoints(Token, TokenMetadata)}) and
     * taking the first one.
     */
    protected UUID electClusterwideNode(String keyspace, AbstractReplicationStrategy strategy)
    {
        log.trace("electing clusterwide node");
        // Throws NoSuchElementException if the strategy returns no natural endpoints for the
        // token.
        return doElectNode(keyspace, token -> strategy.calculateNaturalEndpoints(token, tokenMetadata)
                                                      .iterator().next());
    }

    /**
     * Elects the node that will execute the cleaning of its datacenters for the supplied ks.
     * The election is slightly different from {@link #electClusterwideNode(String, AbstractReplicationStrategy)} as
     * this method takes the first natural endpoint in the local datacenter to have a node per datacenter perform the
     * cleaning.
     */
    protected Optional<UUID> electDatacenterNode(String keyspace, AbstractReplicationStrategy strategy)
    {
        // Elects one node per datacenter only for a composite store with a multi-datacenter
        // strategy. The Optional is empty when the local datacenter holds no replica or the host
        // id is unknown.
        if (blobStoreFactory.isComposite() && strategy instanceof MultiDatacentersStrategy)
        {
            log.trace("electing multiDC node");
            return Optional.ofNullable(doElectNode(keyspace, token -> chooseLocalDatacenterNaturalEndpoint(token, strategy)));
        }
        else
        {
            return Optional.ofNullable(electClusterwideNode(keyspace, strategy));
        }
    }

    // take the first natural endpoint in the local DC
    private InetAddress chooseLocalDatacenterNaturalEndpoint(Token token, AbstractReplicationStrategy strategy)
    {
        IEndpointSnitch snitch = DatabaseDescriptor.getEndpointSnitch();
        InetAddress result = null;
        List<InetAddress> hosts = strategy.calculateNaturalEndpoints(token, tokenMetadata)
                                          .stream()
                                          .filter(endpoint -> snitch.isInLocalDatacenter(endpoint))
                                          .collect(Collectors.toList());

        if (!hosts.isEmpty())
            result = hosts.iterator().next();

        return result;
    }

    private UUID doElectNode(String keyspace, Function<Token, InetAddress> getTokenOwner)
    {
        // The election is deterministic. Every node hashes the keyspace name with the partitioner
        // and picks the ring token that owns it, so all nodes with the same ring view choose the
        // same owner without coordinating.
        Token keyspaceToken = tokenMetadata.partitioner.getToken(UTF8Type.instance.decompose(keyspace));
        Token token = TokenMetadata.firstToken(tokenMetadata.sortedTokens(), keyspaceToken);
        InetAddress tokenOwner = getTokenOwner.apply(token);
        // Null when no endpoint was chosen or the endpoint has no known host id.
        UUID tokenOwnerId = tokenOwner == null ? null : tokenMetadata.getHostId(tokenOwner);
        if (tokenOwnerId != null)
            log.debug("elected node {}, isLocalNode? {}, ks: {}, local node: {}",
                      tokenOwnerId, isLocalNode(tokenOwnerId), keyspace, localNodeId);
        return tokenOwnerId;
    }

    public static BackupStoreCleaner newCleaner(BlobStoreFactory storeFactory,
                                                BlobStore store,
                                                RetentionPolicy retentionPolicy,
                                                BackupsRepository repository,
                                                UUID localNodeId,
                                                TokenMetadata tokenMetadata)
    {
        // Remote stores and local stores get different subclasses.
        if (store.isRemote())
            return new RemoteBackupStoreCleaner(storeFactory, store, retentionPolicy, repository, localNodeId, tokenMetadata);
        else
            return new LocalBackupStoreCleaner(storeFactory, store, retentionPolicy, repository, localNodeId, tokenMetadata);
    }

    private void doCleanBackups(List<BackupInfo> allBackups,
                                String keyspace,
                                AbstractReplicationStrategy strategy)
    {
        RetentionPolicyResult retentionPolicyResult = retentionPolicy.apply(allBackups);
        // Returning early means the subclass is never called when the retention policy selects
        // nothing.
        if (!retentionPolicyResult.hasBackupsToClean())
        {
            log.debug("No backups to clean for keyspace {} on store {}", keyspace, blobStore.getName());
            return;
        }

        cleanBackups(keyspace, strategy, retentionPolicyResult);
    }

    private void expungeDeletedBackups(List<BackupInfo> allBackups)
    {
        // A failure on one backup is logged and the loop moves on to the next backup.
        for (BackupInfo backupInfo : allBackups)
        {
            if (backupInfo.isDeleted())
            {
                try
                {
                    repository.deleteBackupInfoRecords(backupInfo);
                    log.debug("The node backup info records for backup {} and store {} have been physically deleted",
                              backupInfo.getId(), blobStore.getName());
                }
                catch (Exception e)
                {
                    log.error("Error while physically deleting node backup info records for backup " + backupInfo.getId() +
                              " and store " + blobStore.getName(), e);
                }
            }
        }
    }

    /**
     * Failures are logged and not rethrown, so one broken backup does not stop the cleaning of the
     * others.
     */
    void tryCleanBackup(BackupInfo backup, UUID node, Set<BlobStorePath> ssTablesPathsToRetain)
    {
        try
        {
            cleanBackup(backup, node, ssTablesPathsToRetain);
        }
        catch (Exception e)
        {
            log.error("Error while cleaning backup " + backup.getId() + " for node " + node + " on store " + blobStore.getName(), e);
        }
    }

    /**
     * If a step throws, the later steps do not run and the record is not marked deleted. Failures
     * on individual sstables are absorbed in tryDeleteBlob. Metadata errors other than a missing
     * directory do propagate.
     */
    private void cleanBackup(BackupInfo backup, UUID node, Set<BlobStorePath> ssTablesPathsToRetain)
    {
        markBackupAsCleaning(backup, node);

        //Important to delete the files before deleting the metadata directory or we lose them
        deleteUnusedSSTables(backup, node, ssTablesPathsToRetain);

        deleteBackupMetadataFolder(backup, node);
        logicallyDeleteNodeBackupInfoRecord(backup, node);
    }

    private void markBackupAsCleaning(BackupInfo backupInfo, UUID node)
    {
        repository.markBackupAsCleaning(backupInfo, node);
    }

    /**
     * deletes any sstable that is no more used by a backup to keep.
     * This means it can be shared with other backups and we should not delete data that is needed by other backups.
     */
    private void deleteUnusedSSTables(BackupInfo backupToClean,
                                      UUID node,
                                      Set<BlobStorePath> ssTablesPathsToRetain)
    {
        Optional<Set<BlobStorePath>> ssTablesPathsToMaybeDelete = getSSTablesPathsForBackup(node, backupToClean);

        // This could happen if the metadata doesn't exist or we couldn't read it.
        // In both cases we can't delete anything since we don't know what sstables we can delete.
        if (!ssTablesPathsToMaybeDelete.isPresent()){
            log.debug("No metadata file for backup {} on store {} for node {}, the files for this backup cannot be cleaned",
                      backupToClean.getId(), blobStore.getName(), node);
            return;
        }

        for (BlobStorePath pathToMaybeDelete : ssTablesPathsToMaybeDelete.get())
        {
            // Relies on BlobStorePath equality. Any path that a retained backup also references is
            // kept.
            if (!ssTablesPathsToRetain.contains(pathToMaybeDelete))
            {
                tryDeleteBlob(blobStore, pathToMaybeDelete, node);
            }
        }
    }

    private void tryDeleteBlob(BlobStore blobStore, BlobStorePath path, UUID node)
    {
        try
        {
            blobStore.deleteBlob(path);
            log.debug("SSTable component with path {} has been deleted from store {} for node {}",
                      path, blobStore.getName(), node);
        }
        catch (NoSuchBlobException nsbe)
        {
            log.debug("SSTable component with path {} is not present on store {} for node {}. It probably has been already cleaned up in a previous run.",
                      path, blobStore.getName(), node);
        }
        catch (Exception e)
        {
            String msg = String.format("Error while trying to delete sstable component with path %s from store %s on node %s",
                                       path, blobStore.getName(), node);
            log.error(msg, e);
        }
    }

    private void deleteBackupMetadataFolder(BackupInfo backupInfo, UUID node)
    {
        RemoteBackupDirectories baseDir = RemoteBackupDirectories.create(backupInfo.getId(), node);

        try
        {
            blobStore.delete(baseDir.getMetadataDirectory());
            log.debug("The metadata directory for backup {} and node {} has been cleaned from store {}",
                      backupInfo.getId(), node, blobStore.getName());
        }
        catch (NoSuchDirectoryException e)
        {
            log.debug("The metadata directory for backup {} and node {} is not present on store {}. It probably has been already cleaned up in a previous run.",
                      backupInfo.getId(), node, blobStore.getName());
        }
    }

    /**
     * Only marks the record as deleted. expungeDeletedBackups removes the rows physically on a
     * later run, on the node elected for that task.
     */
    void logicallyDeleteNodeBackupInfoRecord(BackupInfo backupInfo, UUID node)
    {
        repository.markBackupAsDeleted(backupInfo, node);
        log.debug("The node backup info record for backup {}, node {} and store {} has been logically deleted",
                  backupInfo.getId(), node, blobStore.getName());
    }

    private Optional<Set<BlobStorePath>> getSSTablesPathsForBackup(UUID nodeId, BackupInfo backup)
    {
        Optional<BackupMetadata> backupMetadata = BackupMetadata.readFrom(blobStore, nodeId.toString(), backup.getId());
        return backupMetadata.map(this::getSSTablesPathsFromMetadata);
    }

    /**
     * Empty when none of the retained backups has readable metadata for this node.
     */
    Optional<Set<BlobStorePath>> getSSTablesPathsForOldestBackupToRetain(RetentionPolicyResult retentionPolicyResult, UUID nodeId)
    {
        Optional<BackupMetadata> backupMetadata = getOldestBackupMetadataToRetain(retentionPolicyResult, nodeId);
        return backupMetadata.map(this::getSSTablesPathsFromMetadata);
    }

    private Set<BlobStorePath> getSSTablesPathsFromMetadata(BackupMetadata metadata)
    {
        // Component paths from every sstable are merged into one set, so a path shared by several
        // sstables appears once.
        return metadata.getSStables().stream()
                       .flatMap(sst -> sst.getComponentPaths().values().stream())
                       .collect(Collectors.toSet());
    }

    private Optional<BackupMetadata> getOldestBackupMetadataToRetain(RetentionPolicyResult retentionPolicyResult, UUID nodeId)
    {
        List<BackupInfo> toRetain = retentionPolicyResult.getBackupsToRetain();
        // iterate over all the backups to retain, starting from the oldest one,
        // until we find one with a metadata file
        for (int i = 0; i < toRetain.size(); i++)
        {
            BackupInfo oldestBackup = toRetain.get(i);
            Optional<BackupMetadata> backupMetadata = BackupMetadata.readFrom(blobStore, nodeId.toString(), oldestBackup.getId());
            if (backupMetadata.isPresent())
                return backupMetadata;
        }
        return Optional.empty();
    }
}
