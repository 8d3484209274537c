/*
 * Stand-in for the node's timestamp type (milliseconds since the epoch, eight bytes).
 */
package org.apache.cassandra.db.marshal;

import java.nio.ByteBuffer;
import java.time.Instant;
import java.util.Date;

public class TimestampType extends AbstractType<Date>
{
    public static final TimestampType instance = new TimestampType();

    public ByteBuffer decompose(Date value)
    {
        return ByteBuffer.allocate(8).putLong(0, value.getTime());
    }

    public Date compose(ByteBuffer bytes)
    {
        return new Date(bytes.getLong(bytes.position()));
    }

    public ByteBuffer fromString(String source)
    {
        // Only ISO-8601 instants parse here, while Cassandra also takes plain milliseconds and
        // other date formats.
        return decompose(Date.from(Instant.parse(source)));
    }

    @Override
    public String getString(ByteBuffer bytes)
    {
        return compose(bytes).toInstant().toString();
    }
}
