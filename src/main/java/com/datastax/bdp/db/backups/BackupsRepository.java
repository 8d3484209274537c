/*
 * Keeps backup stores, backup configurations and per-node backup records in memory maps behind the
 * repository's lock, and tells the node's backup service to schedule or unschedule backups when a
 * configuration changes. Backup records are kept one per backup id, store and node; getBackups
 * groups them back into one BackupInfo per backup id and store. The set of running backup ids is a
 * separate concurrent set used without the lock.
 */
package com.datastax.bdp.db.backups;

import com.datastax.bdp.db.backups.destinations.BackupDestinationMetadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.cql3.statements.RequestValidations;

/**
 * The node's backup stores, backup configurations and backup records, kept in memory for the
 * node's lifetime. Stores and configurations are listed in the order they were created.
 */
public class BackupsRepository implements BackupStoreRepository
{
    /**
     * Insertion-ordered maps: replacing an entry under an existing name keeps its original place.
     */
    private final Map<String, BackupDestinationMetadata> stores = new LinkedHashMap<>();
    private final Map<String, BackupConfiguration> configurations = new LinkedHashMap<>();
    /**
     * Keyed by the list (backup id, store, node id); lists compare element by element, so the list
     * serves as a composite key.
     */
    private final Map<List<Object>, NodeBackupInfo> backupRecords = new LinkedHashMap<>();
    /**
     * A concurrent set, read and written without the repository's lock.
     */
    private final Set<String> runningBackups = ConcurrentHashMap.newKeySet();

    public synchronized Optional<BackupDestinationMetadata> getBackupStore(String name)
    {
        return Optional.ofNullable(stores.get(name));
    }

    public synchronized List<BackupDestinationMetadata> getBackupStores()
    {
        return new ArrayList<>(stores.values());
    }

