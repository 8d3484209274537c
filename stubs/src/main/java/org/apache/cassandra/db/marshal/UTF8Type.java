/*
 * Stand-in for the node's text type.
 */
package org.apache.cassandra.db.marshal;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class UTF8Type extends AbstractType<String>
{
    public static final UTF8Type instance = new UTF8Type();

    public ByteBuffer decompose(String value)
    {
        return ByteBuffer.wrap(value.getBytes(StandardCharsets.UTF_8));
    }

    public String compose(ByteBuffer bytes)
    {
        // Malformed UTF-8 is replaced here; the engine's text type throws.
        return StandardCharsets.UTF_8.decode(bytes.duplicate()).toString();
    }

    public ByteBuffer fromString(String source)
    {
        return decompose(source);
    }
}
