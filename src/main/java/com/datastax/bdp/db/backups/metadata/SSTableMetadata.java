/*
 * Describes one sstable inside a backup manifest and converts it to and from JSON. The Builder
 * takes the sstable's file name from its Descriptor. It then takes the first and last partition
 * keys as hex, the size and one store path per component, and build() passes its component map on
 * without copying. readFrom rebuilds the same values from JSON. Both sides keep components in a
 * TreeMap, so they are always ordered by component name.
 */
package com.datastax.bdp.db.backups.metadata;

import com.datastax.bdp.db.backups.destinations.BlobStorePath;
import com.datastax.bdp.db.backups.utils.JsonExternalizable;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import org.apache.cassandra.db.DecoratedKey;
import org.apache.cassandra.io.sstable.Component;
import org.apache.cassandra.io.sstable.Descriptor;
import org.apache.cassandra.utils.ByteBufferUtil;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * One backed up sstable: its name, first and last partition keys (hex), size in bytes, and the
 * store path of each of its components.
 */
public final class SSTableMetadata extends JsonExternalizable
{
    /**
     * Field names used by both writeTo and readFrom; changing one changes the stored format.
     */
    private static final String NAME_FIELD = "name";
    private static final String FIRST_KEY_FIELD = "first_key";
    private static final String LAST_KEY_FIELD = "last_key";
    private static final String SIZE_FIELD = "size_in_bytes";
    private static final String COMPONENTS_FIELD = "components";

    private final String name;
    private final String firstKey;
    private final String lastKey;
    /**
     * Written as a JSON number and read back with asLong.
     */
    private final long sizeInBytes;
    /**
     * A TreeMap, so writeTo lists the components sorted by name whatever order they were added in.
     */
    private final Map<String, BlobStorePath> componentPaths;

    /**
     * Holds the given map itself, so a build() from the Builder shares the Builder's map.
     */
    private SSTableMetadata(String name, String firstKey, String lastKey, long sizeInBytes, Map<String, BlobStorePath> componentPaths)
    {
        this.name = name;
        this.firstKey = firstKey;
        this.lastKey = lastKey;
        this.sizeInBytes = sizeInBytes;
        this.componentPaths = componentPaths;
    }

    public String getName()
    {
        return name;
    }

    /** The store path of each component, by component name. */
    public Map<String, BlobStorePath> getComponentPaths()
    {
        return componentPaths;
    }

    @Override
    protected void writeTo(JsonGenerator gen) throws IOException
    {
        gen.writeStartObject();
        gen.writeStringField(NAME_FIELD, name);
        gen.writeStringField(FIRST_KEY_FIELD, firstKey);
        gen.writeStringField(LAST_KEY_FIELD, lastKey);
        gen.writeNumberField(SIZE_FIELD, sizeInBytes);
        gen.writeObjectFieldStart(COMPONENTS_FIELD);
        for (Map.Entry<String, BlobStorePath> component : componentPaths.entrySet())
            gen.writeStringField(component.getKey(), component.getValue().toString());
        gen.writeEndObject();
        gen.writeEndObject();
    }

    public static SSTableMetadata readFrom(JsonNode node)
    {
        // All five fields are required; a missing one is refused before any value is read.
        checkRequiredFields(node, NAME_FIELD, FIRST_KEY_FIELD, LAST_KEY_FIELD, SIZE_FIELD, COMPONENTS_FIELD);
        Map<String, BlobStorePath> components = new TreeMap<>();
        JsonNode componentsNode = node.get(COMPONENTS_FIELD);
        for (Iterator<String> names = componentsNode.fieldNames(); names.hasNext(); )
        {
            String component = names.next();
            components.put(component, BlobStorePath.fromString(componentsNode.get(component).asText()));
        }
        // asLong on a non-numeric size node gives 0 rather than an error, as Jackson's
        // JsonNode.asLong does.
        return new SSTableMetadata(node.get(NAME_FIELD).asText(),
                                   node.get(FIRST_KEY_FIELD).asText(),
                                   node.get(LAST_KEY_FIELD).asText(),
                                   node.get(SIZE_FIELD).asLong(),
                                   components);
    }

    public static Builder builder(Descriptor descriptor)
    {
        // The name is the last path element of the descriptor's string form, so the directory part
        // is dropped.
        return new Builder(new File(descriptor.toString()).getName());
    }

    public static final class Builder
    {
        private final String name;
        /**
         * Both keys stay null until withFirstKey or withLastKey is called.
         */
        private String firstKey;
        private String lastKey;
        private long sizeInBytes;
        private final Map<String, BlobStorePath> componentPaths = new TreeMap<>();

        private Builder(String name)
        {
            this.name = name;
        }

        public Builder withFirstKey(DecoratedKey key)
        {
            // A null key becomes the empty string. Otherwise each key byte becomes two hex digits,
            // so a 3-byte key gives a 6-character string.
            firstKey = key == null ? "" : ByteBufferUtil.bytesToHex(key.getKey());
            return this;
        }

        public Builder withLastKey(DecoratedKey key)
        {
            // Same rule as withFirstKey: null gives the empty string, otherwise two hex digits per
            // byte.
            lastKey = key == null ? "" : ByteBufferUtil.bytesToHex(key.getKey());
            return this;
        }

        public Builder withSizeInBytes(long size)
        {
            sizeInBytes = size;
            return this;
        }

        public Builder addComponent(Component component, BlobStorePath path)
        {
            // Keyed by the component's name; adding the same component twice keeps the later path.
            componentPaths.put(component.name, path);
            return this;
        }

        public SSTableMetadata build()
        {
            return new SSTableMetadata(name, firstKey, lastKey, sizeInBytes, componentPaths);
        }
    }
}
