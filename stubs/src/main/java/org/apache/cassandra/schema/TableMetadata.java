/*
 * Stand-in for the node's table metadata: keyspace, name and partition key type of a table.
 */
package org.apache.cassandra.schema;

import org.apache.cassandra.db.marshal.AbstractType;
import org.apache.cassandra.db.marshal.BytesType;

public class TableMetadata
{
    public final String keyspace;
    public final String name;
    public final AbstractType<?> partitionKeyType;

    public TableMetadata(String keyspace, String name)
    {
        this(keyspace, name, BytesType.instance);
    }

    public TableMetadata(String keyspace, String name, AbstractType<?> partitionKeyType)
    {
        this.keyspace = keyspace;
        this.name = name;
        this.partitionKeyType = partitionKeyType;
    }
}
