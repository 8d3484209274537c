/*
 * Stand-in for the node's boolean type (one byte).
 */
package org.apache.cassandra.db.marshal;

import java.nio.ByteBuffer;

import org.apache.cassandra.exceptions.SyntaxException;

public class BooleanType extends AbstractType<Boolean>
{
    public static final BooleanType instance = new BooleanType();

    public ByteBuffer decompose(Boolean value)
    {
        return ByteBuffer.wrap(new byte[]{ (byte) (value ? 1 : 0) });
    }

    public Boolean compose(ByteBuffer bytes)
    {
        return bytes.get(bytes.position()) != 0;
    }

    public ByteBuffer fromString(String source)
    {
        // The node's boolean type throws MarshalException for such text, while this stub throws
        // SyntaxException.
        if (!source.equalsIgnoreCase("true") && !source.equalsIgnoreCase("false"))
            throw new SyntaxException("Unable to make boolean from '" + source + "'");
        return decompose(Boolean.valueOf(source));
    }
}
