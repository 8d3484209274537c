/*
 * Drives backups end to end through CQL sent to a node started on a temporary directory, using
 * several FSBlobStore stores. Tests create their own store and configuration names, rs1 to rs6 and
 * rc1 to rc6, because the node and its configurations are shared across the class. Each backup is
 * run on demand, and its result is then polled from LIST BACKUPS until its row shows the expected
 * status. The test then inspects the store's folders for metadata and SSTable files. One test
 * calls RetentionPolicy directly on in-memory BackupInfo values, without the node.
 */
package org.example.backups;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import com.datastax.bdp.db.backups.BackupInfo;
import com.datastax.bdp.db.backups.NodeBackupInfo;
import com.datastax.bdp.db.backups.cleaning.RetentionPolicy;
import org.apache.cassandra.schema.ReplicationParams;
import org.apache.cassandra.service.CassandraDaemon;
import org.apache.cassandra.service.StorageService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Taking, listing, cancelling, cleaning and scheduling backups through the node's CQL input. */
class RunBackupsTest
{

    @TempDir
    static Path dir;

    @BeforeAll
    static void startNode() throws Exception
    {
        Path data = Files.createDirectories(dir.resolve("data"));
        // Keyspace empty gets no SSTables. slow gets its SSTable only in the cancel test, so
        // backups of it start with no data.
        Files.writeString(data.resolve("schema.txt"), "rks.t1 UTF8Type v:UTF8Type\nempty.t1 UTF8Type\nslow.t1 UTF8Type\n");
        NodeSettings.start(data);
        writeSSTable();
    }

    @AfterAll
    static void restoreSettings()
    {
        NodeSettings.restore();
    }

    private static void writeSSTable() throws Exception
    {
        Path table = Files.createDirectories(dir.resolve("data/rks/t1"));
        Files.writeString(table.resolve("rks-t1-bb-1-plain-Data.db"), "UTF8Type\nk1\tv:a\nk2\tv:b\n");
    }

    private static String cql(String statement)
    {
        return CassandraDaemon.execute(statement);
    }

    private static Path store(String name) throws Exception
    {
        Path path = Files.createDirectories(dir.resolve(name));
        // retention_number 1 lets CLEAN BACKUPS remove all but the newest backup of a
        // configuration in this store.
        assertEquals("OK", cql("CREATE BACKUP STORE " + name + " USING 'FSBlobStore' WITH settings = {'path': '" + path + "', 'retention_number': '1'}"));
        return path;
    }

    private static String run(String configuration)
    {
        String result = cql("RUN BACKUP " + configuration);
        // Ids start with the configuration name and a dash, e.g. rc1-..., which await relies on
        // when given a prefix.
        assertTrue(result.startsWith("backup_id\n" + configuration + "-"), result);
        return result.split("\n")[1];
    }

