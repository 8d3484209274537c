/*
 * Carries the leader's reply to a forwarded schema change. The reply is either a result message
 * paired with a schema migration, or an error, never both. The constructor asserts this
 * exclusivity, and only the withResult and withError factories can call it. The serializers are
 * versioned by SchemaVersion, and each one fixes the migration serializer for its version. On the
 * wire a success flag comes first. It is followed either by the result message, its warnings and
 * the migration, or by the error alone.
 */
package com.datastax.bdp.schema.forwarding;

import com.datastax.bdp.schema.forwarding.util.Serializers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.cassandra.db.TypeSizes;
import org.apache.cassandra.io.util.DataInputPlus;
import org.apache.cassandra.io.util.DataOutputPlus;
import org.apache.cassandra.schema.SchemaMigration;
import org.apache.cassandra.schema.SchemaVerbs;
import org.apache.cassandra.transport.messages.ErrorMessage;
import org.apache.cassandra.transport.messages.ResultMessage;
import org.apache.cassandra.utils.Serializer;
import org.apache.cassandra.utils.versioning.Versioned;

/**
 * The result of a schema change sent by the schema leader to the coordinator
 */
public class SchemaChangeResult
{
    /**
     * Each SchemaVersion gets its own SchemaChangeResultSerializer, built by passing that version
     * to the constructor.
     */
    public static Versioned<SchemaVerbs.SchemaVersion, Serializer<SchemaChangeResult>> serializers = SchemaVerbs.SchemaVersion.versioned(SchemaChangeResultSerializer::new);

    public final ResultMessage result;
    public final SchemaMigration schemaMigration;
    public final ErrorMessage error;
    public final boolean isSuccessful;

    private SchemaChangeResult(ResultMessage result, SchemaMigration schemaMigration, ErrorMessage error)
    {
        // The assertion accepts exactly two shapes: result and migration both set with no error,
        // or only the error set.
        assert result != null && schemaMigration != null && error == null
               || result == null && schemaMigration == null && error != null;

        this.result = result;
        this.schemaMigration = schemaMigration;
        this.error = error;
        // Success is derived from the result being present, and the serializer's flag byte depends
        // on it.
        this.isSuccessful = result != null;
    }

    public static SchemaChangeResult withResult(ResultMessage result, SchemaMigration schemaMigration)
    {
        return new SchemaChangeResult(result, schemaMigration, null);
    }

    public static SchemaChangeResult withError(ErrorMessage error)
    {
        return new SchemaChangeResult(null, null, error);
    }

    public static final class SchemaChangeResultSerializer implements org.apache.cassandra.utils.Serializer<SchemaChangeResult>
    {
        private final org.apache.cassandra.utils.Serializer<SchemaMigration> schemaMigrationSerializer;

        SchemaChangeResultSerializer(SchemaVerbs.SchemaVersion v)
        {
            // The migration serializer is chosen once for this version and reused for every result
            // written or read.
            this.schemaMigrationSerializer = SchemaMigration.serializers.get(v);
        }

        public void serialize(SchemaChangeResult result, DataOutputPlus out) throws IOException
        {
            // The flag tells deserialize which branch follows, so it must be written before any
            // other field.
            out.writeBoolean(result.isSuccessful);
            if (result.isSuccessful)
            {
                Serializers.forResultMessage.serialize(result.result, out);
                // Warnings are written on their own, right after the result message. Deserialize
                // reads them in the same position and attaches them back with addWarnings.
                serializeResultMessageWarnings(result.result.getWarnings(), out);
                schemaMigrationSerializer.serialize(result.schemaMigration, out);
            }
            else
            {
                Serializers.forErrorMessage.serialize(result.error, out);
            }
        }

        public SchemaChangeResult deserialize(DataInputPlus in) throws IOException
        {
            // This method mirrors serialize: it reads the flag, then either the result, its
            // warnings and the migration, or just the error.
            boolean isSuccessful = in.readBoolean();
            if (isSuccessful)
            {
                ResultMessage result = Serializers.forResultMessage.deserialize(in);
                List<String> warnings = deserializeResultMessageWarnings(in);
                result.addWarnings(warnings);
                SchemaMigration schemaMigration = schemaMigrationSerializer.deserialize(in);
                return SchemaChangeResult.withResult(result, schemaMigration);
            }
            ErrorMessage error = Serializers.forErrorMessage.deserialize(in);
            return SchemaChangeResult.withError(error);
        }

        public long serializedSize(SchemaChangeResult result)
        {
            // The single byte counts the boolean flag. Each branch then adds exactly the sizes of
            // the fields that serialize writes for it.
            long size = 1; // result.isSuccessful
            if (result.isSuccessful)
            {
                size += Serializers.forResultMessage.serializedSize(result.result);
                size += serializedSizeResultMessageWarnings(result.result.getWarnings());
                size += schemaMigrationSerializer.serializedSize(result.schemaMigration);
            }
            else
            {
                size += Serializers.forErrorMessage.serializedSize(result.error);
            }
            return size;
        }

        private static void serializeResultMessageWarnings(List<String> warnings, DataOutputPlus out) throws IOException
        {
            // Null and empty lists are both written as a count of 0, so the receiving side cannot
            // tell them apart.
            if (warnings == null || warnings.isEmpty())
            {
                out.writeInt(0);
                return;
            }
            out.writeInt(warnings.size());
            for (String warning : warnings)
            {
                out.writeUTF(warning);
            }
        }

        private static List<String> deserializeResultMessageWarnings(DataInputPlus in) throws IOException
        {
            int warningsSize = in.readInt();
            // A count of 0 comes back as null rather than as an empty list, whether the sender had
            // a null list or an empty one.
            if (warningsSize == 0)
            {
                return null;
            }
            List<String> warnings = new ArrayList<>(warningsSize);
            for (int i = 0; i < warningsSize; i++)
            {
                warnings.add(in.readUTF());
            }
            return warnings;
        }

        private static long serializedSizeResultMessageWarnings(List<String> warnings)
        {
            // The 4-byte count is always present. A null list adds nothing to it, and neither does
            // an empty list, because its loop has no iterations. Each string then adds its
            // writeUTF size.
            long size = 4; // warnings list size
            if (warnings == null)
            {
                return size;
            }
            for (String warning : warnings)
            {
                size += TypeSizes.sizeof(warning);
            }
            return size;
        }
    }
}
