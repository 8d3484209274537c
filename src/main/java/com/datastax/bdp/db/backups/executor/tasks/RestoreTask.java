/*
 * runMayThrow opens one BlobStore for the message's store and reuses it for every download.
 * Manifests are kept in the order of the completed nodes; the first one found, together with all
 * their host ids, feeds RestorePlan, whose source ranges choose which manifests are downloaded
 * from. Files land in staging as <source host id>/<sstable name>-<component>, and load walks that
 * layout one source directory at a time, renaming each sstable into its table's directory.
 */
package com.datastax.bdp.db.backups.executor.tasks;

import com.datastax.bdp.db.backups.BackupService;
import com.datastax.bdp.db.backups.RateLimitedInputStream;
import com.datastax.bdp.db.backups.RestorePlan;
import com.datastax.bdp.db.backups.SchemaElements;
import com.datastax.bdp.db.backups.destinations.BlobStore;
import com.datastax.bdp.db.backups.destinations.BlobStorePath;
import com.datastax.bdp.db.backups.executor.Operation;
import com.datastax.bdp.db.backups.executor.OperationTask;
import com.datastax.bdp.db.backups.executor.RestoreException;
import com.datastax.bdp.db.backups.metadata.BackupMetadata;
import com.datastax.bdp.db.backups.metadata.SSTableMetadata;
import com.datastax.bdp.db.backups.net.RestoreBackupMessage;
import com.google.common.util.concurrent.RateLimiter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.apache.cassandra.db.Directories;
import org.apache.cassandra.io.sstable.Component;
import org.apache.cassandra.io.sstable.Descriptor;
import org.apache.cassandra.io.util.FileUtils;
import org.apache.cassandra.metrics.BackupServiceMetrics;
import org.apache.cassandra.schema.KeyspaceMetadata;
import org.apache.cassandra.schema.SchemaManager;
import org.apache.cassandra.schema.TableMetadata;
import org.apache.cassandra.service.StorageService;
import org.apache.cassandra.utils.Pair;

/**
 * This node's part of a restore: it reads the manifests of the backup's nodes on the store, plans
 * with {@link RestorePlan} which of them this node restores from, restores the encryption keys of
 * the restored tables, downloads their sstables into the service's staging directory and loads
 * them: each becomes a live sstable of the table in the target keyspace, under the table's next
 * generation.
 * A cancelled or failed restore loads nothing; the staging directory is removed at the end.
 */
public class RestoreTask extends OperationTask
{
    private final RestoreBackupMessage message;
    private final BackupService service;

    public RestoreTask(RestoreBackupMessage message, BackupService service, BackupServiceMetrics metrics)
    {
        // The restore's id also names its staging directory; passing false marks the task as
        // unscheduled, so fireTime is always now.
        super(message.getId().toString(), false, metrics);
        this.message = message;
        this.service = service;
    }

    /** Two restores into one keyspace don't run at the same time. */
    @Override
    public Operation getOperation()
    {
        // Keyed by the target keyspace rather than by backup, so restores of different backups
        // into one keyspace are also run one at a time.
        return new Operation(Operation.Type.RESTORE, message.getTargetKeyspace());
    }

    @Override
    protected void handleRejection()
    {
        logger.info("The restore {} of backup {} was not run: another restore into keyspace {} is running", id(), message.getBackupId(), message.getTargetKeyspace());
    }

    @Override
    protected void handleInterruption()
    {
        logger.info("The restore {} of backup {} was cancelled", id(), message.getBackupId());
    }

    @Override
    protected Optional<RetryParameters> handleFailure(Throwable error)
    {
        // Restores are never retried; every failure is final.
        return Optional.empty();
    }

    @Override
    protected void handleUnrecoverableFailure(Throwable error)
    {
        logger.error("The restore {} of backup {} failed", id(), message.getBackupId(), error);
    }

    @Override
    public OperationTask newTask()
    {
        // Reuses the same message, so the new task has the same id and the same staging directory.
        return new RestoreTask(message, service, backupServiceMetrics);
    }

    @Override
    public Optional<ZonedDateTime> fireTime()
    {
        return Optional.of(ZonedDateTime.now(ZoneOffset.UTC));
    }

