/*
 * Describes one node's backup manifest and converts it to and from JSON. A Builder is created with
 * the backup id, host id, layout version, token metadata, replication strategies and keyspace
 * hashes. Callers then add each keyspace before its tables, plus sstables and encryption keys, and
 * build() hands over the collected maps. writeTo walks the tables map and looks up each keyspace's
 * replication and hash, so every keyspace there needs both. readFrom(JsonNode) reverses this, and
 * the store and local-path readers both end in it, the local one also checking the host id.
 */
package com.datastax.bdp.db.backups.metadata;

import com.datastax.bdp.cassandra.crypto.EncryptionKeyBackup;
import com.datastax.bdp.db.backups.RemoteBackupDirectories;
import com.datastax.bdp.db.backups.ReplicationStrategies;
import com.datastax.bdp.db.backups.destinations.BlobStore;
import com.datastax.bdp.db.backups.utils.JsonExternalizable;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.locator.AbstractReplicationStrategy;
import org.apache.cassandra.locator.TokenMetadata;
import org.apache.cassandra.utils.FBUtilities;

/**
 * The manifest of one node's backup: the backup id, the layout version, the node (tokens,
 * datacenter, partitioner), and per backed up keyspace its replication, schema hash and tables,
 * then every sstable with the store paths of its components, and the encryption keys of the
 * tables that have some. It is uploaded last, so a manifest on
 * a store means the node's part of the backup is there.
 */
public final class BackupMetadata extends JsonExternalizable
{
    /**
     * JSON field names shared by writeTo and readFrom. Renaming one changes the manifest format,
     * and manifests written under the old name no longer read.
     */
    private static final String ID_FIELD = "id";
    private static final String VERSION_FIELD = "version";
    private static final String NODE_FIELD = "node";
    private static final String KEYSPACES_FIELD = "keyspaces";
    private static final String REPLICATION_FIELD = "replication";
    private static final String HASH_FIELD = "hash";
    private static final String TABLES_FIELD = "tables";
    private static final String SSTABLES_FIELD = "sstables";
    private static final String ENCRYPTION_KEYS_FIELD = "encryption_keys";

    private final String id;
    private final BackupMetadataVersion version;
    private final NodeMetadata node;
    /**
     * Keyed by keyspace. writeTo looks each keyspace of the tables map up here, so its keys must
     * cover those of tables.
     */
    private final Map<String, ReplicationMetadata> replication;
    /**
     * Keyed by keyspace. Each hash is written and read as the UUID's string form.
     */
    private final Map<String, UUID> keyspacesHashes;
    /**
     * The key set is the keyspace list returned by getKeyspaces, and its order is the order in
     * which keyspaces are written.
     */
    private final Map<String, Set<String>> tables;
    private final List<SSTableMetadata> sstables;
    /**
     * Keyed by table name. A table without an entry reads as BackedUpSSTableEncryptionKeys.EMPTY.
     */
    private final Map<String, BackedUpSSTableEncryptionKeys> encryptionKeys;

    /**
     * Keeps the given maps and list as they are. A manifest built by the Builder shares the
     * Builder's collections, so adding to the Builder after build() changes the manifest too.
     */
    private BackupMetadata(String id,
                           BackupMetadataVersion version,
                           NodeMetadata node,
                           Map<String, ReplicationMetadata> replication,
                           Map<String, UUID> keyspacesHashes,
                           Map<String, Set<String>> tables,
                           List<SSTableMetadata> sstables,
                           Map<String, BackedUpSSTableEncryptionKeys> encryptionKeys)
    {
        this.id = id;
        this.version = version;
        this.node = node;
        this.replication = replication;
        this.keyspacesHashes = keyspacesHashes;
        this.tables = tables;
        this.sstables = sstables;
        this.encryptionKeys = encryptionKeys;
    }

    public static Builder builder(String id,
                                  String hostId,
                                  BackupMetadataVersion version,
                                  TokenMetadata tokenMetadata,
                                  ReplicationStrategies strategies,
                                  Map<String, UUID> keyspacesHashes)
    {
        return new Builder(id, hostId, version, tokenMetadata, strategies, keyspacesHashes);
    }

    public String getId()
    {
        return id;
    }

    public BackupMetadataVersion getVersion()
    {
        return version;
    }

    public NodeMetadata getNode()
    {
        return node;
    }

    public Set<String> getKeyspaces()
    {
        // The live key set of the tables map, not a copy.
        return tables.keySet();
    }

    public Set<String> getTables(String keyspace)
    {
        // A keyspace absent from the manifest gives an empty immutable set rather than null.
        return tables.getOrDefault(keyspace, Set.of());
    }

    public List<SSTableMetadata> getSStables()
    {
        return sstables;
    }

    public ReplicationMetadata getReplicationMetadata(String keyspace)
    {
        // Null for a keyspace the manifest does not hold.
        return replication.get(keyspace);
    }

