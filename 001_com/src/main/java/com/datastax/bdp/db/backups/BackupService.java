package com.datastax.bdp.db.backups;

import com.datastax.bdp.db.backups.destinations.BlobStoreFactory;
import com.datastax.bdp.db.backups.net.CleanBackupsMessage;
import com.datastax.bdp.db.backups.net.RestoreBackupMessage;
import com.datastax.bdp.db.backups.net.RunBackupMessage;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cassandra.config.BackupServiceConfig;
import org.apache.cassandra.config.DatabaseDescriptor;

/**
 * The node's backup service: it holds the backups repository, builds the store factories and
 * serves the backup requests other nodes send (run, restore, cancel, clean).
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
    private volatile boolean running;

    public BackupService(BackupServiceConfig config, BackupsRepository repository)
    {
        this.config = config;
        this.repository = repository;
    }

    public void start()
    {
        running = true;
    }

    public boolean isEnabled()
    {
        return config.isEnabled();
    }

    public boolean isRunning()
    {
        return running;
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

    public void runManualBackup(RunBackupMessage message)
    {
        throw new UnsupportedOperationException("Taking backups is not available yet: " + message);
    }

    public void runRestore(RestoreBackupMessage message)
    {
        throw new UnsupportedOperationException("Restoring backups is not available yet: " + message);
    }

    public void cancelBackup(String backupId)
    {
        throw new UnsupportedOperationException("Cancelling backups is not available yet: " + backupId);
    }

    public void cancelRestore(UUID restoreId)
    {
        throw new UnsupportedOperationException("Cancelling restores is not available yet: " + restoreId);
    }

    public void runCleaning(CleanBackupsMessage message)
    {
        throw new UnsupportedOperationException("Cleaning backups is not available yet: " + message);
    }
}
