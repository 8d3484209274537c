/*
 * Carries the string id of a backup to cancel, sent with CANCEL_BACKUP, and writes it on the wire
 * as that id alone, in modified UTF-8.
 */
package com.datastax.bdp.db.backups.net;

import com.google.common.base.MoreObjects;

import java.io.IOException;
import java.util.Objects;

import org.apache.cassandra.db.TypeSizes;
import org.apache.cassandra.io.util.DataInputPlus;
import org.apache.cassandra.io.util.DataOutputPlus;
import org.apache.cassandra.utils.Serializer;
import org.apache.cassandra.utils.versioning.VersionDependent;
import org.apache.cassandra.utils.versioning.Versioned;

public class CancelBackupMessage
{
    public static final Versioned<BackupVerbs.BackupVersion, Serializer<CancelBackupMessage>> serializers =
    BackupVerbs.BackupVersion.versioned(CancelBackupMessageSerializer::new);

    private final String backupId;

    public CancelBackupMessage(String backupId)
    {
        // Null is rejected here, on construction and again on deserialization, because the
        // serializer writes the id without any presence flag.
        this.backupId = Objects.requireNonNull(backupId);
    }

    public String getBackupId()
    {
        return backupId;
    }

    public String toString()
    {
        return MoreObjects.toStringHelper(this).add("backupId", backupId).toString();
    }

    public static class CancelBackupMessageSerializer extends VersionDependent<BackupVerbs.BackupVersion> implements Serializer<CancelBackupMessage>
    {
        protected CancelBackupMessageSerializer(BackupVerbs.BackupVersion version)
        {
            super(version);
        }

        public void serialize(CancelBackupMessage msg, DataOutputPlus out) throws IOException
        {
            // writeUTF writes a 2-byte length followed by the modified UTF-8 bytes, so an id whose
            // encoding exceeds 65535 bytes throws.
            out.writeUTF(msg.backupId);
        }

        public CancelBackupMessage deserialize(DataInputPlus in) throws IOException
        {
            String backupId = in.readUTF();
            return new CancelBackupMessage(backupId);
        }

        public long serializedSize(CancelBackupMessage msg)
        {
            // Must equal what writeUTF writes, the 2-byte length plus the encoded bytes; for
            // example "b1" takes 4 bytes.
            return TypeSizes.sizeof(msg.backupId);
        }
    }
}
