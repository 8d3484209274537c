/*
 * Describes a named backup destination: a BlobStore implementation class and an immutable map of
 * string settings. The class name is resolved and checked against BlobStore when the object is
 * built. Typed getters read the transfer rate limit and the retention settings out of the map, and
 * treat zero as "not set". Equality, hashing and the versioned wire format all use the name, the
 * class name and the settings. Deserializing goes back through the public constructor, so the
 * class is resolved again on the reading side.
 */
package com.datastax.bdp.db.backups.destinations;

import com.datastax.bdp.db.backups.cleaning.RetentionPolicy;
import com.datastax.bdp.db.backups.net.BackupVerbs;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.cassandra.cql3.Duration;
import org.apache.cassandra.db.TypeSizes;
import org.apache.cassandra.exceptions.ConfigurationException;
import org.apache.cassandra.io.util.DataInputPlus;
import org.apache.cassandra.io.util.DataOutputPlus;
import org.apache.cassandra.utils.FBUtilities;
import org.apache.cassandra.utils.Serializer;
import org.apache.cassandra.utils.versioning.VersionDependent;
import org.apache.cassandra.utils.versioning.Versioned;

public final class BackupDestinationMetadata
{
    /**
     * One serializer per backup protocol version, each built by the
     * BackupDestinationMetadataSerializer constructor.
     */
    public static final Versioned<BackupVerbs.BackupVersion, Serializer<BackupDestinationMetadata>> serializers = BackupVerbs.BackupVersion.versioned(BackupDestinationMetadataSerializer::new);

    public final static String TRANSFER_RATE_LIMIT_MBS_KEY = "transfer_rate_limit_mbs";
    public final static String RETENTION_TIME_KEY = "retention_time";
    public final static String RETENTION_NUMBER_KEY = "retention_number";

    static final Setting<Integer> TRANSFER_RATE_LIMIT_MBS = Setting.integer(TRANSFER_RATE_LIMIT_MBS_KEY, 0, 0);
    static final Setting<Duration> RETENTION_TIME = Setting.nonNegativeDuration(RETENTION_TIME_KEY, Duration.zero());
    static final Setting<Integer> RETENTION_NUMBER = Setting.integer(RETENTION_NUMBER_KEY, 0, 0);

    private final String name;
    private final Map<String, String> settings;
    private final Class<? extends BlobStore> blobStoreClass;

    public BackupDestinationMetadata(String name, String className, Map<String, String> settings)
    {
        // A null name throws NullPointerException, and a bad class name throws before any field is
        // set.
        this(Objects.requireNonNull(name), toBlobClass(className), settings);
    }

    private static Class<? extends BlobStore> toBlobClass(String className)
    {
        // A short name with no dot is taken as a class in this package, so "MyStore" becomes
        // "com.datastax.bdp.db.backups.destinations.MyStore".
        if (!className.contains("."))
            className = "com.datastax.bdp.db.backups.destinations." + className;

        Class<? extends BlobStore> clazz = FBUtilities.classForName(className, "store");

        // The generic return type of classForName is not checked at run time, so this explicit
        // check is what keeps non-BlobStore classes out.
        if (!BlobStore.class.isAssignableFrom(clazz))
            throw new ConfigurationException(String.format("Specified destination " +
                                                           "class (%s) does not implement the BlobStore interface",
                                                           className));
        return clazz;
    }

    private BackupDestinationMetadata(String name,
                                      Class<? extends BlobStore> blobStoreClass,
                                      Map<String, String> settings)
    {
        this.name = name;
        this.blobStoreClass = blobStoreClass;
        // The copy makes the settings immutable, and Guava's copyOf rejects null keys or values.
        this.settings = ImmutableMap.copyOf(settings);
    }

    /**
     * New values override old ones with the same key, for example {a:1,b:2} merged with {b:3}
     * gives {a:1,b:3}. Keys cannot be removed this way, and the name and class are kept.
     */
    public BackupDestinationMetadata withNewSettings(Map<String, String> newSettings)
    {
        Map<String, String> mergeSettings = new HashMap<>();
        mergeSettings.putAll(this.settings);
        mergeSettings.putAll(newSettings);

        return new BackupDestinationMetadata(this.name, this.blobStoreClass, mergeSettings);
    }

    public String getName()
    {
        return name;
    }

