/*
 * Stand-in for the node's schema: the keyspaces of the schema file, as Schema reads it.
 */
package org.apache.cassandra.schema;

import java.util.List;

public class SchemaManager
{
    public static final SchemaManager instance = new SchemaManager();

    /** The keyspace as the schema file has it now, or null when it has no such keyspace. */
    public KeyspaceMetadata getKeyspaceMetadata(String keyspace)
    {
        List<TableMetadata> tables = Schema.instance.keyspaces().get(keyspace);
        return tables == null ? null : new KeyspaceMetadata(keyspace, tables);
    }
}
