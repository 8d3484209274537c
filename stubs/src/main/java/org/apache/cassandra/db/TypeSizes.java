/*
 * Stand-in for the node's serialized sizes of plain values.
 */
package org.apache.cassandra.db;

import java.nio.charset.StandardCharsets;

public class TypeSizes
{
    /** A string as DataOutput.writeUTF writes it: two length bytes, then its bytes. */
    public static int sizeof(String value)
    {
        return 2 + value.getBytes(StandardCharsets.UTF_8).length;
    }

    public static int sizeof(byte value)
    {
        return 1;
    }

    public static int sizeof(boolean value)
    {
        return 1;
    }

    public static int sizeof(int value)
    {
        return 4;
    }

    public static int sizeof(long value)
    {
        return 8;
    }
}