    public UUID getKeyspaceHash(String keyspace)
    {
        return keyspacesHashes.get(keyspace);
    }

    /** The encryption keys of the table's sstables, none for a table without any. */
    public BackedUpSSTableEncryptionKeys getEncryptionKeys(String table)
    {
        return encryptionKeys.getOrDefault(table, BackedUpSSTableEncryptionKeys.EMPTY);
    }

    /** The manifest of a node's backup on a store, if the store holds it. */
    public static Optional<BackupMetadata> readFrom(BlobStore store, String nodeId, String backupId)
    {
        try
        {
            // The path comes from the backup id and the node id, in that order. A store
            // IOException is rethrown unchecked, so callers need no checked exception handling.
            return readFrom(RemoteBackupDirectories.create(backupId, nodeId).getManifestPath(), store, in -> readFrom(in, BackupMetadata::readFrom));
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /** A manifest written on local disk by this node (host id {@code hostId}). */
    public static BackupMetadata readFrom(Path path, String hostId)
    {
        // Parses the file first, so a malformed file fails before the host check.
        BackupMetadata metadata = readFrom(path, BackupMetadata::readFrom);
        // Compares the UUID's string form with hostId as given, so a host id that differs only in
        // letter case is refused too. A manifest of another node ends in IllegalArgumentException.
        if (!metadata.node.getHostId().toString().equals(hostId))
            throw new IllegalArgumentException(String.format("The manifest %s is of node %s, not of this node (%s)", path, metadata.node.getHostId(), hostId));
        return metadata;
    }

    public static BackupMetadata readFrom(JsonNode root)
    {
        // encryption_keys is left out of this list, so a manifest without it still reads, with no
        // keys.
        checkRequiredFields(root, ID_FIELD, VERSION_FIELD, NODE_FIELD, KEYSPACES_FIELD, SSTABLES_FIELD);
        // Read before the keyspaces, because each keyspace's replication needs the token factory
        // of the partitioner named in the node section.
        NodeMetadata node = NodeMetadata.readFrom(root.get(NODE_FIELD));
        Map<String, ReplicationMetadata> replication = new LinkedHashMap<>();
        Map<String, UUID> hashes = new LinkedHashMap<>();
        Map<String, Set<String>> tables = new LinkedHashMap<>();
        JsonNode keyspaces = root.get(KEYSPACES_FIELD);
        for (Iterator<String> names = keyspaces.fieldNames(); names.hasNext(); )
        {
            String keyspace = names.next();
            JsonNode ks = keyspaces.get(keyspace);
            checkRequiredFields(ks, REPLICATION_FIELD, HASH_FIELD, TABLES_FIELD);
            // A partitioner is created from the node's partitioner name for each keyspace. Its
            // token factory turns the stored tokens of the replication section back into tokens.
            replication.put(keyspace, ReplicationMetadata.readFrom(ks.get(REPLICATION_FIELD), FBUtilities.newPartitioner(node.getPartitioner()).getTokenFactory()));
            hashes.put(keyspace, UUID.fromString(ks.get(HASH_FIELD).asText()));
            // A LinkedHashSet keeps the array's order of tables, and a name that appears twice is
            // kept once.
            tables.put(keyspace, new LinkedHashSet<>(readIterableFrom(ks, TABLES_FIELD, JsonNode::asText)));
        }
        Map<String, BackedUpSSTableEncryptionKeys> encryptionKeys = new LinkedHashMap<>();
        JsonNode keys = root.get(ENCRYPTION_KEYS_FIELD);
        // With no encryption_keys field the loop gets an empty iterator, so the map stays empty
        // instead of failing on null.
        for (Iterator<String> names = keys == null ? List.<String>of().iterator() : keys.fieldNames(); names.hasNext(); )
        {
            String table = names.next();
            encryptionKeys.put(table, BackedUpSSTableEncryptionKeys.readFrom(keys.get(table)));
        }
        // The version is matched by enum name, so a name other than V1 or V2 makes valueOf throw
        // IllegalArgumentException.
        return new BackupMetadata(root.get(ID_FIELD).asText(),
                                  BackupMetadataVersion.valueOf(root.get(VERSION_FIELD).asText()),
                                  node,
                                  replication,
                                  hashes,
                                  tables,
                                  readIterableFrom(root, SSTABLES_FIELD, SSTableMetadata::readFrom),
                                  encryptionKeys);
    }

    @Override
    protected void writeTo(JsonGenerator gen) throws IOException
    {
        // Writes the id, version, node, keyspaces, sstables and encryption_keys, in that order, as
        // one JSON object.
        gen.writeStartObject();
        gen.writeStringField(ID_FIELD, id);
        gen.writeStringField(VERSION_FIELD, version.name());
        gen.writeFieldName(NODE_FIELD);
        node.writeTo(gen);
        gen.writeObjectFieldStart(KEYSPACES_FIELD);
        // Only keyspaces of the tables map are written. If a keyspace lacks a replication or hash
        // entry, the get below returns null and writing stops with an exception.
        for (Map.Entry<String, Set<String>> keyspace : tables.entrySet())
        {
            gen.writeObjectFieldStart(keyspace.getKey());
            gen.writeFieldName(REPLICATION_FIELD);
            replication.get(keyspace.getKey()).writeTo(gen);
            gen.writeStringField(HASH_FIELD, keyspacesHashes.get(keyspace.getKey()).toString());
            writeIterableAsArray(gen, TABLES_FIELD, keyspace.getValue(), JsonGenerator::writeString);
            gen.writeEndObject();
        }
        gen.writeEndObject();
        writeIterableAsArray(gen, SSTABLES_FIELD, sstables, (g, sstable) -> sstable.writeTo(g));
        // Always written, as an empty object when no table has keys. This matches readFrom, which
        // accepts the field being present or absent.
        gen.writeObjectFieldStart(ENCRYPTION_KEYS_FIELD);
        for (Map.Entry<String, BackedUpSSTableEncryptionKeys> keys : encryptionKeys.entrySet())
        {
            gen.writeFieldName(keys.getKey());
            keys.getValue().writeTo(gen);
        }
        gen.writeEndObject();
        gen.writeEndObject();
    }

    /**
     * Collects the keyspaces, tables and sstables of a backup in the order they are added.
     */
    public static final class Builder
    {
        private final String id;
        private final BackupMetadataVersion version;
        private final NodeMetadata node;
        private final TokenMetadata tokenMetadata;
        /**
         * Replication strategy per keyspace, taken from ReplicationStrategies.toMap() when the
         * Builder is made.
         */
        private final Map<String, AbstractReplicationStrategy> strategies;
        private final Map<String, UUID> keyspacesHashes;
        /**
         * Filled by addKeyspace with each keyspace's replication, computed from the token metadata
         * at that call.
         */
        private final Map<String, ReplicationMetadata> replication = new LinkedHashMap<>();
        private final Map<String, Set<String>> tables = new LinkedHashMap<>();
        private final List<SSTableMetadata> sstables = new ArrayList<>();
        private final Map<String, BackedUpSSTableEncryptionKeys> encryptionKeys = new LinkedHashMap<>();

        /**
         * Resolves the node's endpoint from the host id through the token metadata and records
         * that endpoint's tokens. The datacenter, rack and partitioner name come from this node's
         * DatabaseDescriptor.
         */
        private Builder(String id,
                        String hostId,
                        BackupMetadataVersion version,
                        TokenMetadata tokenMetadata,
                        ReplicationStrategies strategies,
                        Map<String, UUID> keyspacesHashes)
        {
            this.id = id;
            this.version = version;
            this.tokenMetadata = tokenMetadata;
            this.strategies = strategies.toMap();
            this.keyspacesHashes = keyspacesHashes;
            // hostId must be a UUID string, or UUID.fromString throws IllegalArgumentException
            // before any field is set.
            InetAddress endpoint = tokenMetadata.getEndpointForHostId(UUID.fromString(hostId));
            this.node = new NodeMetadata(UUID.fromString(hostId),
                                         DatabaseDescriptor.getLocalDataCenter(),
                                         DatabaseDescriptor.getLocalRack(),
                                         endpoint,
                                         DatabaseDescriptor.getPartitionerName(),
                                         tokenMetadata.getTokens(endpoint));
        }

        /**
         * Calling this again for a keyspace recomputes its replication. computeIfAbsent keeps the
         * tables already added, so they are not lost.
         */
        public Builder addKeyspace(String keyspace)
        {
            // strategies.get gives null for a keyspace missing from the strategies; what
            // ReplicationMetadata.from does then decides the result.
            replication.put(keyspace, ReplicationMetadata.from(strategies.get(keyspace), tokenMetadata));
            tables.computeIfAbsent(keyspace, k -> new LinkedHashSet<>());
            return this;
        }

        public Builder addTable(String keyspace, String table)
        {
            // The keyspace must have been added with addKeyspace first, or tables.get returns null
            // and this throws NullPointerException.
            tables.get(keyspace).add(table);
            return this;
        }

        public Builder addSStable(SSTableMetadata sstable)
        {
            sstables.add(sstable);
            return this;
        }

        public Builder addEncryptionKeys(String table, List<EncryptionKeyBackup> keys)
        {
            // A later call for the same table replaces the earlier keys, rather than adding to
            // them.
            encryptionKeys.put(table, new BackedUpSSTableEncryptionKeys(keys));
            return this;
        }

        public BackupMetadata build()
        {
            // keyspacesHashes is the map given at builder() time. It needs an entry for every
            // added keyspace, or writeTo fails on the missing hash.
            return new BackupMetadata(id, version, node, replication, keyspacesHashes, tables, sstables, encryptionKeys);
        }
    }
}
