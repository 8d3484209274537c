package com.datastax.bdp.db.backups;

import com.datastax.bdp.db.backups.destinations.BackupDestinationMetadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * The node's backup stores, backup configurations and backup records, kept in memory for the
 * node's lifetime. Stores and configurations are listed in the order they were created.
 */
public class BackupsRepository implements BackupStoreRepository
{
    private final Map<String, BackupDestinationMetadata> stores = new LinkedHashMap<>();
    private final Map<String, BackupConfiguration> configurations = new LinkedHashMap<>();
    private final List<BackupInfo> backups = new ArrayList<>();
    private final Set<String> runningBackups = ConcurrentHashMap.newKeySet();

    public synchronized Optional<BackupDestinationMetadata> getBackupStore(String name)
    {
        return Optional.ofNullable(stores.get(name));
    }

    public synchronized List<BackupDestinationMetadata> getBackupStores()
    {
        return new ArrayList<>(stores.values());
    }

    /** The named stores, in the order given; names that are no store are left out. */
    public synchronized List<BackupDestinationMetadata> getBackupStores(Collection<String> names)
    {
        List<BackupDestinationMetadata> found = new ArrayList<>();
        for (String name : names)
            getBackupStore(name).ifPresent(found::add);
        return found;
    }

    public synchronized List<BackupDestinationMetadata> getBackupStoresByClass(String blobStoreClassName)
    {
        return stores.values().stream().filter(s -> s.getBlobStoreClassName().equals(blobStoreClassName)).collect(Collectors.toList());
    }

    public synchronized void createStore(BackupDestinationMetadata store)
    {
        stores.put(store.getName(), store);
    }

    /** Replaces a store, in the configurations that use it as well. */
    public synchronized void updateStore(BackupDestinationMetadata store)
    {
        BackupDestinationMetadata old = stores.put(store.getName(), store);
        if (store.equals(old))
            return;
        for (BackupConfiguration configuration : findBackupConfigurationsByStore(store.getName()))
            configurations.put(configuration.getName(), configuration.addStore(store).removeStore(old));
    }

    public synchronized void dropBackupStore(String name)
    {
        stores.remove(name);
    }

    public synchronized Optional<BackupConfiguration> getBackupConfiguration(String name)
    {
        return Optional.ofNullable(configurations.get(name));
    }

    public synchronized List<BackupConfiguration> getBackupConfigurations()
    {
        return new ArrayList<>(configurations.values());
    }

    public synchronized void createConfiguration(BackupConfiguration configuration)
    {
        configurations.put(configuration.getName(), configuration);
    }

    public synchronized void updateConfiguration(BackupConfiguration configuration)
    {
        configurations.put(configuration.getName(), configuration);
    }

    public synchronized void dropBackupConfiguration(String name)
    {
        configurations.remove(name);
    }

    public synchronized List<BackupConfiguration> findBackupConfigurationsByStore(String storeName)
    {
        return configurations.values().stream().filter(c -> c.getStore(storeName).isPresent()).collect(Collectors.toList());
    }

    public synchronized List<BackupConfiguration> findBackupConfigsByKeyspaceAndStore(String keyspace, String storeName)
    {
        return findBackupConfigurationsByStore(storeName).stream().filter(c -> c.getTargetKeyspace().equals(keyspace)).collect(Collectors.toList());
    }

    /** The backups of a keyspace, newest first. */
    public synchronized List<BackupInfo> getBackups(String keyspace)
    {
        return backups.stream().filter(b -> b.getKeyspace().equals(keyspace)).sorted(BackupInfo.SORT_BY_TIME_DESC).collect(Collectors.toList());
    }

    public boolean isStillRunning(String backupId)
    {
        return runningBackups.contains(backupId);
    }
}
