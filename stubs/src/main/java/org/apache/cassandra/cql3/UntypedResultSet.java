/*
 * Stand-in for the engine's internal query result; holds its rows' stored column values.
 */
package org.apache.cassandra.cql3;

import java.nio.ByteBuffer;
import java.util.Map;

import org.apache.cassandra.db.marshal.AbstractType;

public class UntypedResultSet
{
    /** One result row: stored bytes by column name. */
    public static class Row
    {
        private final Map<String, ByteBuffer> data;

        public Row(Map<String, ByteBuffer> data)
        {
            this.data = data;
        }

        /** The value of the column read with {@code type}, or null if the row has none. */
        public <T> T getValue(String column, AbstractType<T> type)
        {
            ByteBuffer bytes = data.get(column);
            return bytes == null ? null : type.compose(bytes);
        }
    }
}
