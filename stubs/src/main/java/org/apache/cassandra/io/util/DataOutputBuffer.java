/*
 * Stand-in for the engine's in-memory serializer output.
 */
package org.apache.cassandra.io.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class DataOutputBuffer extends DataOutputStream implements DataOutputPlus
{
    public DataOutputBuffer()
    {
        super(new ByteArrayOutputStream());
    }

    public byte[] toByteArray()
    {
        return ((ByteArrayOutputStream) out).toByteArray();
    }
}
