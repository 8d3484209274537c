/*
 * Stand-in for the engine's keyspace: its tables' stores, from the loaded schema.
 */
package org.apache.cassandra.db;

import org.apache.cassandra.schema.Schema;
import org.apache.cassandra.schema.TableMetadataRef;

public class Keyspace
{
    private final String name;

    private Keyspace(String name)
    {
        this.name = name;
    }

    /** The keyspace, its sstables left on disk. */
    public static Keyspace openWithoutSSTables(String name)
    {
        return new Keyspace(name);
    }

    public ColumnFamilyStore getColumnFamilyStore(String table)
    {
        TableMetadataRef metadata = Schema.instance.getTableMetadataRef(name, table);
        if (metadata == null)
            throw new IllegalArgumentException("Unknown table " + name + "." + table);
        return new ColumnFamilyStore(metadata.get());
    }
}
