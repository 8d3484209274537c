/*
 * Stand-in for the engine's AsciiType column type.
 */
package org.apache.cassandra.db.marshal;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class AsciiType extends AbstractType<String>
{
    public static final AsciiType instance = new AsciiType();

    public ByteBuffer decompose(String value)
    {
        // Non-ASCII characters become '?' here, where Cassandra's AsciiType throws
        // MarshalException.
        return ByteBuffer.wrap(value.getBytes(StandardCharsets.US_ASCII));
    }

    public String compose(ByteBuffer bytes)
    {
        return StandardCharsets.US_ASCII.decode(bytes.duplicate()).toString();
    }

    public ByteBuffer fromString(String source)
    {
        return decompose(source);
    }
}