    @Override
    protected void runMayThrow() throws Exception
    {
        SchemaElements targets = message.getSchemaElements();
        String keyspace = targets.getKeyspace();
        // The target keyspace may differ from the backed-up keyspace named in the schema elements;
        // it must already exist, because nothing here creates it.
        KeyspaceMetadata targetKeyspace = SchemaManager.instance.getKeyspaceMetadata(message.getTargetKeyspace());
        if (targetKeyspace == null)
            throw new RestoreException(String.format("Cannot restore backup %s as keyspace %s doesn't exist", message.getBackupId(), message.getTargetKeyspace()));
        UUID hostId = StorageService.instance.getLocalHostUUID();
        // Staging is per restore id under the service's staging directory, so restores with
        // different ids never share files.
        File staging = new File(service.getStagingDirectory(), "restores" + File.separator + id());

        try (BlobStore store = service.builder().withMetadata(message.getBackupStoreMetadata()).build().newBlobStore())
        {
            Map<UUID, BackupMetadata> manifests = new LinkedHashMap<>();
            // Completed nodes whose manifest is not found on this store are skipped; the map keeps
            // the order of the completed nodes.
            for (UUID node : message.getBackupInfo().getCompletedNodes())
                BackupMetadata.readFrom(store, node.toString(), message.getBackupId()).ifPresent(manifest -> manifests.put(node, manifest));
            if (manifests.isEmpty())
                throw new RestoreException(String.format("The store %s holds no manifest of backup %s", store.getName(), message.getBackupId()));

            RestorePlan plan = RestorePlan.computePlan(keyspace, targetKeyspace, manifests.values().iterator().next(), manifests.keySet());
            // A gap is only logged; the restore goes on with the ranges that are covered.
            if (!plan.missingTokenRanges(hostId).isEmpty())
                logger.warn("No backup of {} holds the token ranges {} of this node", keyspace, plan.missingTokenRanges(hostId));

            // Uses the same MB/s-to-bytes conversion as backups; RateLimitedInputStream then takes
            // one permit per byte read.
            RateLimiter throttler = message.getBackupStoreMetadata().getTransferRateLimitMbs().map(mbs -> RateLimiter.create(mbs * 1024.0 * 1024.0)).orElse(null);
            for (UUID source : plan.sourceRanges(hostId).keySet())
            {
                BackupMetadata manifest = manifests.get(source);
                for (String table : manifest.getTables(keyspace))
                {
                    // Keys are restored for every accepted table of each source's manifest before
                    // that source's downloads, so a table's keys may be restored once per source.
                    if (targets.accept(keyspace, table))
                        manifest.getEncryptionKeys(table).restoreKeys();
                }
                for (SSTableMetadata sstable : manifest.getSStables())
                {
                    for (Map.Entry<String, BlobStorePath> component : sstable.getComponentPaths().entrySet())
                    {
                        // Grouping by source host id keeps sstables with the same name from
                        // different nodes apart; the file name is also parsed to find the table.
                        File file = new File(staging, source + File.separator + sstable.getName() + "-" + component.getKey());
                        // Components of tables the targets don't accept are never downloaded.
                        if (targets.accept(keyspace, Descriptor.fromFilename(file).cfname))
                            download(store, component.getValue(), file, throttler);
                    }
                }
            }
            // Loading starts only after every source has been downloaded.
            load(staging, targetKeyspace.name);
        }
        finally
        {
            // Also runs after load, removing whatever load did not move out of staging.
            if (staging.exists())
                FileUtils.deleteRecursive(staging);
        }
    }

    private void download(BlobStore store, BlobStorePath path, File file, RateLimiter throttler) throws IOException, InterruptedException
    {
        Files.createDirectories(file.getParentFile().toPath());
        // The throttler may be null; RateLimitedInputStream then reads without limit.
        try (InputStream in = new RateLimitedInputStream(store.readBlob(path), throttler);
             OutputStream out = Files.newOutputStream(file.toPath()))
        {
            byte[] buffer = new byte[8192];
            // Stops at the end of the stream; cancellation is checked after each chunk of up to
            // 8192 bytes is written.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer))
            {
                out.write(buffer, 0, n);
                checkForCancellation();
            }
        }
    }

    /** Moves each downloaded sstable into its table's directory, under the table's next generation. */
    private void load(File staging, String keyspace) throws IOException
    {
        // listFiles returns null when staging was never created, for example when nothing was
        // downloaded, and the loop then does nothing.
        File[] sources = staging.listFiles();
        for (File source : sources == null ? new File[0] : sources)
        {
            // Maps each staged sstable descriptor to its target descriptor, so every component of
            // one sstable shares one new generation.
            Map<Descriptor, Descriptor> renamed = new LinkedHashMap<>();
            File[] files = source.listFiles();
            for (File file : files == null ? new File[0] : files)
            {
                Pair<Descriptor, Component> sstable = Descriptor.fromFilenameWithComponent(file);
                Descriptor target = renamed.computeIfAbsent(sstable.left, d -> {
                    // The directory comes from the target keyspace and the table name in the
                    // staged file, so a table of the backed-up keyspace lands in the same-named
                    // table of the target keyspace.
                    File directory = new Directories(new TableMetadata(keyspace, d.cfname)).getDirectory();
                    // Keeps the version and format; the generation is chosen when the first
                    // component of each sstable is seen.
                    return new Descriptor(d.version, directory, keyspace, d.cfname, nextGeneration(directory), d.formatType);
                });
                Files.createDirectories(target.directory.toPath());
                // A move, not a copy: each component keeps its suffix under the new descriptor,
                // and the staged file is gone afterwards.
                Files.move(file.toPath(), target.filenameFor(sstable.right).toPath());
            }
            for (Descriptor target : renamed.values())
                logger.info("Restore {} loaded {}", id(), target);
        }
    }

    /**
     * With files of generations 3 and 7 in the directory the result is 8; with no valid files, or
     * no directory, it is 1. Files moved in earlier by load count too, so sstables loaded one
     * after another get successive generations.
     */
    private static int nextGeneration(File directory)
    {
        int generation = 0;
        File[] files = directory.listFiles(File::isFile);
        for (File file : files == null ? new File[0] : files)
        {
            // Files whose names don't parse as sstable components are ignored.
            if (Descriptor.validFilename(file.getName()))
                generation = Math.max(generation, Descriptor.fromFilename(file).generation);
        }
        return generation + 1;
    }
}
