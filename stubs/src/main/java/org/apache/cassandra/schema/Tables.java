/*
 * Stand-in for the engine's set of a keyspace's tables.
 */
package org.apache.cassandra.schema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Tables implements Iterable<TableMetadata>
{
    private final List<TableMetadata> tables;

    private Tables(List<TableMetadata> tables)
    {
        this.tables = tables;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public Iterator<TableMetadata> iterator()
    {
        return tables.iterator();
    }

    public static final class Builder
    {
        private final List<TableMetadata> tables = new ArrayList<>();

        public Builder add(TableMetadata table)
        {
            tables.add(table);
            return this;
        }

        /**
         * Duplicate table names are kept here, unlike Cassandra, whose build fails on them.
         */
        public Tables build()
        {
            return new Tables(new ArrayList<>(tables));
        }
    }
}
