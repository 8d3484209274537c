/*
 * A task starts with attempt 0, built either by scheduled or by newTask. When it fails,
 * handleFailure builds a copy with the same id, configuration and back-off object and the attempt
 * raised by one, and pairs it with a delay. runMayThrow resolves the keyspace and its tables and
 * keeps only the configuration's stores that are for the local datacenter. It then writes started
 * records, snapshots the tables and builds BackupArtifacts, and uploads store by store, writing a
 * complete record after each store. Its finally block clears the running flag, the snapshots and
 * the local metadata directory on success, failure and cancellation alike.
 */
package com.datastax.bdp.db.backups.executor.tasks;

import com.datastax.bdp.db.backups.BackupConfiguration;
import com.datastax.bdp.db.backups.BackupDirectories;
import com.datastax.bdp.db.backups.BackupService;
import com.datastax.bdp.db.backups.BackupsRepository;
import com.datastax.bdp.db.backups.NodeBackupInfo;
import com.datastax.bdp.db.backups.ReplicationStrategies;
import com.datastax.bdp.db.backups.destinations.BackupDestinationMetadata;
import com.datastax.bdp.db.backups.destinations.BlobStore;
import com.datastax.bdp.db.backups.executor.Operation;
import com.datastax.bdp.db.backups.executor.OperationTask;
import com.datastax.bdp.db.backups.executor.retry.BackOffStrategy;
import com.google.common.util.concurrent.RateLimiter;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.db.ColumnFamilyStore;
import org.apache.cassandra.db.Directories;
import org.apache.cassandra.db.Keyspace;
import org.apache.cassandra.io.util.FileUtils;
import org.apache.cassandra.locator.TokenMetadata;
import org.apache.cassandra.metrics.BackupServiceMetrics;
import org.apache.cassandra.schema.KeyspaceMetadata;
import org.apache.cassandra.schema.SchemaManager;
import org.apache.cassandra.schema.TableMetadata;
import org.apache.cassandra.service.StorageService;

/**
 * This node's part of one backup of a configuration's keyspace: it snapshots the keyspace's tables
 * under the backup id, builds the backup's artifacts (the sstable components, the keyspace schema
 * and the manifest), uploads them to every store of the configuration (the manifest last; a
 * component already on the store is not uploaded again) and records its progress in the backups
 * repository: started, then complete on each store. A backup that fails or is cancelled keeps its
 * started records, so it shows as incomplete, and is retried under the same id after the back-off
 * strategy's next delay, until the service's retry attempts are used. A composite store that names
 * no store for this node's datacenter is skipped. The snapshot and the local metadata are removed
 * at the end.
 */
public class BackupTask extends OperationTask
{
    private final BackupConfiguration configuration;
    private final BackupService service;
    private final BackOffStrategy backOff;
    /**
     * Zero for the first run; handleFailure stops retrying once this reaches the service's
     * maximum, so with a maximum of 3 the task runs with attempts 0, 1, 2 and 3 at most.
     */
    private final int attempt;

    public BackupTask(String id, boolean scheduled, BackupConfiguration configuration, BackupService service, BackupServiceMetrics metrics)
    {
        // Each new task gets a fresh exponential back-off; retries receive it through the private
        // constructor, so their delays follow on from one another.
        this(id, scheduled, configuration, service, metrics, BackOffStrategy.createExponentialBackOffStrategy(), 0);
    }

    private BackupTask(String id, boolean scheduled, BackupConfiguration configuration, BackupService service, BackupServiceMetrics metrics, BackOffStrategy backOff, int attempt)
    {
        super(id, scheduled, metrics);
        this.configuration = configuration;
        this.service = service;
        this.backOff = backOff;
        this.attempt = attempt;
    }

    /** The configuration's next backup, at its frequency's next deadline. */
    public static BackupTask scheduled(BackupConfiguration configuration, BackupService service, BackupServiceMetrics metrics)
    {
        // Scheduled is true, so fireTime reads the run time back out of this generated id.
        return new BackupTask(configuration.generateScheduledTaskId(), true, configuration, service, metrics);
    }

    @Override
    public Operation getOperation()
    {
        // Keyed by configuration name, so backups of different configurations can run together
        // while two of one configuration cannot.
        return new Operation(Operation.Type.BACKUP, configuration.getName());
    }

    @Override
    protected void handleRejection()
    {
        logger.info("The backup {} of configuration {} was not run: it was unscheduled or another backup of the configuration is running", id(), configuration.getName());
    }

    @Override
    protected void handleInterruption()
    {
        logger.info("The backup {} of configuration {} was cancelled", id(), configuration.getName());
    }

