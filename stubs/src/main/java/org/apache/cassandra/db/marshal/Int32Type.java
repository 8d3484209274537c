/*
 * Stand-in for the node's int type (four bytes).
 */
package org.apache.cassandra.db.marshal;

import java.nio.ByteBuffer;

public class Int32Type extends AbstractType<Integer>
{
    public static final Int32Type instance = new Int32Type();

    public ByteBuffer decompose(Integer value)
    {
        return ByteBuffer.allocate(4).putInt(0, value);
    }

    public Integer compose(ByteBuffer bytes)
    {
        return bytes.getInt(bytes.position());
    }

    public ByteBuffer fromString(String source)
    {
        // Bad text throws NumberFormatException here, and MarshalException in Cassandra.
        return decompose(Integer.parseInt(source));
    }
}
