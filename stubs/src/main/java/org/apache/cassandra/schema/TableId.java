/*
 * Stand-in for the engine's table id. The node's schema file names its tables without ids, so a
 * table's id is derived from its keyspace and table names.
 */
package org.apache.cassandra.schema;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class TableId
{
    private final UUID id;

    private TableId(UUID id)
    {
        this.id = id;
    }

    public static TableId fromUUID(UUID id)
    {
        return new TableId(id);
    }

    public static TableId forTable(String keyspace, String table)
    {
        return new TableId(UUID.nameUUIDFromBytes((keyspace + '.' + table).getBytes(StandardCharsets.UTF_8)));
    }

    public UUID asUUID()
    {
        return id;
    }

    public boolean equals(Object o)
    {
        return o instanceof TableId && id.equals(((TableId) o).id);
    }

    public int hashCode()
    {
        return id.hashCode();
    }
}
