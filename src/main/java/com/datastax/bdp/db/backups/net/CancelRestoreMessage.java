/*
 * Carries the UUID of a restore to cancel, sent with CANCEL_RESTORE, and writes it as two fixed
 * 8-byte longs, so every message is 16 bytes on the wire.
 */
package com.datastax.bdp.db.backups.net;

import com.google.common.base.MoreObjects;

import java.io.IOException;
import java.util.Objects;
import java.util.UUID;

import org.apache.cassandra.db.TypeSizes;
import org.apache.cassandra.io.util.DataInputPlus;
import org.apache.cassandra.io.util.DataOutputPlus;
import org.apache.cassandra.utils.Serializer;
import org.apache.cassandra.utils.versioning.VersionDependent;
import org.apache.cassandra.utils.versioning.Versioned;

public class CancelRestoreMessage
{
    public static final Versioned<BackupVerbs.BackupVersion, Serializer<CancelRestoreMessage>> serializers =
    BackupVerbs.BackupVersion.versioned(CancelRestoreMessageSerializer::new);

    private final UUID restoreId;

    public CancelRestoreMessage(UUID restoreId)
    {
        // Null is rejected so that the serializer can always call the UUID's bit accessors.
        this.restoreId = Objects.requireNonNull(restoreId);
    }

    public UUID getRestoreId()
    {
        return restoreId;
    }

    public String toString()
    {
        return MoreObjects.toStringHelper(this).add("restoreId", restoreId).toString();
    }

    public static class CancelRestoreMessageSerializer extends VersionDependent<BackupVerbs.BackupVersion> implements Serializer<CancelRestoreMessage>
    {
        protected CancelRestoreMessageSerializer(BackupVerbs.BackupVersion version)
        {
            super(version);
        }

        public void serialize(CancelRestoreMessage msg, DataOutputPlus out) throws IOException
        {
            // The most significant half goes first and deserialize reads in the same order;
            // swapping either side would yield a different UUID, not an error.
            out.writeLong(msg.restoreId.getMostSignificantBits());
            out.writeLong(msg.restoreId.getLeastSignificantBits());
        }

        public CancelRestoreMessage deserialize(DataInputPlus in) throws IOException
        {
            long msf = in.readLong();
            long lsf = in.readLong();
            // The id is rebuilt from its two halves as is; its UUID version is not checked.
            UUID id = new UUID(msf, lsf);
            return new CancelRestoreMessage(id);
        }

        public long serializedSize(CancelRestoreMessage msg)
        {
            // Two longs of 8 bytes each, so the size is always 16 bytes whatever the id.
            return TypeSizes.sizeof(msg.restoreId.getMostSignificantBits()) + TypeSizes.sizeof(msg.restoreId.getLeastSignificantBits());
        }
    }
}