    @Override
    protected Optional<RetryParameters> handleFailure(Throwable error)
    {
        if (attempt >= service.getConfig().getBackupsMaxRetryAttempts())
            return Optional.empty();
        // The retry keeps the id, so it writes the same repository records and takes the same
        // snapshot name as the failed attempt; passing the same backOff instance makes its delay
        // the next in the sequence.
        BackupTask retry = new BackupTask(id(), isScheduled(), configuration, service, backupServiceMetrics, backOff, attempt + 1);
        // The delay is given in milliseconds.
        return Optional.of(new RetryParameters(retry, backOff.nextBackOff(TimeUnit.MILLISECONDS)));
    }

    @Override
    protected void handleUnrecoverableFailure(Throwable error)
    {
        logger.error("The backup {} of configuration {} failed", id(), configuration.getName(), error);
    }

    /** The configuration's next backup, with its settings as they are now and a back-off started afresh. */
    @Override
    public OperationTask newTask()
    {
        // Reloads the configuration by name, so changes made since this task was built take
        // effect; if the name is no longer in the repository, the old settings are kept.
        BackupConfiguration current = service.getBackupsRepository().getBackupConfiguration(configuration.getName()).orElse(configuration);
        // The attempt count restarts at 0, and backOff.newInstance() gives the next backup a
        // back-off of its own.
        return new BackupTask(current.generateScheduledTaskId(), true, current, service, backupServiceMetrics, backOff.newInstance(), 0);
    }

    @Override
    public Optional<ZonedDateTime> fireTime()
    {
        // A scheduled task fires at the time encoded in its id; any other task fires now.
        return Optional.of(isScheduled() ? BackupConfiguration.getDateFromId(id()) : ZonedDateTime.now(ZoneOffset.UTC));
    }

    @Override
    protected void runMayThrow() throws Exception
    {
        BackupsRepository repository = service.getBackupsRepository();
        String keyspace = configuration.getTargetKeyspace();
        // Checked before anything is written, so a missing keyspace fails with no records, no
        // snapshots and no running flag set.
        KeyspaceMetadata keyspaceMetadata = SchemaManager.instance.getKeyspaceMetadata(keyspace);
        if (keyspaceMetadata == null)
            throw new IllegalStateException(String.format("The keyspace %s of configuration %s doesn't exist", keyspace, configuration.getName()));
        SortedSet<TableMetadata> tables = configuration.getTargetTablesMetadata(keyspaceMetadata);

        UUID hostId = StorageService.instance.getLocalHostUUID();
        TokenMetadata tokenMetadata = StorageService.instance.getTokenMetadata();
        ReplicationStrategies strategies = ReplicationStrategies.usedBy(Keyspace.open(keyspace));
        // Hashes the keyspace name together with the sorted table names, so the hash changes
        // whenever the set of backed-up tables changes.
        UUID keyspaceHash = keyspaceHash(keyspace, tables.stream().map(t -> t.name).collect(Collectors.toList()));
        // A destination is built for each store only to ask isForLocalDC; stores that fail this
        // test get neither records nor uploads.
        List<BackupDestinationMetadata> stores = configuration.getStores().stream()
                                                              .filter(s -> service.builder().withMetadata(s).build().isForLocalDC())
                                                              .collect(Collectors.toList());
        // The backup time comes from the id, so it is the same on every retry, while snapshotTime
        // is when this attempt started.
        ZonedDateTime backupTime = BackupConfiguration.getDateFromId(id());
        ZonedDateTime snapshotTime = ZonedDateTime.now(ZoneOffset.UTC);

        // Set before the try, so the finally block is sure to clear it for any failure that
        // follows.
        repository.markRunning(id(), true);
        BackupDirectories directories = new BackupDirectories(id(), hostId, new File(service.getStagingDirectory(), "backups_metadata").toPath());
        try
        {
            // Started records for every kept store are written before any snapshot, so each store
            // lists the backup even if the run fails while snapshotting.
            for (BackupDestinationMetadata store : stores)
                repository.saveNodeBackupInfo(record(store, tables, hostId, tokenMetadata, keyspaceHash, backupTime, snapshotTime).started().build());

            BackupArtifacts.Builder builder = BackupArtifacts.builder(id(), hostId.toString(), tokenMetadata, strategies, directories, Collections.singletonMap(keyspace, keyspaceHash));
            builder.addKeyspace(keyspaceMetadata);
            for (TableMetadata table : tables)
            {
                ColumnFamilyStore store = Keyspace.open(keyspace).getColumnFamilyStore(table.name);
                // Tables are snapshotted one after another, not at a single instant; the listing
                // right after picks only the files of the snapshot named by this id.
                store.snapshot(id());
                builder.addSStables(keyspaceMetadata, table, store.getDirectories().sstableLister(Directories.OnTxnErr.THROW).snapshots(id()).list());
                // Checked after each table, so a cancel stops before the next snapshot; the
                // snapshots already taken are cleared in the finally block.
                checkForCancellation();
            }
            if (configuration.shouldIncludeEncryptionKeys())
            {
                for (TableMetadata table : tables)
                    builder.addEncryptionKeys(table.name, table.getEncryptionKeyBackups());
            }
            BackupArtifacts artifacts = builder.build();

            // Stores are handled in order; if the upload to one fails, later stores get no upload
            // and their records stay at started.
            for (BackupDestinationMetadata store : stores)
            {
                upload(artifacts, store);
                repository.saveNodeBackupInfo(record(store, tables, hostId, tokenMetadata, keyspaceHash, backupTime, snapshotTime).complete().build());
            }
        }
        finally
        {
            // Clearing by id removes only this backup's snapshots, and it runs for every target
            // table, whether or not its snapshot was reached.
            repository.markRunning(id(), false);
            for (TableMetadata table : tables)
                Keyspace.open(keyspace).getColumnFamilyStore(table.name).clearSnapshot(id());
            // Deleted only when present, since the run may fail before anything is written there.
            if (directories.getLocalMetadataDirectory().toFile().exists())
                FileUtils.deleteRecursive(directories.getLocalMetadataDirectory().toFile());
        }
    }

