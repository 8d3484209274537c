/*
 * Stand-in for the engine's encoded-size helpers (sizes as written by DataOutput).
 */
package org.apache.cassandra.db;

public final class TypeSizes
{
    private TypeSizes()
    {
    }

    public static int sizeof(long value)
    {
        return Long.BYTES;
    }

    public static int sizeof(boolean value)
    {
        return 1;
    }

    public static int sizeof(byte value)
    {
        return 1;
    }
}
