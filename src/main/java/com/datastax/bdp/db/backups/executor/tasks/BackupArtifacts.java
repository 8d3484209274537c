package com.datastax.bdp.db.backups.executor.tasks;

import com.datastax.bdp.cassandra.crypto.EncryptionKeyBackup;
import com.datastax.bdp.db.backups.BackupDirectories;
import com.datastax.bdp.db.backups.ReplicationStrategies;
import com.datastax.bdp.db.backups.destinations.BlobStorePath;
import com.datastax.bdp.db.backups.metadata.BackedUpKeyspaceMetadata;
import com.datastax.bdp.db.backups.metadata.BackupMetadata;
import com.datastax.bdp.db.backups.metadata.BackupMetadataVersion;
import com.datastax.bdp.db.backups.metadata.SSTableMetadata;
import com.datastax.bdp.db.backups.utils.JsonExternalizable;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Joiner;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.cassandra.io.sstable.Component;
import org.apache.cassandra.io.sstable.Descriptor;
import org.apache.cassandra.io.sstable.format.SSTableReader;
import org.apache.cassandra.io.util.FileUtils;
import org.apache.cassandra.locator.TokenMetadata;
import org.apache.cassandra.schema.KeyspaceMetadata;
import org.apache.cassandra.schema.TableMetadata;
import org.apache.cassandra.schema.TableMetadataRef;
import org.apache.cassandra.schema.Tables;
import org.apache.cassandra.schema.ViewTableMetadata;
import org.apache.cassandra.schema.Views;
import org.apache.cassandra.service.StorageService;

/**
 * A set of artifacts to backup, grouped per keyspace, together with the
 * backup metadata artifact.
 */
public final class BackupArtifacts extends JsonExternalizable
{
    // Field names
    private static final String METADATA_FIELD = "metadata";
    /**
     * readFrom uses these names to find the sections again, so they must stay in step with
     * writeTo.
     */
    private static final String KEYSPACES_FIELD = "keyspaces";

    private final BackupMetadata metadata;
    private final BackupArtifact metadataArtifact;
    private final Multimap<String, BackupArtifact> artifactsPerKeyspaces;

    BackupArtifacts(BackupMetadata metadata,
                    BackupArtifact metadataArtifact,
                    Multimap<String, BackupArtifact> artifactsPerKeyspaces)
    {
        this.metadata = metadata;
        this.metadataArtifact = metadataArtifact;
        // The multimap is copied into an immutable one that keeps the builder's insertion order.
        // Later changes to the builder's multimap do not reach this object.
        this.artifactsPerKeyspaces = ImmutableMultimap.copyOf(artifactsPerKeyspaces);
    }

    /**
     * Creates a new builder for {@link BackupArtifacts}.
     *
     * @param id              the identifier of the backup
     * @param hostId          the host identifier where the backup takes place
     * @param tokenMetadata   the token metadata of the cluster
     * @param strategies      the replication strategies of the backed up keyspaces
     * @param directories     the directories where to backup artifacts
     * @param keyspacesHashes the hashes of the backed up keyspaces
     * @return a new builder ready to accept backup artifacts
     */
    public static Builder builder(String id,
                                  String hostId,
                                  TokenMetadata tokenMetadata,
                                  ReplicationStrategies strategies,
                                  BackupDirectories directories,
                                  Map<String, UUID> keyspacesHashes)
    {
        return new Builder(id, hostId, tokenMetadata, strategies, directories, keyspacesHashes);
    }

    public BackupMetadata getMetadata()
    {
        return metadata;
    }

    public BackupArtifact getMetadataArtifact()
    {
        return metadataArtifact;
    }

    public Set<String> getKeyspaces()
    {
        return artifactsPerKeyspaces.keySet();
    }

    public Collection<BackupArtifact> getArtifacts(String keyspaceName)
    {
        // An unknown keyspace gives an empty collection, not null.
        return artifactsPerKeyspaces.get(keyspaceName);
    }

    /**
     * Sizes are read from the local files at call time, so this throws if any of them, including
     * the manifest, has been removed.
     */
    public long size() throws IOException
    {
        long size = metadataArtifact.length();
        for (BackupArtifact artifact : artifactsPerKeyspaces.values())
            size += artifact.length();
        return size;
    }

    public static BackupArtifacts readFrom(Path path) throws IOException
    {
        try (InputStream in = Files.newInputStream(path))
        {
            return readFrom(in, BackupArtifacts::readFrom);
        }
    }

