/*
 * Holds the backed-up encryption keys of one sstable, restores them on request, and converts them
 * to and from a JSON object with a "keys" array. The keys are copied into a TreeSet, so restoring,
 * writing and equality all follow the keys' natural ordering, and keys that compare equal are kept
 * once. Reading uses JsonExternalizable helpers from a stream, a blob store path or a parsed node,
 * and each array entry becomes one EncryptionKeyBackup through its builder. writeTo emits one
 * object per key, and its fields mirror those that readEncryptionKeyFrom checks for.
 */
package com.datastax.bdp.db.backups.metadata;

import com.datastax.bdp.cassandra.crypto.EncryptionKeyBackup;
import com.datastax.bdp.db.backups.destinations.BlobStore;
import com.datastax.bdp.db.backups.destinations.BlobStorePath;
import com.datastax.bdp.db.backups.utils.JsonExternalizable;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import org.apache.cassandra.utils.UnmodifiableArrayList;

/**
 * All encryption keys associated to a sstable and their associated metadata necessary to decrypt transparently data
 * files of a sstable.
 */
public final class BackedUpSSTableEncryptionKeys extends JsonExternalizable
{
    private static final String ENCRYPTION_KEYS_FIELD = "keys";
    private static final String KEY_PROVIDER_CLASS_NAME_FIELD = "key_provider_class_name";
    private static final String CIPHER_FIELD = "cipher";
    private static final String KEY_STRENGTH_FIELD = "key_strength";
    private static final String KEY_FIELD = "key";
    private static final String METADATA_FIELD = "metadata";
    private static final String KEY_TYPE_FIELD = "key_type";
    private static final String IS_GLOBAL_FIELD = "is_global";

    /**
     * readFrom(JsonNode) returns this shared instance when there is no node or no keys field, so
     * callers can get it back from parsing.
     */
    public static final BackedUpSSTableEncryptionKeys EMPTY = new BackedUpSSTableEncryptionKeys(UnmodifiableArrayList.emptyList());

    private final Set<EncryptionKeyBackup> keys;

    public BackedUpSSTableEncryptionKeys(Collection<EncryptionKeyBackup> keys)
    {
        // A TreeSet with natural ordering sorts the keys and drops any that compare equal to one
        // already added; a null element makes the add throw NullPointerException.
        this.keys = new TreeSet<>(keys);
    }

    public void restoreKeys()
    {
        // Keys are restored in sorted order; an exception from one key ends the loop, and the keys
        // after it are not restored.
        for (EncryptionKeyBackup key : keys)
        {
            key.restore();
        }
    }

    public boolean hasLocalEncryptionKeys()
    {
        // True as soon as one key is not global; an empty set, such as EMPTY, gives false.
        return keys.stream().anyMatch(s -> !s.isGlobal());
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BackedUpSSTableEncryptionKeys that = (BackedUpSSTableEncryptionKeys) o;
        // Comparing the sets makes two instances equal when built from the same keys in any order
        // or with repeats.
        return Objects.equals(keys, that.keys);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(keys);
    }

    public static BackedUpSSTableEncryptionKeys readFrom(InputStream in)
    {
        return readFrom(in, BackedUpSSTableEncryptionKeys::readFrom);
    }

    public static Optional<BackedUpSSTableEncryptionKeys> readFrom(BlobStorePath path, BlobStore blobStore)
    {
        try
        {
            return readFrom(path, blobStore, BackedUpSSTableEncryptionKeys::readFrom);
        }
        catch (IOException e)
        {
            // The checked IOException from reading the blob store is rethrown unchecked, so
            // callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    public static BackedUpSSTableEncryptionKeys readFrom(JsonNode node)
    {
        // A missing node or keys field is treated as having no keys rather than as an error.
        if (node == null || !node.has(ENCRYPTION_KEYS_FIELD))
            return EMPTY;

        return new BackedUpSSTableEncryptionKeys(readIterableFrom(node, ENCRYPTION_KEYS_FIELD, BackedUpSSTableEncryptionKeys::readEncryptionKeyFrom));
    }


    private static EncryptionKeyBackup readEncryptionKeyFrom(JsonNode jsonNode)
    {
        // The key field is not required here; it is read only if present.
        checkRequiredFields(jsonNode,
                            KEY_PROVIDER_CLASS_NAME_FIELD, CIPHER_FIELD, KEY_STRENGTH_FIELD, KEY_TYPE_FIELD, IS_GLOBAL_FIELD, METADATA_FIELD);
        EncryptionKeyBackup.Builder encryptionKeyBackup =
            EncryptionKeyBackup.builder(jsonNode.get(KEY_PROVIDER_CLASS_NAME_FIELD).asText())
                               .withCipher(jsonNode.get(CIPHER_FIELD).asText())
                               .withStrength(jsonNode.get(KEY_STRENGTH_FIELD).asInt())
                               .withKeyType(jsonNode.get(KEY_TYPE_FIELD).asText())
                               .isGlobal(jsonNode.get(IS_GLOBAL_FIELD).asBoolean());

        // The key value itself is optional, matching writeEncryptionKey, which leaves it out when
        // null.
        if (jsonNode.has(KEY_FIELD))
            encryptionKeyBackup.withKey(jsonNode.get(KEY_FIELD).asText());

        // Metadata is required and read as an object; each field name becomes a property, with its
        // value taken as text.
        JsonNode metadataNode = jsonNode.get(METADATA_FIELD);
        for (Iterator<String> it = metadataNode.fieldNames(); it.hasNext();)
        {
            String key = it.next();
            encryptionKeyBackup.withMetadataProperty(key, metadataNode.get(key).asText());
        }
        return encryptionKeyBackup.build();
    }

    @Override
    protected void writeTo(JsonGenerator gen) throws IOException
    {
        gen.writeStartObject();

        // The array entries follow the set's sorted order, so equal sets produce the same output.
        writeIterableAsArray(gen, ENCRYPTION_KEYS_FIELD, keys, this::writeEncryptionKey);

        gen.writeEndObject();
    }

    private void writeEncryptionKey(JsonGenerator jsonGenerator, EncryptionKeyBackup encryptionKey) throws IOException
    {
        jsonGenerator.writeStartObject();
        jsonGenerator.writeStringField(KEY_PROVIDER_CLASS_NAME_FIELD, encryptionKey.keyRestorerClassName);
        jsonGenerator.writeStringField(CIPHER_FIELD, encryptionKey.cipher);
        // Strength is written as a number because readEncryptionKeyFrom reads it back with asInt.
        jsonGenerator.writeNumberField(KEY_STRENGTH_FIELD, encryptionKey.strength);
        // An absent key is left out, as readEncryptionKeyFrom reads the key only if present.
        if (encryptionKey.key != null)
            jsonGenerator.writeStringField(KEY_FIELD, encryptionKey.key);
        // The key type is stored as its toString form and passed back to the builder as that same
        // text on read.
        jsonGenerator.writeStringField(KEY_TYPE_FIELD, encryptionKey.keyType.toString());
        jsonGenerator.writeBooleanField(IS_GLOBAL_FIELD, encryptionKey.isGlobal);
        // The metadata object is written even when empty, because readEncryptionKeyFrom requires
        // the field.
        jsonGenerator.writeFieldName(METADATA_FIELD);
        jsonGenerator.writeStartObject();
        for (Map.Entry<String, String> metadataEntry: encryptionKey.metadata.entrySet())
        {
            jsonGenerator.writeStringField(metadataEntry.getKey(), metadataEntry.getValue());
        }
        jsonGenerator.writeEndObject();
        jsonGenerator.writeEndObject();
    }
}
