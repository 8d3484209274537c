/*
 * Stand-in for the engine's set of the indexes of a table.
 */
package org.apache.cassandra.schema;

import java.util.Iterator;
import java.util.List;

public final class Indexes implements Iterable<IndexMetadata>
{
    private final List<IndexMetadata> indexes;

    private Indexes(List<IndexMetadata> indexes)
    {
        this.indexes = indexes;
    }

    /**
     * Duplicate index names are kept here, unlike Cassandra, whose build fails on them.
     */
    public static Indexes of(IndexMetadata... indexes)
    {
        return new Indexes(List.of(indexes));
    }

    public boolean isEmpty()
    {
        return indexes.isEmpty();
    }

    public Iterator<IndexMetadata> iterator()
    {
        return indexes.iterator();
    }
}
