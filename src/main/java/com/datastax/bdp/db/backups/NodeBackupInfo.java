package com.datastax.bdp.db.backups;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.time.ZonedDateTime;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.cassandra.schema.ReplicationParams;

/**
 * Backup information of a single node for one keyspace.
 */
@SuppressWarnings({
                  "unused",
                  "WeakerAccess",
})
public final class NodeBackupInfo
{
    private final String id;
    private final Date backupTime;
    private final String partitioner;
    private final String store;
    private final UUID nodeId;
    private final String datacenter;
    private final Optional<String> componentStore;
    private final Date snapshottingTime;
    private final String keyspace;
    private final Set<String> tables;
    private final int replicationFactor;
    private final Map<String, Integer> replicationFactorByDc;
    private final ReplicationParams replicationParams;
    private final Map<UUID, Set<String>> tokenNodes;
    private final Map<String, Set<UUID>> nodesByDc;
    private final UUID keyspaceHash;
    private final State state;
    private final boolean hasEncryptionKeys;
    private final boolean hasLocalEncryptionKeys;

    /**
     * Defines the state of a node's backup.
     */
    public enum State
    {
        /**
         * Indicates that the backup process started.
         */
        STARTED,

        /**
         * Indicates that the backup completed successfully.
         */
        COMPLETE,

        /**
         * Indicates that the backup is being cleaned up.
         */
        CLEANING,

        /**
         * Indicates that the backup has been deleted.
         */
        DELETED
    }

    // Every field except datacenter, componentStore, the two per-datacenter maps, the replication
    // factor and the encryption flags must be non-null, so build() throws NullPointerException
    // unless store(...) and keyspace(...) were both called. The collections are stored as passed
    // in.
    private NodeBackupInfo(Builder builder)
    {
        this.id = Objects.requireNonNull(builder.id);
        this.nodeId = Objects.requireNonNull(builder.nodeId);
        this.datacenter = builder.datacenter;
        // An unset node map becomes an empty map, so getNodesByDatacenter() never returns null. A
        // lookup for an unknown datacenter in it still yields null.
        this.nodesByDc = MoreObjects.firstNonNull(builder.nodesByDc, ImmutableMap.of());
        // A null component store becomes an empty Optional. Calling componentStore(null) is the
        // same as never calling it.
        this.componentStore = Optional.ofNullable(builder.componentStore);
        this.backupTime = Objects.requireNonNull(builder.backupTime);
        this.snapshottingTime = Objects.requireNonNull(builder.snapshottingTime);
        this.store = Objects.requireNonNull(builder.store);
        this.keyspace = Objects.requireNonNull(builder.keyspace);
        this.partitioner = Objects.requireNonNull(builder.partitioner);
        this.tables = Objects.requireNonNull(builder.tables);
        this.replicationParams = Objects.requireNonNull(builder.replicationParams);
        this.replicationFactor = builder.replicationFactor;
        // An unset map becomes empty, so getReplicationFactor(String) gives an empty Optional for
        // every datacenter.
        this.replicationFactorByDc = MoreObjects.firstNonNull(builder.replicationFactorByDc, ImmutableMap.of());
        this.tokenNodes = Objects.requireNonNull(builder.tokenNodes);
        this.keyspaceHash = Objects.requireNonNull(builder.keyspaceHash);
        this.state = Objects.requireNonNull(builder.state);
        this.hasEncryptionKeys = builder.hasEncryptionKeys;
        this.hasLocalEncryptionKeys = builder.hasLocalEncryptionKeys;
    }

    /**
     * Creates a builder for the {@link NodeBackupInfo} instances.
     *
     * @param id           the backup ID
     * @param backupTime   time of starting the backup
     * @param nodeId       node ID
     * @param snapshotTime time of snapshotting the node
     * @return a builder for the {@link NodeBackupInfo} instances
     */
    public static Builder builder(String id, ZonedDateTime backupTime, UUID nodeId, ZonedDateTime snapshotTime)
    {
        // Only the instant survives and the zone is dropped. For example, 12:00 at +02:00 and
        // 10:00 at UTC give equal Date values, so equals() treats them as the same time. A null
        // time throws here, before any builder exists.
        return new Builder(id, toDate(backupTime), nodeId, toDate(snapshotTime));
    }

