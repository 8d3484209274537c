/*
 * Describes a cleaning request with an optional configuration name and an optional store name,
 * where an empty Optional marks a name that was not given. The constructor is private, so
 * instances come only from cleanAll or the Builder. The serializer writes each name as a presence
 * flag followed, only if the flag is true, by the UTF string. It reads them back through the
 * Builder in the same order, so null and empty Optional are the same case.
 */
package com.datastax.bdp.db.backups.net;

import java.io.IOException;
import java.util.Objects;
import java.util.Optional;

import org.apache.cassandra.db.TypeSizes;
import org.apache.cassandra.io.util.DataInputPlus;
import org.apache.cassandra.io.util.DataOutputPlus;
import org.apache.cassandra.utils.Serializer;
import org.apache.cassandra.utils.versioning.VersionDependent;
import org.apache.cassandra.utils.versioning.Versioned;

public final class CleanBackupsMessage
{
    public static final Versioned<BackupVerbs.BackupVersion, Serializer<CleanBackupsMessage>> serializers =
    BackupVerbs.BackupVersion.versioned(CleanBackupsRequestSerializer::new);

    /**
     * Never null: a null argument is stored as an empty Optional.
     */
    private final Optional<String> configName;
    private final Optional<String> storeName;

    private CleanBackupsMessage(String configName, String storeName)
    {
        this.configName = Optional.ofNullable(configName);
        this.storeName = Optional.ofNullable(storeName);
    }

    public Optional<String> getConfigName()
    {
        return configName;
    }

    public Optional<String> getStoreName()
    {
        return storeName;
    }

    /**
     * Both names are left absent.
     */
    public static CleanBackupsMessage cleanAll()
    {
        return new CleanBackupsMessage(null, null);
    }

    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * Compares the two Optionals, so two messages are equal when both names match or are both
     * absent.
     */
    public boolean equals(Object other)
    {
        if (this == other)
            return true;
        if (!(other instanceof CleanBackupsMessage))
            return false;
        CleanBackupsMessage that = (CleanBackupsMessage) other;
        return Objects.equals(this.configName, that.configName) &&
               Objects.equals(this.storeName, that.storeName);
    }

    public int hashCode()
    {
        return Objects.hash(configName, storeName);
    }

    /**
     * Fields start as null and stay null unless set. Passing null to a setter clears that name
     * again. Each build call makes a new message from the current values.
     */
    public static final class Builder
    {
        private String configName;
        private String storeName;

        public Builder withConfigName(String configName)
        {
            this.configName = configName;
            return this;
        }

        public Builder withStoreName(String storeName)
        {
            this.storeName = storeName;
            return this;
        }

        public CleanBackupsMessage build()
        {
            return new CleanBackupsMessage(configName, storeName);
        }
    }

    public static class CleanBackupsRequestSerializer extends VersionDependent<BackupVerbs.BackupVersion> implements Serializer<CleanBackupsMessage>
    {
        protected CleanBackupsRequestSerializer(BackupVerbs.BackupVersion version)
        {
            super(version);
        }

        public void serialize(CleanBackupsMessage request, DataOutputPlus out) throws IOException
        {
            // The flag and value order (configName, then storeName) must match deserialize, since
            // nothing on the wire labels the fields.
            out.writeBoolean(request.configName.isPresent());
            if (request.configName.isPresent())
                out.writeUTF(request.configName.get());

            out.writeBoolean(request.storeName.isPresent());
            if (request.storeName.isPresent())
                out.writeUTF(request.storeName.get());
        }

        public CleanBackupsMessage deserialize(DataInputPlus in) throws IOException
        {
            // An absent flag leaves the Builder field null, which the constructor turns back into
            // an empty Optional.
            Builder requestBuilder = CleanBackupsMessage.builder();
            boolean isConfigNamePresent = in.readBoolean();
            if (isConfigNamePresent)
            {
                requestBuilder.withConfigName(in.readUTF());
            }
            boolean isStoreNamePresent = in.readBoolean();
            if (isStoreNamePresent)
            {
                requestBuilder.withStoreName(in.readUTF());
            }
            return requestBuilder.build();
        }

        public long serializedSize(CleanBackupsMessage request)
        {
            // Both flags are always counted and each string only when present. For example,
            // configName "c" with no store name gives 1 + (2 + 1) + 1 = 5 bytes, matching the
            // flag, writeUTF and flag bytes written by serialize.
            long size = TypeSizes.sizeof(request.configName.isPresent()) +
                        TypeSizes.sizeof(request.storeName.isPresent());

            if (request.configName.isPresent())
            {
                size += TypeSizes.sizeof(request.configName.get());
            }
            if (request.storeName.isPresent())
            {
                size += TypeSizes.sizeof(request.storeName.get());
            }
            return size;
        }
    }
}