    public Map<String,String> getSettings()
    {
        return settings;
    }

    public Optional<Integer> getTransferRateLimitMbs()
    {
        Integer value = TRANSFER_RATE_LIMIT_MBS.getValue(settings);
        // A limit of 0 means no limit and is reported as empty.
        return value == 0 ? Optional.empty() : Optional.of(value);
    }

    public Optional<Duration> getRetentionTime()
    {
        Duration value = RETENTION_TIME.getValue(settings);
        // A missing or zero retention time both mean no time-based retention.
        return (value == null || value.isZero()) ? Optional.empty() : Optional.of(value);
    }

    public Optional<Integer> getRetentionNumber()
    {
        Integer value = RETENTION_NUMBER.getValue(settings);
        // A missing or zero count both mean no count-based retention.
        return (value == null || value == 0) ? Optional.empty() : Optional.of(value);
    }

    public Optional<RetentionPolicy> getRetentionPolicy()
    {
        return RetentionPolicy.getRetentionPolicy(this);
    }

    public String getBlobStoreClassName()
    {
        return blobStoreClass.getName();
    }

    Class<? extends BlobStore> getBlobStoreClass()
    {
        return blobStoreClass;
    }

    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BackupDestinationMetadata that = (BackupDestinationMetadata) o;
        // The store class is compared by name rather than by Class object, and hashCode uses the
        // same three values.
        return Objects.equals(name, that.name) &&
               Objects.equals(getBlobStoreClassName(), that.getBlobStoreClassName()) &&
               Objects.equals(settings, that.settings);
    }

    public int hashCode()
    {
        return Objects.hash(name, getBlobStoreClassName(), settings);
    }

    public String toString()
    {
        // Settings are hidden because they can hold credentials such as an SAS token.
        return MoreObjects.toStringHelper(this)
                          .add("name", name)
                          .add("class", getBlobStoreClassName())
                          .add("settings", "<redacted>")
                          .toString();
    }

    public static class BackupDestinationMetadataSerializer extends VersionDependent<BackupVerbs.BackupVersion> implements Serializer<BackupDestinationMetadata>
    {
        public BackupDestinationMetadataSerializer(BackupVerbs.BackupVersion version)
        {
            super(version);
        }

        /**
         * Wire order is name, class name, entry count, then key/value pairs; deserialize reads
         * them back in exactly this order.
         */
        public void serialize(BackupDestinationMetadata storeMetadata, DataOutputPlus out) throws IOException
        {
            out.writeUTF(storeMetadata.getName());
            out.writeUTF(storeMetadata.getBlobStoreClassName());

            Map<String, String> settings = storeMetadata.getSettings();
            // The count precedes the pairs so the reader knows how many to read.
            out.writeInt(settings.size());
            for (Map.Entry<String, String> settingEntry : settings.entrySet())
            {
                out.writeUTF(settingEntry.getKey());
                out.writeUTF(settingEntry.getValue());
            }
        }

        public BackupDestinationMetadata deserialize(DataInputPlus in) throws IOException
        {
            String name = in.readUTF();
            String blobStoreClassName = in.readUTF();

            int settingsSize = in.readInt();
            // Guava's builder rejects duplicate keys when build is called.
            ImmutableMap.Builder<String, String> settings = ImmutableMap.builder();
            for (int i = 0; i < settingsSize; i++)
                settings.put(in.readUTF(), in.readUTF());

            // The public constructor resolves and validates the class name again, so a class that
            // cannot be loaded here fails deserialization.
            return new BackupDestinationMetadata(name, blobStoreClassName, settings.build());
        }

        /**
         * Must mirror serialize field by field: two strings, a 4-byte int count, then each key and
         * value.
         */
        public long serializedSize(BackupDestinationMetadata storeMetadata)
        {
            Map<String, String> settings = storeMetadata.getSettings();
            long size = TypeSizes.sizeof(storeMetadata.getName()) +
                        TypeSizes.sizeof(storeMetadata.getBlobStoreClassName()) +
                        TypeSizes.sizeof(settings.size());

            for (Map.Entry<String, String> settingEntry : settings.entrySet())
                size += TypeSizes.sizeof(settingEntry.getKey()) +
                        TypeSizes.sizeof(settingEntry.getValue());

            return size;
        }
    }

}
