/*
 * Stand-in for the node's schema constants: the node's own keyspaces.
 */
package org.apache.cassandra.schema;

import java.util.Set;

public final class SchemaConstants
{
    private static final Set<String> SYSTEM_KEYSPACES = Set.of("system", "system_schema", "system_auth", "system_distributed", "system_traces", "system_backups", "system_views", "system_virtual_schema");

    public static boolean isUserKeyspace(String keyspace)
    {
        return !SYSTEM_KEYSPACES.contains(keyspace);
    }
}
