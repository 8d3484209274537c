/*
 * Stand-in for the node's table metadata: keyspace, name and id of a table.
 */
package org.apache.cassandra.schema;

public class TableMetadata
{
    public final String keyspace;
    public final String name;
    public final TableId id;

    public TableMetadata(String keyspace, String name)
    {
        this.keyspace = keyspace;
        this.name = name;
        this.id = TableId.forTable(keyspace, name);
    }

    /** The node stores its tables unencrypted. */
    public boolean isEncrypted()
    {
        return false;
    }

    /** The same table: its compression is not swapped, as the node compresses no table. */
    public TableMetadata withLazyCompressor()
    {
        return this;
    }
}
