/*
 * Defines the schema of the system_backups keyspace: two tables, one holding named backup stores
 * with their class and settings map, the other holding backup configurations keyed by name. Each
 * table is built once, in a static field, from a CREATE TABLE template whose %s is filled with the
 * table name. metadata() wraps both tables in a keyspace with no views, types or functions.
 */
package com.datastax.bdp.db.backups;

import java.util.Collection;

import org.apache.cassandra.cql3.statements.schema.CreateTableStatement;
import org.apache.cassandra.db.marshal.UserType;
import org.apache.cassandra.schema.CompressionParams;
import org.apache.cassandra.schema.Functions;
import org.apache.cassandra.schema.GraphLabels;
import org.apache.cassandra.schema.KeyspaceMetadata;
import org.apache.cassandra.schema.KeyspaceParams;
import org.apache.cassandra.schema.TableId;
import org.apache.cassandra.schema.TableMetadata;
import org.apache.cassandra.schema.Tables;
import org.apache.cassandra.schema.Types;
import org.apache.cassandra.schema.Views;
import org.apache.cassandra.utils.UnmodifiableArrayList;

public class BackupKeyspace
{
    public static final String BACKUP_STORES = "backup_stores";
    public static final String BACKUP_CONFIGURATIONS = "backup_configurations";

    private static final TableMetadata BackupStores =
    parse(BACKUP_STORES,
          "backup stores",
          "CREATE TABLE %s ("
          + " name text PRIMARY KEY,"
          + " class text,"
          + " settings map<text, text>"
          + ")").compression(CompressionParams.forSystemTables())
                .build();

    /**
     * Store names are a frozen list, so their order is kept, and each frozen collection is written
     * as one whole value.
     */
    private static final TableMetadata BackupConfigurations =
    parse(BACKUP_CONFIGURATIONS,
          "Backup configurations",
          "CREATE TABLE %s ("
          + " name text,"
          + " frequency text,"
          + " targets frozen<set<text>>,"
          + " store_names frozen<list<text>>, "
          + " is_enabled boolean,"
          + " include_encryption_keys boolean,"
          + "PRIMARY KEY (name)"
          + ")").compression(CompressionParams.forSystemTables())
                .build();

    private static Tables tables() {
        return Tables.of(BackupStores,
                         BackupConfigurations);
    }

    private static TableMetadata.Builder parse(String table, String description, String cql)
    {
        // Passes an empty user type list, so these tables may use only built-in CQL types.
        return parse(table, description, cql, UnmodifiableArrayList.<UserType>emptyList());
    }

    private static TableMetadata.Builder parse(String table, String description, String cql, Collection<UserType> types)
    {
        // The id comes from TableId.forSystemTable on the keyspace and table names, so it is fixed
        // rather than random.
        return CreateTableStatement.parse(String.format(cql, table), "system_backups", Types.of(types), GraphLabels.none())
                                   .id(TableId.forSystemTable("system_backups", table))
                                   .comment(description);
    }

    public static KeyspaceMetadata metadata()
    {
        // The keyspace name must match the one passed to parse above, or the tables would belong
        // to another keyspace.
        return KeyspaceMetadata.create("system_backups", KeyspaceParams.everywhere(), tables(), Views.none(), Types.none(), Functions.none());
    }
}