    // Throws NullPointerException on a null argument.
    private static Date toDate(ZonedDateTime dateTime)
    {
        return Date.from(dateTime.toInstant());
    }

    /**
     * Creates a builder for the {@link NodeBackupInfo} instances.
     *
     * @param id           the backup ID
     * @param backupTime   time of starting the backup
     * @param nodeId       node ID
     * @param snapshotTime time of snapshotting the node
     * @return a builder for the {@link NodeBackupInfo} instances
     */
    public static Builder builder(String id, Date backupTime, UUID nodeId, Date snapshotTime)
    {
        // Null times are only rejected later, when build() runs.
        return new Builder(id, backupTime, nodeId, snapshotTime);
    }

    /**
     * Name of the backup.
     */
    public String getId()
    {
        return id;
    }

    /**
     * Time when the backup was started.
     */
    public Date getBackupTime()
    {
        return backupTime;
    }

    /**
     * ID of the node this backup is for.
     */
    public UUID getNodeId()
    {
        return nodeId;
    }

    /**
     * The name of the datacenter the node is in. 'null' by default.
     */
    @Nullable
    public String getDatacenter()
    {
        return datacenter;
    }

    /**
     * Whether {@link #getDatacenter()} returns a non-null value.
     */
    public boolean hasDatacenter()
    {
        return datacenter != null;
    }

    /**
     * Time when the node snapshot has been taken.
     */
    public Date getSnapshottingTime()
    {
        return snapshottingTime;
    }

    /**
     * Name of the the data blob store.
     */
    public String getStore()
    {
        return store;
    }

    /**
     * Name of the the component blob store. Empty by default.
     */
    public Optional<String> getComponentStore()
    {
        return componentStore;
    }

    /**
     * Whether {@link #getComponentStore()} returns a non-empty value.
     */
    public boolean hasComponentStore()
    {
        return componentStore.isPresent();
    }

    /**
     * Name of the keyspace.
     */
    public String getKeyspace()
    {
        return keyspace;
    }

    /**
     * Names of tables in the keyspace.
     */
    public Set<String> getTables()
    {
        return tables;
    }

    /**
     * Class name of the partitioner used to generate token list.
     */
    public String getPartitioner()
    {
        return partitioner;
    }

    /**
     * Replication factor of the backed up keyspace.
     */
    public int getReplicationFactor()
    {
        return replicationFactor;
    }

    /**
     * Replication factor of the backed up keyspace by datacenter.
     */
    public Map<String, Integer> getReplicationFactorByDatacenter()
    {
        return replicationFactorByDc;
    }

    /**
     * Replication factor of the backed up keyspace in a datacenter.
     */
    public Optional<Integer> getReplicationFactor(String datacenter)
    {
        // An empty Optional means no factor was recorded for that datacenter. It does not mean the
        // factor is zero.
        return Optional.ofNullable(replicationFactorByDc.get(datacenter));
    }

    /**
     * Replication parameters for the keyspace.
     */
    public ReplicationParams getReplicationParams()
    {
        return replicationParams;
    }

    /**
     * Contains information about tokens associated with each node. The node IDs are stored in the keys and the tokens
     * in the values.
     *
     * The tokens do not record which datacenter they belong to; {@link #getTokenNodesInSameDc()} only keeps the nodes
     * of the same datacenter.
     */
    public Map<UUID, Set<String>> getTokenNodes()
    {
        return tokenNodes;
    }

    /**
     * Lists nodes in datacenters. The datacenters are stored in the keys and the node IDs of each instance
     * in the values.
     */
    public Map<String, Set<UUID>> getNodesByDatacenter()
    {
        return nodesByDc;
    }

    /**
     * Hash of the keyspace schema.
     */
    public UUID getKeyspaceHash()
    {
        return keyspaceHash;
    }

    /**
     * State of the backup.
     */
    public State getState()
    {
        return state;
    }

    /**
     * Whether {@link #getState()} returns {@code State#COMPLETE}.
     */
    public boolean isComplete()
    {
        return state == State.COMPLETE;
    }

