/*
 * Stand-in for the node's table metadata: keyspace, name, id and partition key type of a table.
 */
package org.apache.cassandra.schema;

import java.util.Collections;
import java.util.List;

import com.datastax.bdp.cassandra.crypto.EncryptionKeyBackup;
import org.apache.cassandra.db.marshal.AbstractType;
import org.apache.cassandra.db.marshal.BytesType;

public class TableMetadata
{
    public final String keyspace;
    public final String name;
    public final TableId id;
    public final AbstractType<?> partitionKeyType;

    public TableMetadata(String keyspace, String name)
    {
        this(keyspace, name, BytesType.instance);
    }

    public TableMetadata(String keyspace, String name, AbstractType<?> partitionKeyType)
    {
        this.keyspace = keyspace;
        this.name = name;
        this.id = TableId.forTable(keyspace, name);
        this.partitionKeyType = partitionKeyType;
    }

    /** The node stores its tables unencrypted. */
    public boolean isEncrypted()
    {
        return false;
    }

    /** The keys that encrypt the table's sstables, as a backup takes them: none, as the table is not encrypted. */
    public List<EncryptionKeyBackup> getEncryptionKeyBackups()
    {
        return Collections.emptyList();
    }

    /** The same table: its compression is not swapped, as the node compresses no table. */
    public TableMetadata withLazyCompressor()
    {
        return this;
    }
}
