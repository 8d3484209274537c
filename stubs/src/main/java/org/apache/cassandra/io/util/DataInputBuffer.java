/*
 * Stand-in for the engine's in-memory deserializer input.
 */
package org.apache.cassandra.io.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class DataInputBuffer extends DataInputStream implements DataInputPlus
{
    public DataInputBuffer(byte[] bytes)
    {
        super(new ByteArrayInputStream(bytes));
    }
}
