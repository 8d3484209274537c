/*
 * Carries everything a node needs for one restore: a time-based restore id, the backup's info, the
 * store metadata, the target keyspace name, the schema elements and a keyspace hash UUID.
 * createRestoreRequest is the public way to build one. The serializer writes the six fields in a
 * fixed order with no tags or lengths between them. It delegates backup info, store metadata and
 * schema elements to their own per-version serializers and writes the UUIDs and keyspace name
 * itself. deserialize reads the fields back in that same order, and serializedSize sums the same
 * six parts.
 */
package com.datastax.bdp.db.backups.net;

import com.datastax.bdp.db.backups.BackupInfo;
import com.datastax.bdp.db.backups.SchemaElements;
import com.datastax.bdp.db.backups.destinations.BackupDestinationMetadata;
import com.google.common.base.MoreObjects;

import java.io.IOException;
import java.util.Objects;
import java.util.UUID;

import org.apache.cassandra.db.TypeSizes;
import org.apache.cassandra.io.util.DataInputPlus;
import org.apache.cassandra.io.util.DataOutputPlus;
import org.apache.cassandra.utils.Serializer;
import org.apache.cassandra.utils.UUIDSerializer;
import org.apache.cassandra.utils.versioning.VersionDependent;
import org.apache.cassandra.utils.versioning.Versioned;

public class RestoreBackupMessage
{
    public static final Versioned<BackupVerbs.BackupVersion, Serializer<RestoreBackupMessage>> serializers =
    BackupVerbs.BackupVersion.versioned(RestoreBackupMessageSerializer::new);

    /**
     * Must be a version-1 (time-based) UUID, which only the constructor's assert checks.
     */
    private final UUID id;

    private final BackupInfo backupInfo;

    private final SchemaElements schemaElements;

    private final BackupDestinationMetadata backupStoreMetadata;

    private final String targetKeyspace;

    private final UUID keyspaceHash;

    private RestoreBackupMessage(UUID id,
                                 BackupInfo backupInfo,
                                 BackupDestinationMetadata backupStoreMetadata,
                                 String targetKeyspace,
                                 SchemaElements schemaElements,
                                 UUID keyspaceHash)
    {
        // The assert runs only when JVM assertions are enabled; without them any non-null UUID is
        // accepted. A null id throws NullPointerException from version() either way. Because
        // deserialize also goes through this constructor, received messages face the same check.
        assert id.version() == 1 : "RestoreBackupMessage id must be a timestamp uuid";
        this.id = id;
        this.backupInfo = backupInfo;
        this.backupStoreMetadata = backupStoreMetadata;
        this.targetKeyspace = targetKeyspace;
        this.schemaElements = schemaElements;
        this.keyspaceHash = keyspaceHash;
    }

    /**
     * Forwards its arguments unchanged in the constructor's order; apart from the id assert, no
     * argument is checked for null.
     */
    public static RestoreBackupMessage createRestoreRequest(UUID restoreId,
                                                            BackupInfo backupInfo,
                                                            BackupDestinationMetadata backupStoreMetadata,
                                                            String targetKeyspace,
                                                            SchemaElements schemaElements,
                                                            UUID keyspaceHash)
    {
        return new RestoreBackupMessage(restoreId,
                                        backupInfo,
                                        backupStoreMetadata,
                                        targetKeyspace,
                                        schemaElements,
                                        keyspaceHash);
    }

    public UUID getId()
    {
        return id;
    }

    /**
     * Taken from backupInfo rather than stored, so it needs a non-null backupInfo.
     */
    public String getBackupId()
    {
        return backupInfo.getId();
    }

    public BackupInfo getBackupInfo()
    {
        return backupInfo;
    }

    public BackupDestinationMetadata getBackupStoreMetadata()
    {
        return backupStoreMetadata;
    }

    public String getTargetKeyspace()
    {
        return targetKeyspace;
    }

    public SchemaElements getSchemaElements()
    {
        return schemaElements;
    }

    public UUID getKeyspaceHash()
    {
        return keyspaceHash;
    }

    /**
     * Requires the exact same class and compares all six fields, including the restore id.
     */
    public boolean equals(final Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        RestoreBackupMessage that = (RestoreBackupMessage) o;
        return Objects.equals(this.id, that.id) &&
               Objects.equals(this.backupInfo, that.backupInfo) &&
               Objects.equals(this.backupStoreMetadata, that.backupStoreMetadata) &&
               Objects.equals(this.targetKeyspace, that.targetKeyspace) &&
               Objects.equals(this.schemaElements, that.schemaElements) &&
               Objects.equals(this.keyspaceHash, that.keyspaceHash);
    }