    /** Waits until LIST BACKUPS shows a backup whose id starts so with this status, and answers its id. */
    private static String await(String keyspace, String idPrefix, String status, int seconds) throws Exception
    {
        // Rows are matched on the id prefix plus the status column; the id is the row's text up to
        // its first space. A full id matches a single backup, a prefix such as rc4- matches any
        // from that configuration.
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(50))
        {
            for (String row : cql("LIST BACKUPS FROM KEYSPACE " + keyspace).split("\n"))
            {
                if (row.startsWith(idPrefix) && row.contains(" | " + status + " | "))
                    return row.substring(0, row.indexOf(' '));
            }
        }
        // fail always throws, so the return only satisfies the compiler's need for a String.
        return fail("No " + status + " backup " + idPrefix + ": " + cql("LIST BACKUPS FROM KEYSPACE " + keyspace));
    }

    private static Path metadata(Path store, String id)
    {
        // Each backup's metadata sits under snapshots/<host id>/<backup id> in the store.
        return store.resolve("snapshots/" + StorageService.instance.getLocalHostId() + "/" + id);
    }

    private static long files(Path directory) throws Exception
    {
        // A missing folder counts as zero files instead of throwing from Files.walk.
        if (!Files.exists(directory))
            return 0;
        try (Stream<Path> files = Files.walk(directory))
        {
            // Only regular files are counted, so empty folders add nothing.
            return files.filter(Files::isRegularFile).count();
        }
    }

    @Test
    void runListAndClean() throws Exception
    {
        Path store = store("rs1");
        assertEquals("OK", cql("CREATE BACKUP CONFIGURATION rc1 OF rks TO STORE rs1 WITH frequency = '0 3 * * *' AND enabled = false"));
        String first = await("rks", run("rc1"), "COMPLETE", 10);
        assertTrue(Files.exists(metadata(store, first).resolve("backup.json")));
        assertTrue(Files.exists(metadata(store, first).resolve("rks/schema.json")));
        // SSTables are kept under a per-keyspace folder beside the backup folders, not inside any
        // one backup.
        Path sstables = store.resolve("snapshots/" + StorageService.instance.getLocalHostId() + "/sstables/rks/t1");
        assertTrue(files(sstables) > 0);
        String second = await("rks", run("rc1"), "COMPLETE", 10);

        assertEquals("OK", cql("CLEAN BACKUPS FOR CONFIGURATION rc1"));
        // Cleaning runs in the background, so the listing is polled for up to 10 seconds until the
        // first backup drops out.
        for (long end = System.currentTimeMillis() + 10000; cql("LIST BACKUPS FROM KEYSPACE rks").contains(first) && System.currentTimeMillis() < end; )
            Thread.sleep(50);
        assertFalse(cql("LIST BACKUPS FROM KEYSPACE rks").contains(first));
        assertFalse(Files.exists(metadata(store, first)));
        assertTrue(Files.exists(metadata(store, second).resolve("backup.json")));
        // The shared SSTable folder still has files after cleaning, since the kept second backup
        // refers to them.
        assertTrue(files(sstables) > 0);
    }

    @Test
    void cancelUnknownBackup()
    {
        assertEquals("Error: Cannot cancel the backup as the backup with id rc1-20260101000000.000 doesn't exist", cql("CANCEL BACKUP rc1-20260101000000.000"));
    }

    @Test
    void cancelledBackupStaysIncompleteWithoutItsSnapshot() throws Exception
    {
        Path table = Files.createDirectories(dir.resolve("data/slow/t1"));
        // 4 << 20 is 4,194,304 characters of value, which the rate-limited store below takes long
        // enough to upload that the backup is still running when cancelled.
        Files.writeString(table.resolve("slow-t1-bb-1-plain-Data.db"), "UTF8Type\nk1\t" + "v".repeat(4 << 20) + "\n");
        Path store = Files.createDirectories(dir.resolve("rs6"));
        assertEquals("OK", cql("CREATE BACKUP STORE rs6 USING 'FSBlobStore' WITH settings = {'path': '" + store + "', 'transfer_rate_limit_mbs': '1'}"));
        assertEquals("OK", cql("CREATE BACKUP CONFIGURATION rc6 OF slow TO STORE rs6 WITH frequency = '0 3 * * *' AND enabled = false"));
        String id = run("rc6");
        // A backup's local snapshot is named after its id inside the table folder.
        Path snapshot = table.resolve("snapshots/" + id);
        for (long end = System.currentTimeMillis() + 10000; !Files.exists(snapshot) && System.currentTimeMillis() < end; )
            Thread.sleep(10);
        assertEquals("OK", cql("CANCEL BACKUP " + id));
        for (long end = System.currentTimeMillis() + 10000; Files.exists(snapshot) && System.currentTimeMillis() < end; )
            Thread.sleep(50);
        assertFalse(Files.exists(snapshot));
        // Only one second is allowed, since by now the cancel has already removed the snapshot.
        await("slow", id, "INCOMPLETE", 1);
    }

    @Test
    void emptyKeyspaceCompletesAndFailingStoreLeavesIncomplete() throws Exception
    {
        Path store = store("rs2");
        assertEquals("OK", cql("CREATE BACKUP CONFIGURATION rc2 OF empty TO STORE rs2 WITH frequency = '0 3 * * *' AND enabled = false"));
        String empty = await("empty", run("rc2"), "COMPLETE", 10);
        // With no SSTables, the backup's metadata folder holds exactly two files.
        assertEquals(2, files(metadata(store, empty)));

        Path failing = store("rs3");
        Path keyspaceDir = Files.createDirectories(failing.resolve("snapshots/" + StorageService.instance.getLocalHostId() + "/sstables"));
        // A regular file named rks stands where the keyspace's SSTable folder would go, so
        // uploading rks's SSTables to rs3 fails.
        Files.writeString(keyspaceDir.resolve("rks"), "not a directory");
        assertEquals("OK", cql("CREATE BACKUP CONFIGURATION rc3 OF rks TO STORE rs3 WITH frequency = '0 3 * * *' AND enabled = false"));
        String failed = await("rks", run("rc3"), "INCOMPLETE", 10);
        // A failed backup leaves no backup.json, which keeps it from reading as complete.
        assertFalse(Files.exists(metadata(failing, failed).resolve("backup.json")));
    }

    @Test
    void failedBackupIsRetriedUnderItsId() throws Exception
    {
        Path store = store("rs5");
        assertEquals("OK", cql("CREATE BACKUP CONFIGURATION rc5 OF empty TO STORE rs5 WITH frequency = '0 3 * * *' AND enabled = false"));
        // Deleting the store folder after the configuration exists makes the first run fail.
        Files.delete(store);
        String failed = await("empty", run("rc5"), "INCOMPLETE", 10);
        Files.createDirectories(store);
        // Once the folder is back the same id reaches COMPLETE with no second RUN BACKUP, so the
        // failed backup is retried by itself.
        assertEquals(failed, await("empty", failed, "COMPLETE", 10));
    }

    @Test
    void enabledConfigurationTakesBackupsByItself() throws Exception
    {
        store("rs4");
        // The cron expression fires every minute, hence the 70-second wait below.
        assertEquals("OK", cql("CREATE BACKUP CONFIGURATION rc4 OF empty TO STORE rs4 WITH frequency = '* * * * *' AND enabled = true"));
        await("empty", "rc4-", "COMPLETE", 70);
        // Disabling stops this configuration from taking further backups for the rest of the
        // class.
        assertEquals("OK", cql("ALTER BACKUP CONFIGURATION rc4 WITH enabled = false"));
    }

    @Test
    void retentionKeepsNewestAndRunningBackups()
    {
        UUID node = UUID.randomUUID();
        // b-3 is newest but only started, while b-2 and b-1 are complete, with times 3, 2 and 1.
        List<BackupInfo> backups = List.of(backup(node, "b-3", 3, false), backup(node, "b-2", 2, true), backup(node, "b-1", 1, true));
        // Keeping one backup keeps b-2 as the newest complete one and b-3 because it is still
        // running, which leaves only b-1 to clean.
        List<BackupInfo> toClean = RetentionPolicy.numberBased(1).apply(backups).getBackupsToClean();
        assertEquals(List.of("b-1"), toClean.stream().map(BackupInfo::getId).toList());
    }

    private static BackupInfo backup(UUID node, String id, long time, boolean complete)
    {
        NodeBackupInfo.Builder record = NodeBackupInfo.builder(id, new Date(time), node, new Date(time))
                                                      .store("s")
                                                      .keyspace("ks", Set.of("t"), "p", ReplicationParams.fromMap(Map.of()), 1, Map.of(node, Set.of("0")), node);
        // The complete flag picks complete() or started(), which sets the status the retention
        // policy sees.
        return new BackupInfo(List.of((complete ? record.complete() : record.started()).build()));
    }
}
