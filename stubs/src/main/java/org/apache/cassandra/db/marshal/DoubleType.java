/*
 * Stand-in for the engine's DoubleType column type.
 */
package org.apache.cassandra.db.marshal;

import java.nio.ByteBuffer;

public class DoubleType extends AbstractType<Double>
{
    public static final DoubleType instance = new DoubleType();

    public ByteBuffer decompose(Double value)
    {
        return ByteBuffer.allocate(8).putDouble(0, value);
    }

    public Double compose(ByteBuffer bytes)
    {
        return bytes.getDouble(bytes.position());
    }

    public ByteBuffer fromString(String source)
    {
        // Bad text throws NumberFormatException here, and MarshalException in Cassandra.
        return decompose(Double.parseDouble(source));
    }
}
