/*
 * Serializes forwarded schema-change data: protocol messages (results, query options, errors) and
 * the client state that issued the change. Each protocol message is written as a 4-byte length
 * followed by its codec encoding at the current protocol version. The codec-backed serializer
 * expects a ByteBufDataOutputPlus on write and an InputStream on read. Client state is written
 * field by field as presence flags and values. The keyspace travels by name, so the receiving node
 * resolves it against its own schema.
 */
package com.datastax.bdp.schema.forwarding.util;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.PooledByteBufAllocator;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.cassandra.auth.AuthenticatedUser;
import org.apache.cassandra.cql3.QueryOptions;
import org.apache.cassandra.db.TypeSizes;
import org.apache.cassandra.exceptions.InvalidRequestException;
import org.apache.cassandra.io.util.ByteBufDataOutputPlus;
import org.apache.cassandra.io.util.DataInputPlus;
import org.apache.cassandra.io.util.DataOutputPlus;
import org.apache.cassandra.service.ClientState;
import org.apache.cassandra.transport.CBCodec;
import org.apache.cassandra.transport.ProtocolVersion;
import org.apache.cassandra.transport.messages.ErrorMessage;
import org.apache.cassandra.transport.messages.ResultMessage;
import org.apache.cassandra.utils.Serializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Serializers
{
    private static final Logger logger = LoggerFactory.getLogger(Serializers.class);

    /**
     * Each codec-backed serializer holds only its codec, so one static instance per message type
     * is shared by all callers.
     */
    public static final Serializer<ResultMessage> forResultMessage = new CBCodecBasedSerializer<>(ResultMessage.codec);
    public static final Serializer<QueryOptions> forQueryOptions = new CBCodecBasedSerializer<>(QueryOptions.codec);
    public static final Serializer<ErrorMessage> forErrorMessage = new CBCodecBasedSerializer<>(ErrorMessage.codec);
    public static final Serializer<ClientState> forClientState = new ForClientState();

    private static class CBCodecBasedSerializer<T> implements Serializer<T>
    {

        private final CBCodec<T> codec;

        private CBCodecBasedSerializer(CBCodec<T> codec)
        {
            this.codec = codec;
        }

        @Override
        public void serialize(T payload, DataOutputPlus out) throws IOException
        {
            assert out instanceof ByteBufDataOutputPlus;
            ByteBufDataOutputPlus byteBufOut = (ByteBufDataOutputPlus) out;
            ByteBuf buf = byteBufOut.buffer();

            // The length prefix lets deserialize copy exactly the encoded bytes into a buffer of
            // that size. encodedSize returns a long, which is narrowed to int here, so it must
            // equal what encode then writes.
            buf.writeInt((int) codec.encodedSize(payload, ProtocolVersion.CURRENT));
            codec.encode(payload, buf, ProtocolVersion.CURRENT);
        }

        @Override
        public T deserialize(DataInputPlus in) throws IOException
        {
            int size = in.readInt();
            assert in instanceof InputStream;
            InputStream inputStream = (InputStream) in;
            // The capacity and maximum are both size, so writeBytes fills the buffer exactly. The
            // finally block returns the pooled buffer whether decode succeeds or throws.
            ByteBuf buf = PooledByteBufAllocator.DEFAULT.heapBuffer(size, size);
            try
            {
                buf.writeBytes(inputStream, size);
                return codec.decode(buf, ProtocolVersion.CURRENT);
            }
            finally
            {
                buf.release();
            }
        }

        @Override
        public long serializedSize(T payload)
        {
            // The 4 counts the int length prefix that serialize writes before the encoding.
            return 4 + codec.encodedSize(payload, ProtocolVersion.CURRENT);
        }
    }

    private static final class ForClientState implements Serializer<ClientState>
    {
        @Override
        public void serialize(ClientState clientState, DataOutputPlus out) throws IOException
        {
            assert clientState != null;

            // Write order is internal flag, address flag and address, user flag and name, then
            // keyspace. deserialize reads the fields back in exactly this order.
            out.writeBoolean(clientState.isInternal);

            boolean hasRemoteAddress = clientState.getRemoteAddress() != null;
            out.writeBoolean(hasRemoteAddress);
            if (hasRemoteAddress)
            {
                InetSocketAddress remoteAddress = clientState.getRemoteAddress();
                assert remoteAddress.getAddress() != null;
                // The address length fits in one byte: 4 for IPv4 or 16 for IPv6. An IPv4 address
                // with its port therefore takes 1 + 4 + 4 = 9 bytes after its flag.
                out.writeByte(remoteAddress.getAddress().getAddress().length);
                out.write(remoteAddress.getAddress().getAddress());
                out.writeInt(remoteAddress.getPort());
            }

            boolean hasUser = clientState.getUser() != null;
            assert hasUser || clientState.isInternal; // only internal states may lack a user
            out.writeBoolean(hasUser);
            if (hasUser)
            {
                AuthenticatedUser user = clientState.getUser();
                String username = user.getName();
                assert username != null;
                out.writeUTF(username);
            }

            // Serialize the keyspace name as a string, instead of referencing the schema.
            out.writeUTF(clientState.getRawKeyspace() != null ? clientState.getRawKeyspace() : "");
        }

        @Override
        public ClientState deserialize(DataInputPlus in) throws IOException
        {
            boolean isInternal = in.readBoolean();

            boolean hasRemoteAddress = in.readBoolean();
            InetSocketAddress remoteAddress = null;
            if (hasRemoteAddress)
            {
                // The mask reads the length byte as unsigned (0 to 255), so the count written by
                // writeByte comes back unchanged.
                byte[] addressBytes = new byte[in.readByte() & 0xFF];
                in.readFully(addressBytes);
                int port = in.readInt();
                remoteAddress = new InetSocketAddress(InetAddress.getByAddress(addressBytes), port);
            }

            boolean hasUser = in.readBoolean();
            AuthenticatedUser user = null;
            if (hasUser)
            {
                String username = in.readUTF();

                // The names "system" and "anonymous" map back to the shared AuthenticatedUser
                // constants. Any other name builds a new AuthenticatedUser.
                if (username.equals("system"))
                    user = AuthenticatedUser.SYSTEM_USER;
                else if (username.equals("anonymous"))
                    user = AuthenticatedUser.ANONYMOUS_USER;
                else
                    user = new AuthenticatedUser(username);
            }

            String readKeyspace = in.readUTF();
            // serialize writes an empty string for a null keyspace, so an empty string read here
            // becomes null again.
            String keyspace = "".equals(readKeyspace) ? null : readKeyspace;

            // For an internal state, the user and address read above are not used.
            // forInternalCalls builds the state without them.
            ClientState clientState = isInternal ? ClientState.forInternalCalls() : ClientState.forExternalCalls(user, remoteAddress);

            if (keyspace != null)
            {
                // this may or may not be set, depending on
                // whether or not it exists on this JVM.
                try
                {
                    clientState.setKeyspace(keyspace);
                }
                catch (InvalidRequestException e)
                {
                    logger.debug("Keyspace {} was not set in the client state during SchemaChangePayload deserialization, because it doesn't exist on the receiving node (the schema leader)", keyspace);
                }
            }
            return clientState;
        }

        @Override
        public long serializedSize(ClientState clientState)
        {
            // This should be a close approximation of what actually gets serialized in the first method above
            long size = 2; // booleans
            // Each writeBoolean takes one byte. The 2 counts the internal flag and the address
            // flag, and the user flag is added below.
            if (clientState.getRemoteAddress() != null)
            {
                size += 1 + clientState.getRemoteAddress().getAddress().getAddress().length + 4;
            }

            size += 1; // a boolean
            if (clientState.getUser() != null)
            {
                // TypeSizes.sizeof counts a string as a two-byte length plus its encoded bytes,
                // matching writeUTF for plain ASCII names.
                size += TypeSizes.sizeof(clientState.getUser().getName());
            }

            // A null keyspace is sized as the empty string, costing just its 2-byte length. The
            // keyspace "ks" costs 2 + 2 = 4 bytes.
            size += TypeSizes.sizeof(clientState.getRawKeyspace() != null ? clientState.getRawKeyspace() : "");
            return size;
        }
    }
}
