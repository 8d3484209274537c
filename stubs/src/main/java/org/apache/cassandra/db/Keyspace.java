/*
 * Stand-in for the engine's keyspace: its tables' stores, from the loaded schema, and its
 * replication, one replica on this node.
 */
package org.apache.cassandra.db;

import org.apache.cassandra.locator.AbstractReplicationStrategy;
import org.apache.cassandra.locator.SimpleStrategy;
import org.apache.cassandra.schema.Schema;
import org.apache.cassandra.schema.TableMetadataRef;

public class Keyspace
{
    private final String name;
    private final AbstractReplicationStrategy replicationStrategy = new SimpleStrategy();

    private Keyspace(String name)
    {
        this.name = name;
    }

    public static Keyspace open(String name)
    {
        return new Keyspace(name);
    }

    /** The keyspace, its sstables left on disk. */
    public static Keyspace openWithoutSSTables(String name)
    {
        return new Keyspace(name);
    }

    public String getName()
    {
        return name;
    }

    public AbstractReplicationStrategy getReplicationStrategy()
    {
        return replicationStrategy;
    }

    public ColumnFamilyStore getColumnFamilyStore(String table)
    {
        TableMetadataRef metadata = Schema.instance.getTableMetadataRef(name, table);
        if (metadata == null)
            throw new IllegalArgumentException("Unknown table " + name + "." + table);
        return new ColumnFamilyStore(metadata.get());
    }
}