    /** The named stores, in the order given; a name that is no store is refused. */
    public synchronized List<BackupDestinationMetadata> getBackupStores(Collection<String> names)
    {
        List<BackupDestinationMetadata> found = new ArrayList<>();
        // Every name must exist; the first missing one throws an invalid-request error and no list
        // is returned. Calling getBackupStore re-enters the same lock, which Java monitors allow.
        for (String name : names)
            found.add(getBackupStore(name).orElseThrow(() -> RequestValidations.invalidRequest("Backup store %s doesn't exist", name)));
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
        // put hands back the replaced store, or null for a new name.
        BackupDestinationMetadata old = stores.put(store.getName(), store);
        // An unchanged store leaves the configurations untouched.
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

    /** Stores the configuration; the node's backup service schedules its backups. */
    public synchronized void createConfiguration(BackupConfiguration configuration)
    {
        configurations.put(configuration.getName(), configuration);
        // Called while holding the repository's lock; BackupService.scheduleBackups does nothing
        // unless the service is running and enabled.
        DatabaseDescriptor.getBackupService().scheduleBackups(configuration);
    }

    public synchronized void updateConfiguration(BackupConfiguration configuration)
    {
        configurations.put(configuration.getName(), configuration);
        // An update reschedules through the same call as create.
        DatabaseDescriptor.getBackupService().scheduleBackups(configuration);
    }

    public synchronized void dropBackupConfiguration(String name)
    {
        configurations.remove(name);
        DatabaseDescriptor.getBackupService().unscheduleBackups(name);
    }

    public synchronized List<BackupConfiguration> findBackupConfigurationsByStore(String storeName)
    {
        return configurations.values().stream().filter(c -> c.getStore(storeName).isPresent()).collect(Collectors.toList());
    }

    public synchronized List<BackupConfiguration> findBackupConfigsByKeyspaceAndStore(String keyspace, String storeName)
    {
        return findBackupConfigurationsByStore(storeName).stream().filter(c -> c.getTargetKeyspace().equals(keyspace)).collect(Collectors.toList());
    }

    /** The backups of a keyspace, newest first: one per backup id and store, from its nodes' records. */
    public synchronized List<BackupInfo> getBackups(String keyspace)
    {
        // Group key (backup id, store): the same backup id on two stores gives two backups.
        // Example: records (b1, s1, n1), (b1, s1, n2) and (b1, s2, n1) give b1 on s1 with two
        // nodes and b1 on s2 with one.
        Map<List<String>, List<NodeBackupInfo>> byBackup = new LinkedHashMap<>();
        for (NodeBackupInfo record : backupRecords.values())
        {
            if (record.getKeyspace().equals(keyspace))
                byBackup.computeIfAbsent(List.of(record.getId(), record.getStore()), k -> new ArrayList<>()).add(record);
        }
        // Each group holds at least one record, so the BackupInfo constructor never refuses it;
        // the result is newest first, with same-time backups in reverse id order.
        return byBackup.values().stream().map(BackupInfo::new).sorted(BackupInfo.SORT_BY_TIME_DESC).collect(Collectors.toList());
    }

    /** The backups of a keyspace on one store, newest first. */
    public List<BackupInfo> getBackups(String keyspace, String store)
    {
        // Not synchronized itself; the lock is taken inside getBackups(keyspace), and the store
        // filter runs on the returned list.
        return getBackups(keyspace).stream().filter(b -> b.getStore().equals(store)).collect(Collectors.toList());
    }

    public synchronized boolean hasBackup(String backupId)
    {
        // Matches the id on any store and in any state, deleted included.
        return backupRecords.values().stream().anyMatch(r -> r.getId().equals(backupId));
    }

    /** Records a node's part of a backup on a store, replacing its earlier record. */
    public synchronized void saveNodeBackupInfo(NodeBackupInfo record)
    {
        // Same id, store and node replaces the record in place, keeping its position in the map.
        backupRecords.put(List.<Object>of(record.getId(), record.getStore(), record.getNodeId()), record);
    }

    public synchronized void markBackupAsCleaning(BackupInfo backup, UUID node)
    {
        changeState(backup, node, NodeBackupInfo.State.CLEANING);
    }

    public synchronized void markBackupAsDeleted(BackupInfo backup, UUID node)
    {
        changeState(backup, node, NodeBackupInfo.State.DELETED);
    }

    private void changeState(BackupInfo backup, UUID node, NodeBackupInfo.State state)
    {
        // A node with no record for this backup leaves everything unchanged.
        NodeBackupInfo record = backupRecords.get(List.<Object>of(backup.getId(), backup.getStore(), node));
        // The record is rebuilt field by field with only the state changed; its id, store and node
        // stay the same, so saving replaces it under the same key.
        if (record != null)
            saveNodeBackupInfo(NodeBackupInfo.builder(record.getId(), record.getBackupTime(), record.getNodeId(), record.getSnapshottingTime())
                                             .datacenter(record.getDatacenter())
                                             .store(record.getStore())
                                             .componentStore(record.getComponentStore().orElse(null))
                                             .keyspace(record.getKeyspace(), record.getTables(), record.getPartitioner(), record.getReplicationParams(), record.getReplicationFactor(), record.getTokenNodes(), record.getKeyspaceHash())
                                             .nodesByDatacenter(record.getNodesByDatacenter())
                                             .replicationFactorByDatacenter(record.getReplicationFactorByDatacenter())
                                             .state(state)
                                             .hasEncryptionKeys(record.hasEncryptionKeys())
                                             .hasLocalEncryptionKeys(record.hasLocalEncryptionKeys())
                                             .build());
    }

    /** Removes the records of a backup for good. */
    public synchronized void deleteBackupInfoRecords(BackupInfo backup)
    {
        // Removing through the values view drops the map entries of every node of that backup id
        // and store.
        backupRecords.values().removeIf(r -> r.getId().equals(backup.getId()) && r.getStore().equals(backup.getStore()));
    }

    public void markRunning(String backupId, boolean running)
    {
        if (running)
            runningBackups.add(backupId);
        else
            runningBackups.remove(backupId);
    }

    public boolean isStillRunning(String backupId)
    {
        return runningBackups.contains(backupId);
    }
}
