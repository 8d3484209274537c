/*
 * Stand-in for the engine's materialized view metadata: the view of a base table.
 */
package org.apache.cassandra.schema;

public final class ViewTableMetadata
{
    public final TableId baseTableId;

    public ViewTableMetadata(TableId baseTableId)
    {
        this.baseTableId = baseTableId;
    }

    /** A builder of this view over the given (possibly altered) base table. */
    public Builder unbuild(TableMetadata baseTable)
    {
        return new Builder(baseTable.id);
    }

    /** This node stores no compressed tables, so no compressor is swapped. */
    public ViewTableMetadata withLazyCompressor()
    {
        return this;
    }

    public static final class Builder
    {
        private final TableId baseTableId;

        private Builder(TableId baseTableId)
        {
            this.baseTableId = baseTableId;
        }

        public ViewTableMetadata build()
        {
            return new ViewTableMetadata(baseTableId);
        }
    }
}
