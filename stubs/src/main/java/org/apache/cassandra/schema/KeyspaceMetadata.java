/*
 * Stand-in for the node's keyspace metadata: its name and tables.
 */
package org.apache.cassandra.schema;

import java.util.List;

public class KeyspaceMetadata
{
    public final String name;
    public final List<TableMetadata> tables;

    public KeyspaceMetadata(String name, List<TableMetadata> tables)
    {
        this.name = name;
        this.tables = tables;
    }

    /** The schema file holds stored keyspaces only. */
    public boolean isVirtual()
    {
        return false;
    }
}
