/*
 * Stand-in for the node's index registry: the schema file declares no indexes, so a table has
 * none.
 */
package org.apache.cassandra.index;

import java.util.Collection;
import java.util.Collections;

import org.apache.cassandra.schema.TableMetadata;

public class IndexRegistry
{
    private static final IndexRegistry EMPTY = new IndexRegistry();

    public static IndexRegistry obtain(TableMetadata table)
    {
        return EMPTY;
    }

    public Collection<Index> listIndexes()
    {
        return Collections.emptyList();
    }
}
