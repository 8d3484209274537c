/*
 * Holds what a schema change needs on its way from the coordinator to the schema leader: the query
 * text, client state, query options, start time, compatibility version and the leader's address.
 * Instances come only from newInstance, which rejects null references, and the nested serializer
 * also rebuilds through newInstance, so decoded payloads pass the same checks. The serializer
 * writes the fields in a fixed order and reads them back in that same order. Its serializedSize
 * adds up exactly the bytes that serialize writes, so any change to one of the three methods must
 * be mirrored in the other two.
 */
package com.datastax.bdp.schema.forwarding;

import com.datastax.bdp.schema.forwarding.util.Serializers;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.cassandra.cql3.QueryOptions;
import org.apache.cassandra.db.TypeSizes;
import org.apache.cassandra.io.util.DataInputPlus;
import org.apache.cassandra.io.util.DataOutputPlus;
import org.apache.cassandra.service.ClientState;

/**
 * Container for data that we need to pass from the schema change coordinator
 * to the schema leader.
 */
public final class SchemaChangePayload
{
    /**
     * The single shared serializer; it has no state, so one instance serves every caller.
     */
    public static final Serializer serializer = new Serializer();

    public final String schemaChangeQueryString;
    public final ClientState state;
    public final QueryOptions options;
    public final long queryStartTimeMillis;
    public final int schemaCompatibilityVersion;
    public final InetAddress schemaLeader;

    public static SchemaChangePayload newInstance(String schemaChangeQueryString,
                                                  ClientState state,
                                                  QueryOptions options,
                                                  long queryStartTimeMillis,
                                                  int schemaCompatibilityVersion,
                                                  InetAddress schemaLeader)
    {
        // Only the reference fields are checked; the long start time and int version may take any
        // value, including zero or negative.
        Preconditions.checkNotNull(schemaChangeQueryString);
        Preconditions.checkNotNull(state);
        Preconditions.checkNotNull(options);
        Preconditions.checkNotNull(schemaLeader);

        return new SchemaChangePayload(schemaChangeQueryString, state, options, queryStartTimeMillis, schemaCompatibilityVersion, schemaLeader);
    }

    private SchemaChangePayload(String schemaChangeQueryString,
                                ClientState state,
                                QueryOptions options,
                                long queryStartTimeMillis,
                                int schemaCompatibilityVersion,
                                InetAddress schemaLeader)
    {
        this.schemaChangeQueryString = schemaChangeQueryString;
        this.state = state;
        this.options = options;
        this.queryStartTimeMillis = queryStartTimeMillis;
        this.schemaCompatibilityVersion = schemaCompatibilityVersion;
        this.schemaLeader = schemaLeader;
    }

    private static final class Serializer implements org.apache.cassandra.utils.Serializer<SchemaChangePayload>
    {
        public void serialize(SchemaChangePayload payload, DataOutputPlus out) throws IOException
        {
            // The field order here is the wire format, and deserialize must read in exactly this
            // sequence.
            out.writeUTF(payload.schemaChangeQueryString);
            Serializers.forClientState.serialize(payload.state, out);
            Serializers.forQueryOptions.serialize(payload.options, out);
            out.writeLong(payload.queryStartTimeMillis);
            out.writeInt(payload.schemaCompatibilityVersion);
            // The address goes out as a one-byte length followed by its raw bytes: an IPv4 leader
            // takes 1 + 4 = 5 bytes and an IPv6 leader takes 1 + 16 = 17.
            out.writeByte(payload.schemaLeader.getAddress().length);
            out.write(payload.schemaLeader.getAddress());
        }

        public SchemaChangePayload deserialize(DataInputPlus in) throws IOException
        {
            String schemaChangeQueryString = in.readUTF();
            ClientState state = Serializers.forClientState.deserialize(in);
            QueryOptions options = Serializers.forQueryOptions.deserialize(in);
            long queryStartTimeMillis = in.readLong();
            int schemaCompatibilityVersion = in.readInt();

            // Masking with 0xFF reads the length byte as unsigned, so it falls in 0 to 255 and is
            // never negative.
            byte[] schemaLeaderAddress = new byte[in.readByte() & 0xFF];
            in.readFully(schemaLeaderAddress);

            // InetAddress.getByAddress accepts only 4 or 16 bytes and throws UnknownHostException
            // for any other length, which is an IOException and so leaves this method.
            return SchemaChangePayload.newInstance(schemaChangeQueryString, state, options, queryStartTimeMillis,
                                                   schemaCompatibilityVersion, InetAddress.getByAddress(schemaLeaderAddress));
        }

        public long serializedSize(SchemaChangePayload payload)
        {
            // Each term below matches one write in serialize, in the same order.
            long size = TypeSizes.sizeof(payload.schemaChangeQueryString);
            size += Serializers.forClientState.serializedSize(payload.state);
            size += Serializers.forQueryOptions.serializedSize(payload.options);
            size += 8; // queryStartTimeMillis
            size += 4; // schemaCompatibilityVersion
            size += 1; // schemaLeader.getAddress().length
            size += payload.schemaLeader.getAddress().length;
            return size;
        }
    }
}