    @Override
    protected void writeTo(JsonGenerator gen) throws IOException
    {
        gen.writeStartObject();
        writeMetadataArtifact(gen);
        writeKeyspacesArtifactsTo(gen);
        gen.writeEndObject();
    }

    private void writeMetadataArtifact(JsonGenerator gen) throws IOException
    {
        gen.writeFieldName(METADATA_FIELD);
        metadataArtifact.writeTo(gen);
    }

    private void writeKeyspacesArtifactsTo(JsonGenerator gen) throws IOException
    {
        gen.writeObjectFieldStart(KEYSPACES_FIELD);
        // Writes one array per keyspace, keyed by keyspace name and in insertion order, which
        // gives the schema artifact first and then the sstable components.
        for (String keyspace : artifactsPerKeyspaces.keySet())
            writeIterableAsArray(gen,
                                 keyspace,
                                 artifactsPerKeyspaces.get(keyspace),
                                 (g, t) -> t.writeTo(g));
        gen.writeEndObject();
    }

    public static BackupArtifacts readFrom(JsonNode node)
    {
        BackupArtifact metadataArtifact = readMetadataArtifact(node);
        // The manifest is parsed again from its local path, so that file must still be on disk
        // when this is read back.
        BackupMetadata metadata = BackupMetadata.readFrom(metadataArtifact.localPath(),
                                                          StorageService.instance.getLocalHostId());
        Multimap<String, BackupArtifact> artifactsPerKeyspaces = readKeyspacesArtifacts(node);

        return new BackupArtifacts(metadata, metadataArtifact, artifactsPerKeyspaces);
    }

    private static BackupArtifact readMetadataArtifact(JsonNode node)
    {
        return BackupArtifact.readFrom(node.get(METADATA_FIELD));
    }

    private static Multimap<String, BackupArtifact> readKeyspacesArtifacts(JsonNode node)
    {
        // The keyspaces object is expected to be present, even if it is empty.
        JsonNode mapNode = node.get(KEYSPACES_FIELD);
        ImmutableMultimap.Builder<String, BackupArtifact> builder = ImmutableMultimap.builder();
        Iterator<String> fields = mapNode.fieldNames();
        while (fields.hasNext())
        {
            String fieldname = fields.next();
            builder.putAll(fieldname,
                           readIterableFrom(mapNode, fieldname, BackupArtifact::readFrom));
        }
        return builder.build();
    }

    private static String getRemoteComponentName(Path localComponentPath,
                                                 Descriptor descriptor,
                                                 Component component) throws IOException
    {
        // The creation time prefix gives two local files with the same name but different creation
        // times different remote names. For example, a creation time of 1234 gives "1234-"
        // followed by the component's relative file name.
        BasicFileAttributes attribute = Files.readAttributes(localComponentPath, BasicFileAttributes.class);
        long creationTimeInMillis = attribute.creationTime().toMillis();
        return Joiner.on('-').join(creationTimeInMillis,
                                   descriptor.relativeFilenameFor(component));
    }

    /**
     * Builds a {@link BackupArtifacts} object.
     * <p>
     * The normal way this builder is used is by successively calling
     * {@link #addSStables} for all tables, then {@link #addEncryptionKeys}
     * to add any used encryption keys for the backup, and finally {@link #build}.
     * <p>
     * The remote name of each sstable component is prefixed with the creation
     * time of the local component file.
     */
    public static class Builder
    {
        /**
         * Only the generation is compared, so the TreeMap keeps a single entry per generation. The
         * descriptors passed in must therefore have distinct generations.
         */
        private static Comparator<Descriptor> COMPARATOR = Comparator.comparingInt(d -> d.generation);

        private final BackupDirectories directories;
        private final BackupMetadata.Builder backupMetadataBuilder;
        /**
         * Keyspaces keep the order they were added in, and an artifact added twice under the same
         * keyspace is stored once.
         */
        private final Multimap<String, BackupArtifact> artifactsPerKeyspace = LinkedHashMultimap.create();

        // Holds the pending information for the current keyspace being built
        private KeyspaceMetadata ks;
        /**
         * This state stays null until the first addKeyspace call. addSStables triggers that call
         * on first use because ks starts as null.
         */
        private Set<TableMetadata> tableSet;
        private List<BackupArtifact> sstableArtifacts;

        private Builder(String id,
                        String hostId,
                        TokenMetadata tokenMetadata,
                        ReplicationStrategies strategies,
                        BackupDirectories directories,
                        Map<String, UUID> keyspacesHashes)
        {
            this.directories = directories;
            this.backupMetadataBuilder = BackupMetadata.builder(id,
                                                                hostId,
                                                                BackupMetadataVersion.currentVersion(),
                                                                tokenMetadata,
                                                                strategies,
                                                                keyspacesHashes);
        }

