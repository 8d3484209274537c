/*
 * Stand-in for the node's keyspace metadata: its name, tables, views and parameters (one replica
 * on this node, as the keyspace's replication strategy has).
 */
package org.apache.cassandra.schema;

import java.util.List;

import com.google.common.collect.ImmutableList;

import org.apache.cassandra.locator.SimpleStrategy;

public class KeyspaceMetadata
{
    public final String name;
    public final List<TableMetadata> tables;
    public final Views views;
    public final KeyspaceParams params = new KeyspaceParams(new SimpleStrategy().toReplicationParams());

    public KeyspaceMetadata(String name, List<TableMetadata> tables)
    {
        this(name, tables, Views.none());
    }

    private KeyspaceMetadata(String name, List<TableMetadata> tables, Views views)
    {
        this.name = name;
        this.tables = tables;
        this.views = views;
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
