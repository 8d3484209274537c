/*
 * Runs a CQL restore of a backup. execute first resolves the store through storeMetadata. It then
 * finds the backup either in this node's backups repository, for a named store, or by reading the
 * nodes' manifests straight off the store through readBackup. Next it checks the target keyspace
 * against that backup and sends a restore request to the live token owners. All of this runs
 * inside a Single, so nothing happens until the caller subscribes. regular leaves the class name
 * and settings null, and fromStore leaves the store name null; storeName == null switches both the
 * store lookup and the backup lookup to the direct-from-store path.
 */
package com.datastax.bdp.db.backups.statements;

import com.datastax.bdp.db.audit.AuditableEventType;
import com.datastax.bdp.db.audit.CoreAuditableEventType;
import com.datastax.bdp.db.backups.BackupConfiguration;
import com.datastax.bdp.db.backups.BackupInfo;
import com.datastax.bdp.db.backups.NodeBackupInfo;
import com.datastax.bdp.db.backups.RemoteBackupDirectories;
import com.datastax.bdp.db.backups.SchemaElement;
import com.datastax.bdp.db.backups.SchemaElements;
import com.datastax.bdp.db.backups.destinations.BackupDestinationMetadata;
import com.datastax.bdp.db.backups.destinations.BlobStore;
import com.datastax.bdp.db.backups.destinations.BlobStorePath;
import com.datastax.bdp.db.backups.executor.tasks.BackupTask;
import com.datastax.bdp.db.backups.metadata.BackupMetadata;
import com.datastax.bdp.db.backups.metadata.NodeMetadata;
import com.datastax.bdp.db.backups.metadata.ReplicationMetadata;
import com.datastax.bdp.db.backups.net.RestoreBackupMessage;
import com.fasterxml.uuid.Generators;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import io.reactivex.Single;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.cql3.ColumnIdentifier;
import org.apache.cassandra.cql3.ColumnSpecification;
import org.apache.cassandra.cql3.QueryOptions;
import org.apache.cassandra.cql3.ResultSet;
import org.apache.cassandra.cql3.statements.RequestValidations;
import org.apache.cassandra.db.marshal.UTF8Type;
import org.apache.cassandra.gms.Gossiper;
import org.apache.cassandra.net.MessagingService;
import org.apache.cassandra.net.Verbs;
import org.apache.cassandra.schema.KeyspaceMetadata;
import org.apache.cassandra.schema.SchemaManager;
import org.apache.cassandra.service.QueryState;
import org.apache.cassandra.transport.messages.ResultMessage;
import org.apache.cassandra.utils.UnmodifiableArrayList;

/**
 * {@code [FORCE] RESTORE ks | ks.t, ... FROM BACKUP id FROM STORE s [INTO ks2]}, or with the store
 * given by its class and settings: checks that the backup exists on the store, that the target
 * keyspace has every restored table and, unless forced, that the keyspace's tables are still those
 * backed up; then asks every live token owner to restore its part and returns the restore's id.
 */
public final class RestoreBackupStatement extends AbstractBackupStatement
{
    /**
     * A single text column named restore_id, the only column of the row execute returns.
     */
    private static final List<ColumnSpecification> METADATA = UnmodifiableArrayList.of(new ColumnSpecification("", "", new ColumnIdentifier("restore_id", true), UTF8Type.instance));

    private final String backupId;
    private final String targetKeyspace;
    /**
     * The keyspace or tables to restore; SchemaElements derives the source keyspace from them, and
     * each table named here must be in the backup.
     */
    private final List<SchemaElement> elements;
    /**
     * Set only through regular; null means the store is described by blobStoreClassName and
     * storeProperties instead.
     */
    private final String storeName;
    private final String blobStoreClassName;
    /**
     * Null unless built by fromStore; storeMetadata reads it only when storeName is null.
     */
    private final StoreProperties storeProperties;
    /**
     * Set by FORCE; it skips only the keyspace-hash comparison in execute, and the other checks
     * still apply.
     */
    private final boolean forced;

    private RestoreBackupStatement(String backupId, String targetKeyspace, List<SchemaElement> elements, String storeName,
                                   String blobStoreClassName, StoreProperties storeProperties, boolean forced)
    {
        this.backupId = backupId;
        this.targetKeyspace = targetKeyspace;
        this.elements = elements;
        this.storeName = storeName;
        this.blobStoreClassName = blobStoreClassName;
        this.storeProperties = storeProperties;
        this.forced = forced;
    }

