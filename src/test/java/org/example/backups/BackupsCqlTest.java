/*
 * Runs backup statements and NODE operations through the node's CQL entry point and compares the
 * text it returns: "OK", "Error: ..." messages, or listings with " | " between columns. One node
 * serves the whole class; its temp data directory holds keyspace tks. Stores are FSBlobStore
 * directories under the temp directory. Because the tests share the node, each test uses its own
 * store and configuration names.
 */
package org.example.backups;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.datastax.bdp.db.backups.BackupConfiguration;
import com.datastax.bdp.db.backups.destinations.BackupDestinationMetadata;
import org.apache.cassandra.auth.RoleResource;
import org.apache.cassandra.cql3.QueryOptions;
import org.apache.cassandra.cql3.QueryProcessor;
import org.apache.cassandra.db.marshal.UTF8Type;
import org.apache.cassandra.service.CassandraDaemon;
import org.apache.cassandra.service.ClientState;
import org.apache.cassandra.service.QueryState;
import org.apache.cassandra.transport.messages.ResultMessage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The backup statements and NODE operations as the node runs them from its CQL input. */
class BackupsCqlTest
{
    @TempDir
    static Path dir;

    @BeforeAll
    static void startNode() throws Exception
    {
        Path data = Files.createDirectories(dir.resolve("data"));
        // Creates keyspace tks with table t1, which the configuration tests back up.
        Files.writeString(data.resolve("schema.txt"), "# test schema\ntks.t1 UTF8Type v:UTF8Type\n");
        System.setProperty("node.data_dir", data.toString());
        CassandraDaemon.setup();
    }

    private static String cql(String statement)
    {
        // Returns the statement's result as text, or "Error: " followed by the message when the
        // statement fails.
        return CassandraDaemon.execute(statement);
    }

    private static String createStore(String name) throws Exception
    {
        Path path = Files.createDirectories(dir.resolve(name));
        // Each store gets its own directory under the temp directory, passed in as the 'path'
        // setting.
        return cql("CREATE BACKUP STORE " + name + " USING 'FSBlobStore' WITH settings = {'path': '" + path + "'}");
    }

    @Test
    void stores() throws Exception
    {
        assertEquals("OK", createStore("ts1"));
        assertEquals("Error: A backup store with name ts1 already exists", createStore("ts1"));
        // With IF NOT EXISTS, the duplicate is OK even with empty settings, and ts1 keeps its
        // path, as the listing below shows.
        assertEquals("OK", cql("CREATE BACKUP STORE IF NOT EXISTS ts1 USING 'FSBlobStore' WITH settings = {}"));
        assertEquals("OK", cql("VERIFY BACKUP STORE ts1"));
        // ALTER merges into the existing settings: the listing shows the path kept and
        // retention_number added.
        assertEquals("OK", cql("ALTER BACKUP STORE ts1 WITH settings = {'retention_number': '2'}"));
        assertTrue(cql("LIST BACKUP STORES").contains("ts1 | com.datastax.bdp.db.backups.destinations.FSBlobStore | {path=" + dir.resolve("ts1") + ", retention_number=2}"));
        // A non-integer retention is rejected, and the parse failure's text is embedded in the
        // message.
        assertEquals("Error: Invalid value for retention_number: 'x' (For input string: \"x\")", cql("ALTER BACKUP STORE ts1 WITH settings = {'retention_number': 'x'}"));
        assertEquals("OK", cql("DROP BACKUP STORE ts1"));
        assertFalse(cql("LIST BACKUP STORES").contains("ts1 |"));
        assertEquals("Error: Backup store ts1 doesn't exists", cql("VERIFY BACKUP STORE ts1"));
    }

