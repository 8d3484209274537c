/*
 * Stand-in for the engine's BooleanType column type.
 */
package org.apache.cassandra.db.marshal;

import java.nio.ByteBuffer;

public class BooleanType extends AbstractType<Boolean>
{
    public static final BooleanType instance = new BooleanType();

    public Boolean compose(ByteBuffer bytes)
    {
        return bytes.get(bytes.position()) != 0;
    }
}