    /** The hash of a keyspace's schema: its name and the names of its tables. */
    public static UUID keyspaceHash(String keyspace, Collection<String> tables)
    {
        // Keyspace ks with tables b and a gives the text "ks:a,b", hashed into a name-based UUID;
        // the TreeSet sorts the names and drops duplicates, so the order of the tables never
        // changes the hash.
        return UUID.nameUUIDFromBytes(new TreeSet<>(tables).stream().collect(Collectors.joining(",", keyspace + ":", "")).getBytes(StandardCharsets.UTF_8));
    }

    /** Uploads the sstable components and schemas the store does not hold yet, then the manifest. */
    private void upload(BackupArtifacts artifacts, BackupDestinationMetadata storeMetadata) throws IOException, InterruptedException
    {
        // The limit is in megabytes per second and the limiter counts bytes, so 2 MB/s gives
        // 2,097,152 permits per second; without a limit, no limiter is passed to writeFile.
        RateLimiter throttler = storeMetadata.getTransferRateLimitMbs().map(mbs -> RateLimiter.create(mbs * 1024.0 * 1024.0)).orElse(null);
        // One BlobStore is opened per store and closed by try-with-resources, even on failure or
        // cancellation.
        try (BlobStore store = service.builder().withMetadata(storeMetadata).build().newBlobStore())
        {
            for (String keyspace : artifacts.getKeyspaces())
            {
                for (BackupArtifact artifact : artifacts.getArtifacts(keyspace))
                {
                    if (!artifact.exists(store))
                        store.writeFile(artifact.remotePath(), artifact.localPath(), throttler);
                    // Cancellation is checked after each artifact, whether it was uploaded or
                    // skipped, so a cancel stops between files and the manifest is never sent.
                    checkForCancellation();
                }
            }
            // The manifest has no existence check and is written only after every component, so a
            // manifest on the store means the components were handled first.
            store.writeFile(artifacts.getMetadataArtifact().remotePath(), artifacts.getMetadataArtifact().localPath(), throttler);
        }
    }

    private NodeBackupInfo.Builder record(BackupDestinationMetadata store,
                                          SortedSet<TableMetadata> tables,
                                          UUID hostId,
                                          TokenMetadata tokenMetadata,
                                          UUID keyspaceHash,
                                          ZonedDateTime backupTime,
                                          ZonedDateTime snapshotTime)
    {
        // Looks up this node's endpoint and renders its tokens as strings with the partitioner's
        // token factory.
        InetAddress endpoint = tokenMetadata.getEndpointForHostId(hostId);
        Set<String> tokens = tokenMetadata.getTokens(endpoint).stream().map(tokenMetadata.partitioner.getTokenFactory()::toString).collect(Collectors.toSet());
        String datacenter = DatabaseDescriptor.getLocalDataCenter();
        Keyspace keyspace = Keyspace.open(configuration.getTargetKeyspace());
        // The record names only this node, in the local datacenter, under its host id; the caller
        // chooses started() or complete() before build().
        return NodeBackupInfo.builder(id(), backupTime, hostId, snapshotTime)
                             .datacenter(datacenter)
                             .store(store.getName())
                             .keyspace(configuration.getTargetKeyspace(),
                                       tables.stream().map(t -> t.name).collect(Collectors.toSet()),
                                       DatabaseDescriptor.getPartitionerName(),
                                       keyspace.getReplicationStrategy().toReplicationParams(),
                                       keyspace.getReplicationStrategy().getReplicationFactor(),
                                       Collections.singletonMap(hostId, tokens),
                                       keyspaceHash)
                             .nodesByDatacenter(Collections.singletonMap(datacenter, Collections.singleton(hostId)));
    }
}
