/*
 * Stand-in for the node's table metadata: keyspace and name of a table.
 */
package org.apache.cassandra.schema;

public class TableMetadata
{
    public final String keyspace;
    public final String name;

    public TableMetadata(String keyspace, String name)
    {
        this.keyspace = keyspace;
        this.name = name;
    }
}
