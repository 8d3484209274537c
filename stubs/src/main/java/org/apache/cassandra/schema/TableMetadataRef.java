/*
 * Stand-in for the engine's reference to a table's current metadata.
 */
package org.apache.cassandra.schema;

public class TableMetadataRef
{
    private final TableMetadata metadata;

    private TableMetadataRef(TableMetadata metadata)
    {
        this.metadata = metadata;
    }

    public static TableMetadataRef forOfflineTools(TableMetadata metadata)
    {
        return new TableMetadataRef(metadata);
    }

    public TableMetadata get()
    {
        return metadata;
    }
}