    /** Restores from a registered store. */
    public static RestoreBackupStatement regular(String backupId, String targetKeyspace, List<SchemaElement> elements, String storeName, boolean forced)
    {
        return new RestoreBackupStatement(backupId, targetKeyspace, elements, storeName, null, null, forced);
    }

    /** Restores from a store given by its class and settings. */
    public static RestoreBackupStatement fromStore(String backupId, String targetKeyspace, List<SchemaElement> elements,
                                                   String blobStoreClassName, StoreProperties storeProperties, boolean forced)
    {
        return new RestoreBackupStatement(backupId, targetKeyspace, elements, null, blobStoreClassName, storeProperties, forced);
    }

    @Override
    public AuditableEventType getAuditEventType()
    {
        return CoreAuditableEventType.RESTORE_BACKUP;
    }

    @Override
    public Single<? extends ResultMessage> execute(QueryState state, QueryOptions options, long queryStartNanoTime)
    {
        // fromCallable defers all lookups and checks to subscription, and a RequestValidations
        // failure thrown inside the callable reaches the subscriber as the Single's error.
        return Single.fromCallable(() -> {
            SchemaElements targets = new SchemaElements(elements);
            String keyspace = targets.getKeyspace();
            // Without INTO, the backup is restored into its own keyspace.
            String target = targetKeyspace == null ? keyspace : targetKeyspace;
            BackupDestinationMetadata store = storeMetadata();
            // The destination built from the store's metadata must report itself as for the local
            // datacenter, or the request fails before any backup lookup.
            RequestValidations.checkTrue(DatabaseDescriptor.getBackupService().builder().withMetadata(store).build().isForLocalDC(),
                                         "Cannot restore from the backup store %s as it names no store for datacenter %s", store.getName(), DatabaseDescriptor.getLocalDataCenter());
            // A named store is searched in this node's repository for a backup of the source
            // keyspace with this id. A store given by class has no records here, so its manifests
            // are read from the store itself.
            Optional<BackupInfo> backup = storeName == null ? readBackup(store, keyspace)
                                                            : DatabaseDescriptor.getBackupsRepository().getBackups(keyspace, storeName).stream().filter(b -> b.getId().equals(backupId)).findFirst();
            RequestValidations.checkTrue(backup.isPresent(), "Cannot restore the backup as the backup with id %s doesn't exist", backupId);

            KeyspaceMetadata targetMetadata = SchemaManager.instance.getKeyspaceMetadata(target);
            RequestValidations.checkNotNull(targetMetadata, "Keyspace %s doesn't exist", target);
            // Table names come from the target keyspace, not the source, and feed both the
            // missing-table check and the hash below.
            Set<String> tables = targetMetadata.tables.stream().map(t -> t.name).collect(Collectors.toSet());
            // A whole-keyspace element passes without a check; a table element must be among the
            // backup's tables.
            for (SchemaElement element : elements)
                RequestValidations.checkTrue(element.isKeyspace() || backup.get().getTables().contains(element.getTable()), "The backup %s has no table %s", backupId, element);
            // Every backed-up table that the selection accepts must exist in the target, while
            // tables the selection filters out may be absent. Example: for a backup of t1 and t2,
            // RESTORE ks.t1 INTO ks2 needs only ks2.t1.
            for (String table : backup.get().getTables())
                RequestValidations.checkTrue(!targets.accept(keyspace, table) || tables.contains(table), "Cannot restore the table %s as it doesn't exist in keyspace %s", table, target);
            // Hashed from the source keyspace name and the target's table names, compared with the
            // hash the backup recorded, and passed on in the restore request.
            UUID keyspaceHash = BackupTask.keyspaceHash(keyspace, tables);
            RequestValidations.checkTrue(forced || keyspaceHash.equals(backup.get().getKeyspaceHash()),
                                         "The tables of keyspace %s are not those of the backup %s, use FORCE RESTORE to restore it anyway", target, backupId);

            // A time-based UUID, so the id carries the time the restore was requested.
            UUID restoreId = Generators.timeBasedGenerator().generate();
            RestoreBackupMessage message = RestoreBackupMessage.createRestoreRequest(restoreId, backup.get(), store, target, targets, keyspaceHash);
            // The recipients are the token owners that gossip reports as live at this moment.
            MessagingService.instance().send(Verbs.BACKUP.RUN_RESTORE.newDispatcher(Gossiper.instance.getLiveTokenOwners(), message));

            // One row holding the restore id as UTF-8 text, matching METADATA.
            ResultSet result = new ResultSet(new ResultSet.ResultMetadata(METADATA));
            result.addColumnValue(UTF8Type.instance.decompose(restoreId.toString()));
            return new ResultMessage.Rows(result);
        });
    }