    public int hashCode()
    {
        return Objects.hash(id, backupInfo, backupStoreMetadata, targetKeyspace, schemaElements, keyspaceHash);
    }

    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                          .add("id", id)
                          .add("backupInfo", backupInfo)
                          .add("backupStoreMetadata", backupStoreMetadata)
                          .add("targetKeyspace", targetKeyspace)
                          .add("schemaElements", schemaElements)
                          .add("keyspaceHash", keyspaceHash)
                          .toString();
    }

    public static class RestoreBackupMessageSerializer extends VersionDependent<BackupVerbs.BackupVersion> implements Serializer<RestoreBackupMessage>
    {
        /**
         * Resolved once for this serializer's version, so every message it handles writes its
         * nested parts in the formats of that same version.
         */
        private final Serializer<BackupInfo> backupInfoSerializer;
        private final Serializer<BackupDestinationMetadata> storeMetadataSerializer;
        private final Serializer<SchemaElements> schemaElementsSerializer;

        protected RestoreBackupMessageSerializer(BackupVerbs.BackupVersion version)
        {
            super(version);
            backupInfoSerializer = BackupInfo.serializers.get(version);
            storeMetadataSerializer = BackupDestinationMetadata.serializers.get(version);
            schemaElementsSerializer = SchemaElements.serializers.get(version);
        }

        public void serialize(RestoreBackupMessage msg, DataOutputPlus out) throws IOException
        {
            // The order is id, backup info, store metadata, target keyspace, schema elements,
            // keyspace hash. deserialize and serializedSize follow the same order, and changing
            // one without the others would misread every later field.
            serializedID(msg, out);
            backupInfoSerializer.serialize(msg.backupInfo, out);
            storeMetadataSerializer.serialize(msg.backupStoreMetadata, out);
            serializedTargetKeyspace(msg, out);
            schemaElementsSerializer.serialize(msg.schemaElements, out);
            serializedKeyspaceHash(msg, out);
        }

        private void serializedID(RestoreBackupMessage msg, DataOutputPlus out) throws IOException
        {
            UUIDSerializer.serializer.serialize(msg.id, out);
        }

        private void serializedTargetKeyspace(RestoreBackupMessage msg, DataOutputPlus out) throws IOException
        {
            // Written with writeUTF, so the keyspace name must be non-null and encode to at most
            // 65535 bytes.
            out.writeUTF(msg.targetKeyspace);
        }

        private void serializedKeyspaceHash(RestoreBackupMessage msg, DataOutputPlus out) throws IOException
        {
            UUIDSerializer.serializer.serialize(msg.keyspaceHash, out);
        }

        /**
         * Each step consumes exactly the bytes its counterpart in serialize wrote, so a nested
         * serializer that reads too much or too little shifts every field after it.
         */
        public RestoreBackupMessage deserialize(DataInputPlus in) throws IOException
        {
            UUID id = deserializeID(in);

            BackupInfo backupInfo = backupInfoSerializer.deserialize(in);

            BackupDestinationMetadata backupStoreMetadata = storeMetadataSerializer.deserialize(in);

            String targetKeyspace = deserializeTargetKeyspace(in);

            SchemaElements elements = schemaElementsSerializer.deserialize(in);

            UUID keyspaceHash = deserializeKeyspaceHash(in);
            // Going through the private constructor re-applies the time-based id assert to
            // received messages.
            return new RestoreBackupMessage(id,
                                            backupInfo,
                                            backupStoreMetadata,
                                            targetKeyspace,
                                            elements,
                                            keyspaceHash);
        }

        private UUID deserializeID(DataInputPlus in) throws IOException
        {
            return UUIDSerializer.serializer.deserialize(in);
        }

        private String deserializeTargetKeyspace(DataInputPlus in) throws IOException
        {
            return in.readUTF();
        }

        private UUID deserializeKeyspaceHash(DataInputPlus in) throws IOException
        {
            return UUIDSerializer.serializer.deserialize(in);
        }

        public long serializedSize(RestoreBackupMessage msg)
        {
            // Must equal the number of bytes serialize writes, part by part in the same order.
            return idSerializedSize(msg) +
                   backupInfoSerializer.serializedSize(msg.backupInfo) +
                   storeMetadataSerializer.serializedSize(msg.backupStoreMetadata) +
                   targetKeyspaceSerializedSize(msg) +
                   schemaElementsSerializer.serializedSize(msg.schemaElements) +
                   keyspaceHashSerializedSize(msg);
        }

        private long idSerializedSize(RestoreBackupMessage msg)
        {
            return UUIDSerializer.serializer.serializedSize(msg.id);
        }

        private long keyspaceHashSerializedSize(RestoreBackupMessage msg)
        {
            return UUIDSerializer.serializer.serializedSize(msg.keyspaceHash);
        }

        private long targetKeyspaceSerializedSize(RestoreBackupMessage msg)
        {
            // Matches writeUTF's 2-byte length plus the encoded bytes; for example "ks1" counts as
            // 5 bytes.
            return TypeSizes.sizeof(msg.targetKeyspace);
        }
    }
}