        /**
         * Adds the snapshotted sstables for a table.
         *
         * @param keyspace the keyspace of the table for which we backup `sstables`.
         * @param table the metadata of the table for which we backup `sstables`.
         * @param snapshottedSSTables the snapshotted sstables for table {@code table}.
         * @return this builder.
         */
        Builder addSStables(KeyspaceMetadata keyspace, TableMetadata table, Map<Descriptor, Set<Component>> snapshottedSSTables) throws IOException
        {
            // Order the sstables by generation
            Map<Descriptor, Set<Component>> orderedSStables = orderSSTablesByGeneration(snapshottedSSTables);
            // Switching to a different keyspace flushes the pending one. Tables of one keyspace
            // are therefore expected to be added one after another.
            if (!keyspace.equals(ks))
                addKeyspace(keyspace);

            // The table is recorded even if it has no sstables, so its schema is still part of the
            // backed-up keyspace.
            tableSet.add(table);

            backupMetadataBuilder.addTable(table.keyspace, table.name);

            BlobStorePath sstablesPath = directories.getSSTablesDirectory(keyspace.name, table.name);
            for (Map.Entry<Descriptor, Set<Component>> sstable : orderedSStables.entrySet())
            {
                Descriptor descriptor = sstable.getKey();

                SSTableMetadata.Builder manifest = SSTableMetadata.builder(descriptor);

                TableMetadataRef tableMetadataRef = TableMetadataRef.forOfflineTools(table);

                // Secondary index components are not backed up
                Set<Component> componentsToBackup = sstable.getValue().stream()
                        .filter(c -> c.type != Component.Type.SECONDARY_INDEX)
                        .collect(Collectors.toSet());

                // Only the components that are backed up are counted. A missing file surfaces here
                // as an unchecked exception.
                long totalssTableSizeInBytes = componentsToBackup.stream().map(descriptor::filenameFor).mapToLong(this::getSafeFileSize).sum();

                // The reader is opened only to read the first and last keys. The finally block
                // releases it even when reading them fails.
                SSTableReader reader = SSTableReader.openNoValidation(descriptor, tableMetadataRef);
                try
                {
                    manifest.withFirstKey(reader.first)
                            .withLastKey(reader.last)
                            .withSizeInBytes(totalssTableSizeInBytes);
                }
                finally
                {
                    reader.selfRef().ensureReleased();
                }

                // componentsToBackup is an unordered set, so the order of components in the
                // manifest and the artifact list is not fixed.
                for (Component component : componentsToBackup)
                {
                    Path localComponentPath = descriptor.filenameFor(component).toPath();
                    String remoteComponentName = getRemoteComponentName(localComponentPath, descriptor,
                                                               component);

                    // Each component goes under the table's sstables directory with its
                    // creation-time-prefixed name.
                    BlobStorePath remoteComponentPath = sstablesPath.resolve(remoteComponentName);
                    manifest.addComponent(component, remoteComponentPath);

                    sstableArtifacts.add(new BackupArtifact(remoteComponentPath, localComponentPath));
                }

                // The manifest is built only after every component has been added to it.
                backupMetadataBuilder.addSStable(manifest.build());
            }

            return this;
        }

        public void addEncryptionKeys(String table, List<EncryptionKeyBackup> backupEncryptionKeys)
        {
            backupMetadataBuilder.addEncryptionKeys(table, backupEncryptionKeys);
        }

        void addKeyspace(KeyspaceMetadata keyspace) throws IOException
        {
            // The previous keyspace's artifacts must be flushed before the pending state below is
            // replaced.
            addKeyspaceArtifactsIfNeeded();

            ks = keyspace;
            // Tables keep insertion order, and adding the same table twice has no effect.
            tableSet = new LinkedHashSet<>();
            sstableArtifacts = new ArrayList<>();

            backupMetadataBuilder.addKeyspace(keyspace.name);
        }

        private void addKeyspaceArtifactsIfNeeded() throws IOException
        {
            if (ks != null)
            {
                // The schema is built from the tables collected so far for ks, and its artifact is
                // put before that keyspace's sstable components.
                BackupArtifact schemaArtifact = writeToDisk(buildBackedUpKeyspaceMetadata());
                artifactsPerKeyspace.put(ks.name, schemaArtifact);
                artifactsPerKeyspace.putAll(ks.name, sstableArtifacts);
            }
        }