    private BackupDestinationMetadata storeMetadata()
    {
        // With no store name, an unregistered destination is built from the given settings, with
        // the class name passed as both of the first two constructor arguments.
        if (storeName == null)
            return new BackupDestinationMetadata(blobStoreClassName, blobStoreClassName, storeProperties.getDestinationSettings());
        Optional<BackupDestinationMetadata> store = DatabaseDescriptor.getBackupsRepository().getBackupStore(storeName);
        // A named store must be registered in the backups repository, or the request fails here.
        RequestValidations.checkTrue(store.isPresent(), "Cannot restore the backup as the backup store with name %s doesn't exist", storeName);
        return store.get();
    }

    /** The backup as the manifests of its nodes on a store that this node has no records of describe it. */
    private Optional<BackupInfo> readBackup(BackupDestinationMetadata storeMetadata, String keyspace)
    {
        List<BackupMetadata> manifests = new ArrayList<>();
        // The blob store is used only to read manifests, and try-with-resources closes it before
        // the records are built.
        try (BlobStore store = DatabaseDescriptor.getBackupService().builder().withMetadata(storeMetadata).build().newBlobStore())
        {
            // A store with no snapshots directory yields no backup rather than an error.
            if (store.directoryExists(RemoteBackupDirectories.SNAPSHOTS_PATH))
            {
                // Each child directory of the snapshots path is read for this backup id's
                // manifest; a node whose manifest lacks the keyspace is skipped.
                for (BlobStorePath node : store.listDirectories(RemoteBackupDirectories.SNAPSHOTS_PATH))
                    BackupMetadata.readFrom(store, node.getBlobName(), backupId).filter(m -> m.getKeyspaces().contains(keyspace)).ifPresent(manifests::add);
            }
        }
        // Empty means no node backed up this keyspace under this id, so execute fails with the
        // doesn't-exist message.
        if (manifests.isEmpty())
            return Optional.empty();

        // A first pass gathers tokens per host id and host ids per datacenter across all
        // manifests, so every record sees the whole backup's topology. If a host id appears twice,
        // the last manifest's tokens win.
        Map<UUID, Set<String>> tokens = new HashMap<>();
        Map<String, Set<UUID>> nodesByDatacenter = new HashMap<>();
        for (BackupMetadata manifest : manifests)
        {
            tokens.put(manifest.getNode().getHostId(), manifest.getNode().getTokensAsStrings());
            nodesByDatacenter.computeIfAbsent(manifest.getNode().getDatacenter(), dc -> new HashSet<>()).add(manifest.getNode().getHostId());
        }
        // The backup time is derived from the id rather than the manifests, and it fills both time
        // arguments of the builder.
        Date backupTime = Date.from(BackupConfiguration.getDateFromId(backupId).toInstant());
        List<NodeBackupInfo> records = new ArrayList<>();
        for (BackupMetadata manifest : manifests)
        {
            NodeMetadata node = manifest.getNode();
            // Replication settings are taken per node, from that node's own manifest.
            ReplicationMetadata replication = manifest.getReplicationMetadata(keyspace);
            // Every record is built as complete, and all records share the same tokens and
            // nodesByDatacenter maps.
            records.add(NodeBackupInfo.builder(backupId, backupTime, node.getHostId(), backupTime)
                                      .datacenter(node.getDatacenter())
                                      .store(storeMetadata.getName())
                                      .keyspace(keyspace, manifest.getTables(keyspace), node.getPartitioner(), replication.getReplicationParams(),
                                                replication.getReplicationFactor(), tokens, manifest.getKeyspaceHash(keyspace))
                                      .nodesByDatacenter(nodesByDatacenter)
                                      .complete()
                                      .build());
        }
        return Optional.of(new BackupInfo(records));
    }
}