    /**
     * Whether {@link #getState()} returns {@code State#CLEANING}.
     */
    public boolean isCleaning()
    {
        return state == State.CLEANING;
    }

    /**
     * Whether {@link #getState()} returns {@code State#DELETED}.
     */
    public boolean isDeleted()
    {
        return state == State.DELETED;
    }

    /**
     * Whether the backup contains encryption keys.
     */
    public boolean hasEncryptionKeys()
    {
        return hasEncryptionKeys;
    }

    /**
     * Whether the backup contains local encryption keys.
     */
    public boolean hasLocalEncryptionKeys()
    {
        return hasLocalEncryptionKeys;
    }

    /**
     * Returns a subset from {@link #getTokenNodes} with only those elements, whose node-IDs are in
     * the same datacenter as defined via {@link #getDatacenter()}.
     * <p>
     * This mapping is best effort only, see {@link #getTokenNodes}
     */
    public Map<UUID, Set<String>> getTokenNodesInSameDc()
    {
        // Throws IllegalStateException when the datacenter is unset, or when it has no entry in
        // the node map. That includes the default empty map. The result is a new map. Nodes listed
        // for the datacenter but missing from the token map are left out. A null token set for a
        // kept node makes Collectors.toMap throw NullPointerException.
        Set<UUID> nodes = getNodesInSameDc();
        Preconditions.checkState(nodes != null,
                                 "No info available about nodes for DC " + datacenter);
        return getTokenNodes().entrySet()
                              .stream()
                              .filter(e -> nodes.contains(e.getKey()))
                              .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Node IDs of the same datacenter as defined via {@link #getDatacenter()}.
     */
    public Set<UUID> getNodesInSameDc()
    {
        // Returns null when the datacenter is set but has no entry in the node map.
        // getTokenNodesInSameDc() turns that case into an exception.
        Preconditions.checkState(datacenter != null, "Datacenter must not be null");
        return getNodesByDatacenter().get(datacenter);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                          .add("id", id)
                          .add("backupTime", backupTime)
                          .add("partitioner", partitioner)
                          .add("store", store)
                          .add("componentStore", componentStore)
                          .add("nodeId", nodeId)
                          .add("datacenter", datacenter)
                          .add("snapshottingTime", snapshottingTime)
                          .add("keyspace", keyspace)
                          .add("tables", tables)
                          .add("replicationFactor", replicationFactor)
                          .add("replicationFactorByDc", replicationFactorByDc)
                          .add("replicationParams", replicationParams)
                          .add("tokenNodes", tokenNodes)
                          .add("nodesByDc", nodesByDc)
                          .add("keyspaceHash", keyspaceHash)
                          .add("state", state)
                          .add("hasLocalEncryptionKeys", hasLocalEncryptionKeys)
                          .add("hasEncryptionKeys", hasEncryptionKeys)
                          .toString();
    }

    /**
     * Builder for {@link NodeBackupInfo} instances.
     */
    public static final class Builder
    {
        private final String id;
        private final UUID nodeId;
        private final Date backupTime;
        private final Date snapshottingTime;
        private String datacenter;
        private String store;
        private String componentStore;
        private String keyspace;
        private Set<String> tables;
        private String partitioner;
        private int replicationFactor;
        private Map<String, Integer> replicationFactorByDc;
        private ReplicationParams replicationParams;
        private Map<UUID, Set<String>> tokenNodes;
        private Map<String, Set<UUID>> nodesByDc;
        private UUID keyspaceHash;
        /**
         * A builder that never calls a state method produces a STARTED backup.
         */
        private State state = State.STARTED;
        private boolean hasEncryptionKeys = false;
        private boolean hasLocalEncryptionKeys = false;

        private Builder(String id, Date backupTime, UUID nodeId, Date snapshotTime)
        {
            this.id = id;
            this.backupTime = backupTime;
            this.nodeId = nodeId;
            this.snapshottingTime = snapshotTime;
        }

        public Builder datacenter(String datacenter)
        {
            this.datacenter = datacenter;
            return this;
        }

        public Builder store(String store)
        {
            this.store = store;
            return this;
        }

        public Builder componentStore(String componentStore)
        {
            this.componentStore = componentStore;
            return this;
        }

        /**
         * Sets all keyspace-related required fields at once. Without this call build() fails,
         * because tables, partitioner, replication params, token map and hash would stay null.
         */
        public Builder keyspace(String keyspace,
                                Set<String> tables,
                                String partitioner,
                                ReplicationParams replicationParams,
                                int replicationFactor,
                                Map<UUID, Set<String>> tokenNodes,
                                UUID keyspaceHash)
        {
            this.keyspace = keyspace;
            this.tables = tables;
            this.partitioner = partitioner;
            this.replicationParams = replicationParams;
            this.replicationFactor = replicationFactor;
            this.tokenNodes = tokenNodes;
            this.keyspaceHash = keyspaceHash;
            return this;
        }

        public Builder nodesByDatacenter(Map<String, Set<UUID>> nodesByDc)
        {
            this.nodesByDc = nodesByDc;
            return this;
        }

        public Builder replicationFactorByDatacenter(Map<String, Integer> replicationFactorByDc)
        {
            this.replicationFactorByDc = replicationFactorByDc;
            return this;
        }

        public Builder state(State state)
        {
            this.state = state;
            return this;
        }

        public Builder state(String state)
        {
            // Needs the exact, case-sensitive constant name, such as "COMPLETE". Any other name
            // throws IllegalArgumentException, and null throws NullPointerException.
            this.state = State.valueOf(state);
            return this;
        }

        public Builder started()
        {
            return state(State.STARTED);
        }

        public Builder cleaning()
        {
            return state(State.CLEANING);
        }

        public Builder complete()
        {
            return state(State.COMPLETE);
        }

        public Builder deleted()
        {
            return state(State.DELETED);
        }

        public Builder hasEncryptionKeys(boolean hasEncryptionKeys)
        {
            this.hasEncryptionKeys = hasEncryptionKeys;
            return this;
        }

        public Builder hasLocalEncryptionKeys(boolean hasLocalEncryptionKeys)
        {
            this.hasLocalEncryptionKeys = hasLocalEncryptionKeys;
            return this;
        }

        public NodeBackupInfo build()
        {
            return new NodeBackupInfo(this);
        }
    }

    // Partitioner, per-datacenter replication factors and the node-per-datacenter map play no part
    // in equality. Two infos that differ only in those are equal.
    @Override
    public boolean equals(Object other)
    {
        if (this == other)
            return true;

        if (!(other instanceof NodeBackupInfo))
            return false;

        NodeBackupInfo that = (NodeBackupInfo) other;

        return Objects.equals(this.id, that.id)
               && Objects.equals(this.store, that.store)
               && Objects.equals(this.componentStore, that.componentStore)
               && Objects.equals(this.keyspace, that.keyspace)
               && Objects.equals(this.nodeId, that.nodeId)
               && Objects.equals(this.datacenter, that.datacenter)
               && Objects.equals(this.replicationParams, that.replicationParams)
               && Objects.equals(this.replicationFactor, that.replicationFactor)
               && Objects.equals(this.tokenNodes, that.tokenNodes)
               && Objects.equals(this.state, that.state)
               && Objects.equals(this.tables, that.tables)
               && Objects.equals(this.snapshottingTime, that.snapshottingTime)
               && Objects.equals(this.backupTime, that.backupTime)
               && Objects.equals(this.keyspaceHash, that.keyspaceHash)
               && hasEncryptionKeys == that.hasEncryptionKeys
               && hasLocalEncryptionKeys == that.hasLocalEncryptionKeys;
    }

    @Override
    public int hashCode()
    {
        // Uses exactly the fields compared in equals(). Adding a field to one without the other
        // breaks the equals/hashCode contract in hash-based collections.
        return Objects.hash(id,
                            store,
                            componentStore,
                            keyspace,
                            nodeId,
                            datacenter,
                            replicationParams,
                            replicationFactor,
                            tokenNodes,
                            state,
                            tables,
                            snapshottingTime,
                            backupTime,
                            keyspaceHash,
                            hasEncryptionKeys,
                            hasLocalEncryptionKeys);
    }

}
