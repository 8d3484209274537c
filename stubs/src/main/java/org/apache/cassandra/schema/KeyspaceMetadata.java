/*
 * Stand-in for the node's keyspace metadata: its name, tables, views and parameters (the replication
 * of the keyspace's strategy).
 */
package org.apache.cassandra.schema;

import java.util.List;

import com.google.common.collect.ImmutableList;

import org.apache.cassandra.db.Keyspace;

public class KeyspaceMetadata
{
    public final String name;
    public final List<TableMetadata> tables;
    public final Views views;
    public final KeyspaceParams params;

    public KeyspaceMetadata(String name, List<TableMetadata> tables)
    {
        this(name, tables, Views.none());
    }

    private KeyspaceMetadata(String name, List<TableMetadata> tables, Views views)
    {
        this.name = name;
        this.tables = tables;
        this.views = views;
        this.params = new KeyspaceParams(Keyspace.open(name).getReplicationStrategy().toReplicationParams());
    }

    public KeyspaceMetadata withSwapped(Tables tables)
    {
        return new KeyspaceMetadata(name, ImmutableList.copyOf(tables), views);
    }

    public KeyspaceMetadata withSwapped(Views views)
    {
        return new KeyspaceMetadata(name, tables, views);
    }

    /** The schema file holds stored keyspaces only. */
    public boolean isVirtual()
    {
        return false;
    }
}
