/*
 * Stand-in for the engine's DoubleType column type.
 */
package org.apache.cassandra.db.marshal;

import java.nio.ByteBuffer;

public class DoubleType extends AbstractType<Double>
{
    public static final DoubleType instance = new DoubleType();

    public Double compose(ByteBuffer bytes)
    {
        return bytes.getDouble(bytes.position());
    }
}
