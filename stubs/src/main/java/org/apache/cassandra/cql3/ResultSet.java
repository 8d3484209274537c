/*
 * Stand-in for the node's result set: column specifications and rows of serialized values.
 */
package org.apache.cassandra.cql3;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ResultSet
{
    public final ResultMetadata metadata;
    public final List<List<ByteBuffer>> rows;

    public ResultSet(ResultMetadata metadata)
    {
        this(metadata, new ArrayList<>());
    }

    public ResultSet(ResultMetadata metadata, List<List<ByteBuffer>> rows)
    {
        this.metadata = metadata;
        this.rows = rows;
    }

    /** Adds the next value; a new row starts once the last one holds a value for each column. */
    public void addColumnValue(ByteBuffer value)
    {
        if (rows.isEmpty() || rows.get(rows.size() - 1).size() == metadata.names.size())
            rows.add(new ArrayList<>(metadata.names.size()));
        rows.get(rows.size() - 1).add(value);
    }

    public static class ResultMetadata
    {
        public final List<ColumnSpecification> names;

        public ResultMetadata(List<ColumnSpecification> names)
        {
            this.names = names;
        }
    }
}
