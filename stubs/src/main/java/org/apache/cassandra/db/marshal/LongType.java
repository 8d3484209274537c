/*
 * Stand-in for the node's bigint type (eight bytes).
 */
package org.apache.cassandra.db.marshal;

import java.nio.ByteBuffer;

public class LongType extends AbstractType<Long>
{
    public static final LongType instance = new LongType();

    public ByteBuffer decompose(Long value)
    {
        return ByteBuffer.allocate(8).putLong(0, value);
    }

    public Long compose(ByteBuffer bytes)
    {
        return bytes.getLong(bytes.position());
    }

    public ByteBuffer fromString(String source)
    {
        return decompose(Long.parseLong(source));
    }
}
