/*
 * Stand-in for the engine's column value types: each reads its values from their stored bytes.
 */
package org.apache.cassandra.db.marshal;

import java.nio.ByteBuffer;

public abstract class AbstractType<T>
{
    /** The value held by {@code bytes}. */
    public abstract T compose(ByteBuffer bytes);
}
