/*
 * Stand-in for the node's value types: each turns its Java values into bytes and back, and reads a
 * value from its CQL text.
 */
package org.apache.cassandra.db.marshal;

import java.nio.ByteBuffer;

public abstract class AbstractType<T>
{
    public abstract ByteBuffer decompose(T value);

    public abstract T compose(ByteBuffer bytes);

    public abstract ByteBuffer fromString(String source);

    public String getString(ByteBuffer bytes)
    {
        return String.valueOf(compose(bytes.duplicate()));
    }

    /** The name the schema file gives this type. */
    public String toString()
    {
        return getClass().getSimpleName();
    }
}
