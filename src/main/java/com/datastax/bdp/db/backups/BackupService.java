package com.datastax.bdp.db.backups;

import com.datastax.bdp.db.backups.cleaning.BackupStoreCleaner;
import com.datastax.bdp.db.backups.cleaning.RetentionPolicy;
import com.datastax.bdp.db.backups.destinations.BackupDestinationMetadata;
import com.datastax.bdp.db.backups.destinations.BlobStore;
import com.datastax.bdp.db.backups.destinations.BlobStoreFactory;
import com.datastax.bdp.db.backups.executor.OperationExecutor;
import com.datastax.bdp.db.backups.executor.tasks.BackupTask;
import com.datastax.bdp.db.backups.executor.tasks.RestoreTask;
import com.datastax.bdp.db.backups.net.CleanBackupsMessage;
import com.datastax.bdp.db.backups.net.RestoreBackupMessage;
import com.datastax.bdp.db.backups.net.RunBackupMessage;

import java.io.File;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cassandra.config.BackupServiceConfig;
import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.db.Keyspace;
import org.apache.cassandra.metrics.BackupServiceMetrics;
import org.apache.cassandra.service.StorageService;

/**
 * The node's backup service: it holds the backups repository, builds the store factories, runs and
 * schedules backups on its operation executor and serves the backup requests other nodes send
 * (run, restore, cancel, clean).
 */
public class BackupService
{
    private final BackupServiceConfig config;
    private final BackupsRepository repository;
    private final ExecutorService storeExecutor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "backup-store");
        thread.setDaemon(true);
        return thread;
    });
    private final OperationExecutor operationExecutor = new OperationExecutor();
    private final BackupServiceMetrics metrics = new BackupServiceMetrics();
    private volatile boolean running;

    public BackupService(BackupServiceConfig config, BackupsRepository repository)
    {
        this.config = config;
        this.repository = repository;
    }

    /** Starts serving requests and schedules the backups of the enabled configurations. */
    public void start()
    {
        running = true;
        for (BackupConfiguration configuration : repository.getBackupConfigurations())
            scheduleBackups(configuration);
    }

    public boolean isEnabled()
    {
        return config.isEnabled();
    }

    public boolean isRunning()
    {
        return running;
    }

    public BackupServiceConfig getConfig()
    {
        return config;
    }

    /** Where tasks stage their files: the configured staging directory, else the data directory. */
    public File getStagingDirectory()
    {
        return config.getStagingDirectory() == null ? DatabaseDescriptor.getDataDirectory() : new File(config.getStagingDirectory());
    }

    /** Stops the backups and restores: a running task is interrupted and cleans up after itself. */
    public void stop()
    {
        running = false;
        operationExecutor.shutdown();
    }

    public BackupsRepository getBackupsRepository()
    {
        return repository;
    }

    /**
     * A builder of store factories that knows this node's stores and store executor; the caller
     * adds the store's metadata.
     */
    public BlobStoreFactory.Builder builder()
    {
        return new BlobStoreFactory.Builder().withExecutorService(storeExecutor)
                                             .withSnitch(DatabaseDescriptor.getEndpointSnitch())
                                             .withBackupStoreRepo(repository);
    }

    /** Queues the backup a node asked for; it runs at once unless its configuration's backup is running. */
    public void runManualBackup(RunBackupMessage message)
    {
        BackupConfiguration configuration = repository.getBackupConfiguration(message.getConfigName())
                                                      .orElseThrow(() -> new IllegalArgumentException("No backup configuration " + message.getConfigName()));
        operationExecutor.execute(new BackupTask(message.getBackupId(), false, configuration, this, metrics));
    }

    /**
     * Schedules the next backup of an enabled configuration at its frequency's next deadline, and
     * drops the pending one of a disabled configuration.
     */
    public void scheduleBackups(BackupConfiguration configuration)
    {
        if (running && isEnabled())
            operationExecutor.scheduleBackupOperation(configuration, BackupTask.scheduled(configuration, this, metrics));
    }

    public void unscheduleBackups(String configurationName)
    {
        if (running && isEnabled())
            operationExecutor.unscheduleBackupOperation(configurationName);
    }

    /** Queues this node's part of a restore; it runs at once unless a restore into the same keyspace is running. */
    public void runRestore(RestoreBackupMessage message)
    {
        operationExecutor.execute(new RestoreTask(message, this, metrics));
    }

    /** Interrupts the backup if it runs on this node. */
    public void cancelBackup(String backupId)
    {
        operationExecutor.cancelBackupOperation(backupId);
    }

    /** Interrupts the restore if it runs on this node. */
    public void cancelRestore(UUID restoreId)
    {
        operationExecutor.cancelRestoreOperation(restoreId);
    }

    /**
     * Applies the retention policy of each store (of the named configuration and store, or of all)
     * to the backups of the configuration's keyspace on it: the backups the policy drops are removed
     * from the store and marked deleted, the others stay. A composite store that names no store for
     * this node's datacenter is skipped.
     */
    public void runCleaning(CleanBackupsMessage message)
    {
        for (BackupConfiguration configuration : repository.getBackupConfigurations())
        {
            if (message.getConfigName().isPresent() && !message.getConfigName().get().equals(configuration.getName()))
                continue;
            for (BackupDestinationMetadata store : configuration.getStores())
            {
                Optional<RetentionPolicy> policy = store.getRetentionPolicy();
                if (!policy.isPresent() || (message.getStoreName().isPresent() && !message.getStoreName().get().equals(store.getName())))
                    continue;
                BlobStoreFactory factory = builder().withMetadata(store).build();
                if (!factory.isForLocalDC())
                    continue;
                try (BlobStore blobStore = factory.newBlobStore())
                {
                    BackupStoreCleaner.newCleaner(factory, blobStore, policy.get(), repository, StorageService.instance.getLocalHostUUID(), StorageService.instance.getTokenMetadata())
                                      .cleanBackups(configuration.getTargetKeyspace(), Keyspace.open(configuration.getTargetKeyspace()).getReplicationStrategy());
                }
            }
        }
    }
}