        private long getSafeFileSize(File file)
        {
            try
            {
                return Files.size(file.toPath());
            }
            catch (IOException e)
            {
                // Rethrown unchecked so this can be used from a stream
                throw Throwables.propagate(e);
            }
        }

        private Map<Descriptor, Set<Component>> orderSSTablesByGeneration(Map<Descriptor, Set<Component>> sstables)
        {
            TreeMap<Descriptor, Set<Component>> orderedSStables = new TreeMap<>(COMPARATOR);
            orderedSStables.putAll(sstables);
            return orderedSStables;
        }

        /**
         * Creates the final {@link BackupArtifacts} object returning information on
         * the created backup.
         * <p>
         * The schema of the last keyspace and the backup metadata are written
         * to disk as part of this call.
         *
         * @return the created {@link BackupArtifacts} detailing what to backup and where.
         */
        public BackupArtifacts build() throws IOException
        {
            // The last keyspace has no following addKeyspace call to flush it. If no sstables were
            // ever added, ks is null and nothing is flushed.
            addKeyspaceArtifactsIfNeeded();

            BackupMetadata backupMetadata = backupMetadataBuilder.build();
            // The manifest is written only after all keyspaces have been flushed, so it covers
            // every table and sstable added.
            BackupArtifact metadataArtifact = writeToDisk(backupMetadata);

            return new BackupArtifacts(backupMetadata, metadataArtifact, artifactsPerKeyspace);
        }

        public BackedUpKeyspaceMetadata buildBackedUpKeyspaceMetadata()
        {
            Tables.Builder tables = Tables.builder();
            Views.Builder views = Views.builder();
            for (TableMetadata tableMetadata : tableSet)
            {
                Set<ViewTableMetadata> tableViews = ks.views.forBaseTable(tableMetadata.id);
                if (tableMetadata.isEncrypted())
                {
                    Set<ViewTableMetadata> viewsWithLazyCompressor = new HashSet<>(tableViews.size());
                    // For an encrypted table, the table and each of its views switch to a lazy
                    // compressor. Each view is first rebuilt against the updated base table.
                    tableMetadata = tableMetadata.withLazyCompressor();
                    for (ViewTableMetadata viewTableMetadata : tableViews)
                    {
                        ViewTableMetadata updatedView = viewTableMetadata.unbuild(tableMetadata).build();
                        viewsWithLazyCompressor.add(updatedView.withLazyCompressor());
                    }
                    tableViews = viewsWithLazyCompressor;
                }

                tables.add(tableMetadata);
                views.put(tableViews);
            }

            // All views are dropped and the tables replaced, so the schema holds only the tables
            // added for this keyspace and their views.
            KeyspaceMetadata keyspaceMetadata = ks.withSwapped(Views.none());
            return new BackedUpKeyspaceMetadata(keyspaceMetadata.withSwapped(tables.build())
                                                                .withSwapped(views.build()));
        }

        /**
         * Serializes the keyspace schema to disk (for use for the keyspace backup)
         * and returns the corresponding backup artifact.
         *
         * @param keyspaceMetadata the keyspace schema to serialize.
         * @return the schema backup artifact for {@code keyspaceMetadata}.
         */
        private BackupArtifact writeToDisk(BackedUpKeyspaceMetadata keyspaceMetadata) throws IOException
        {
            String keyspaceName = keyspaceMetadata.getName();
            Path schemaPath = directories.getLocalSchemaPath(keyspaceName);
            // The parent directory is created on first use.
            if (!Files.exists(schemaPath.getParent()))
                FileUtils.createDirectory(schemaPath.getParent().toFile());

            keyspaceMetadata.writeTo(schemaPath);
            return new BackupArtifact(directories.getSchemaPath(keyspaceName), schemaPath);
        }

        /**
         * Serializes the backup metadata to disk and returns the corresponding
         * backup artifact.
         *
         * @param backupMetadata the backup metadata to serialize.
         * @return the metadata backup artifact for {@code backupMetadata}.
         */
        private BackupArtifact writeToDisk(BackupMetadata backupMetadata) throws IOException
        {
            Path manifestPath = directories.getLocalManifestPath();
            // The parent directory is created on first use.
            if (!Files.exists(manifestPath.getParent()))
                FileUtils.createDirectory(manifestPath.getParent().toFile());

            backupMetadata.writeTo(manifestPath);
            return new BackupArtifact(directories.getManifestPath(), manifestPath);
        }
    }
}
