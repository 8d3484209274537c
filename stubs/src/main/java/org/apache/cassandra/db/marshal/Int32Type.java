/*
 * Stand-in for the engine's Int32Type column type.
 */
package org.apache.cassandra.db.marshal;

import java.nio.ByteBuffer;

public class Int32Type extends AbstractType<Integer>
{
    public static final Int32Type instance = new Int32Type();

    public Integer compose(ByteBuffer bytes)
    {
        return bytes.getInt(bytes.position());
    }
}