    @Test
    void configurations() throws Exception
    {
        createStore("ts2");
        createStore("ts3");
        // enabled = false leaves the next-run column null, as the listing further down shows.
        assertEquals("OK", cql("CREATE BACKUP CONFIGURATION tc1 OF tks TO STORE ts2 WITH frequency = '0 3 * * *' AND enabled = false"));
        assertEquals("Error: A backup configuration with name tc1 already exists",
                     cql("CREATE BACKUP CONFIGURATION tc1 OF tks TO STORE ts3 WITH frequency = '0 3 * * *'"));
        assertEquals("Error: Keyspace nope doesn't exist", cql("CREATE BACKUP CONFIGURATION tc2 OF nope TO STORE ts3 WITH frequency = '0 3 * * *'"));
        // Every named store must exist, so one unknown store rejects the statement even though ts3
        // exists.
        assertEquals("Error: Backup store nostore doesn't exist", cql("CREATE BACKUP CONFIGURATION tc2 OF tks TO STORE ts3, nostore WITH frequency = '0 3 * * *'"));
        // A store that a configuration uses cannot be dropped; the message names the
        // configurations that use it.
        assertEquals("Error: Cannot drop backup store with name ts2 as it's used by some configurations (tc1)", cql("DROP BACKUP STORE ts2"));

        // ADD and then DROP leave [ts3] as the only store.
        assertEquals("OK", cql("ALTER BACKUP CONFIGURATION tc1 ADD STORE ts3"));
        assertEquals("OK", cql("ALTER BACKUP CONFIGURATION tc1 DROP STORE ts2"));
        assertEquals("OK", cql("ALTER BACKUP CONFIGURATION tc1 WITH frequency = '15 * * * *'"));
        assertTrue(cql("LIST BACKUP CONFIGURATIONS").contains("tc1 | tks | [ts3] | 15 * * * * | false | null"));
        assertEquals("OK", cql("ALTER BACKUP CONFIGURATION tc1 WITH enabled = true"));
        // Once enabled, the last column holds the next run as a UTC instant at minute 15, matching
        // '15 * * * *'. The (?s) flag lets .* match across the listing's newlines.
        assertTrue(cql("LIST BACKUP CONFIGURATIONS").matches("(?s).*tc1 \\| tks \\| \\[ts3] \\| 15 \\* \\* \\* \\* \\| true \\| \\d{4}-\\d\\d-\\d\\dT\\d\\d:15:00Z.*"));

        assertEquals("OK", cql("DROP BACKUP CONFIGURATION tc1"));
        assertFalse(cql("LIST BACKUP CONFIGURATIONS").contains("tc1 |"));

        BackupDestinationMetadata ts2 = new BackupDestinationMetadata("ts2", "FSBlobStore", Map.of());
        BackupDestinationMetadata ts3 = new BackupDestinationMetadata("ts3", "FSBlobStore", Map.of());
        // withStores sets the list and addStore appends to it, keeping the order ts2 then ts3.
        assertEquals(List.of(ts2, ts3), BackupConfiguration.builder().withStores(ts2).addStore(ts3).build().getStores());
    }

    @Test
    void malformedStatementsAreSyntaxErrors()
    {
        // The store class must be a string literal; the parser error gives line:column and echoes
        // the statement.
        assertEquals("Error: line 1:28 mismatched input 'FSBlobStore' expecting STRING_LITERAL (CREATE BACKUP STORE s USING FSBlobStore WITH settings = {})",
                     cql("CREATE BACKUP STORE s USING FSBlobStore WITH settings = {}"));
        // The frequency is parsed as its own input. Position 1:6 and the echoed text refer to the
        // cron string "0 0 * - *", where '-' is at index 6.
        assertEquals("Error: line 1:6 no viable alternative at input '-' (0 0 * - *)",
                     cql("CREATE BACKUP CONFIGURATION tc3 OF tks TO STORE ts3 WITH frequency = '0 0 * - *'"));
    }

    @Test
    void nodeOperations()
    {
        // A NODE result prints as one 'result' column in one row; an unknown operation name is
        // reported in upper case.
        assertEquals("result\n{dc1=127.0.0.1}\n(1 rows)", cql("NODE listJobTrackerNodes()"));
        assertEquals("Error: The operation NOSUCH does not exist.", cql("NODE nosuch()"));

        Map<String, String> options = Map.of("unauthorized_access_max_attempts", "1");
        // After this setting is applied, the listing shows carol as locked.
        CassandraDaemon.rolesAuthControl.setRoleLockoutInfo(RoleResource.role("carol"), options);
        assertEquals("result\n{carol=true}\n(1 rows)", cql("NODE listRolesLockoutInfo(true)"));
        // Goes through QueryProcessor with a bind marker, so the role arrives as a UTF8 value; a
        // void operation yields ResultMessage.Void.
        ResultMessage removed = QueryProcessor.process("NODE removeRoleLockout(?)", new QueryState(ClientState.forInternalCalls()),
                                                       QueryOptions.forValues(List.of(UTF8Type.instance.decompose("carol"))));
        assertTrue(removed instanceof ResultMessage.Void);
        // With the lockout removed no locked role remains, so the map is empty, but one row is
        // still returned.
        assertEquals("result\n{}\n(1 rows)", cql("NODE listRolesLockoutInfo(true)"));
    }
}
