/*
 * Stand-in for the node's query options: the bound values of a statement.
 */
package org.apache.cassandra.cql3;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public class QueryOptions
{
    public static final QueryOptions DEFAULT = new QueryOptions(Collections.emptyList());

    private final List<ByteBuffer> values;

    private QueryOptions(List<ByteBuffer> values)
    {
        this.values = values;
    }

    public static QueryOptions forValues(List<ByteBuffer> values)
    {
        return new QueryOptions(values);
    }

    public List<ByteBuffer> getValues()
    {
        return values;
    }
}
