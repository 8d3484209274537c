/*
 * Stand-in for the engine's UTF8Type column type.
 */
package org.apache.cassandra.db.marshal;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class UTF8Type extends AbstractType<String>
{
    public static final UTF8Type instance = new UTF8Type();

    public String compose(ByteBuffer bytes)
    {
        return StandardCharsets.UTF_8.decode(bytes.duplicate()).toString();
    }
}
