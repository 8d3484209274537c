/*
 * Stand-in for the node's uuid type (sixteen bytes).
 */
package org.apache.cassandra.db.marshal;

import java.nio.ByteBuffer;
import java.util.UUID;

public class UUIDType extends AbstractType<UUID>
{
    public static final UUIDType instance = new UUIDType();

    public ByteBuffer decompose(UUID value)
    {
        return ByteBuffer.allocate(16).putLong(0, value.getMostSignificantBits()).putLong(8, value.getLeastSignificantBits());
    }

    public UUID compose(ByteBuffer bytes)
    {
        // An empty buffer throws here; the engine's uuid type gives null.
        return new UUID(bytes.getLong(bytes.position()), bytes.getLong(bytes.position() + 8));
    }

    public ByteBuffer fromString(String source)
    {
        return decompose(UUID.fromString(source));
    }
}
