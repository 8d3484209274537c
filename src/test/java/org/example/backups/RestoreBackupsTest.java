/*
 * Exercises restore through CQL text sent to a node started on a temporary data directory. One
 * backup of keyspace ks, taken once in the setup, is shared by the tests, as are the live SSTable
 * files they delete and restore. This means later tests see the files earlier ones left behind.
 * The helpers send each statement through CassandraDaemon.execute and read ids from the second
 * line of the reply. They poll the data directory for a restore's staging folder to tell when a
 * restore has ended.
 */
package org.example.backups;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.datastax.bdp.cassandra.crypto.EncryptionKeyBackup;
import com.datastax.bdp.db.backups.metadata.BackedUpSSTableEncryptionKeys;

import org.apache.cassandra.service.CassandraDaemon;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Restoring backups made by the node, and cancelling a restore, through the node's CQL input. */
class RestoreBackupsTest
{
    /**
     * One line per table: keyspace.table, then the key type, then optional name:type columns.
     * Keyspace lacking has only t2, and changing gets a t2 added later, which the refusal tests
     * depend on.
     */
    private static final String SCHEMA = "ks.t1 UTF8Type v:UTF8Type\nks.t2 UTF8Type\nother.t1 UTF8Type\nother.t2 UTF8Type\nlacking.t2 UTF8Type\nbig.t1 UTF8Type\nchanging.t1 UTF8Type\n";

    @TempDir
    static Path dir;
    static Path data;
    static String backup;

    @BeforeAll
    static void backUp() throws Exception
    {
        // The schema file is written before NodeSettings.start is given the data directory. The
        // SSTables are written after it, directly into the keyspace/table folders.
        data = Files.createDirectories(dir.resolve("data"));
        Files.writeString(data.resolve("schema.txt"), SCHEMA);
        NodeSettings.start(data);
        Files.writeString(Files.createDirectories(data.resolve("ks/t1")).resolve("ks-t1-bb-1-plain-Data.db"), "UTF8Type\nk1\tv:a\n");
        Files.writeString(Files.createDirectories(data.resolve("ks/t2")).resolve("ks-t2-bb-1-plain-Data.db"), "UTF8Type\nk2\n");
        Path store = Files.createDirectories(dir.resolve("store"));
        // Every backup in this class goes to store st, so its folder must exist before any backup
        // runs.
        assertEquals("OK", cql("CREATE BACKUP STORE st USING 'FSBlobStore' WITH settings = {'path': '" + store + "'}"));
        backup = backUp("ks");
    }

    @AfterAll
    static void restoreSettings()
    {
        NodeSettings.restore();
    }

    private static String cql(String statement)
    {
        return CassandraDaemon.execute(statement);
    }

    private static String backUp(String keyspace) throws Exception
    {
        // The configuration is disabled and only runs when asked, so RUN BACKUP is the only way a
        // backup is taken here; its name is c plus the keyspace, e.g. cks.
        assertEquals("OK", cql("CREATE BACKUP CONFIGURATION c" + keyspace + " OF " + keyspace + " TO STORE st WITH frequency = '0 3 * * *' AND enabled = false"));
        // The reply is a header line followed by the id, so index 1 is the id.
        String id = cql("RUN BACKUP c" + keyspace).split("\n")[1];
        // A listing row is complete once its status column reads COMPLETE between the bar
        // separators.
        await(() -> cql("LIST BACKUPS FROM KEYSPACE " + keyspace).contains(" | COMPLETE | "));
        return id;
    }

    /** Runs the restore and waits until it has ended. */
    private static void restore(String statement) throws Exception
    {
        String result = cql(statement);
        assertTrue(result.startsWith("restore_id\n"), result);
        // The restore id on the reply's second line names the staging folder under data/restores;
        // its disappearance is taken as the end of the restore.
        Path staging = data.resolve("restores/" + result.split("\n")[1]);
        // Gives the restore time to create its staging folder, so the absence check below is not
        // met before the restore has begun.
        Thread.sleep(200);
        await(() -> !Files.exists(staging));
    }

    private static void await(java.util.function.BooleanSupplier condition) throws Exception
    {
        // The condition is checked before each 20 ms sleep; after 10 seconds of it staying false
        // the assertion fails with "timed out".
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20))
            assertTrue(System.currentTimeMillis() < end, "timed out");
    }

    private static Path sstable(String keyspace, String table, int generation)
    {
        // For example, sstable("ks", "t1", 2) gives data/ks/t1/ks-t1-bb-2-plain-Data.db.
        return data.resolve(keyspace + "/" + table + "/" + keyspace + "-" + table + "-bb-" + generation + "-plain-Data.db");
    }

    @Test
    void restoreTableKeyspaceAndIntoAnotherKeyspace() throws Exception
    {
        byte[] t1 = Files.readAllBytes(sstable("ks", "t1", 1));
        byte[] t2 = Files.readAllBytes(sstable("ks", "t2", 1));
        Files.delete(sstable("ks", "t1", 1));
        Files.delete(sstable("ks", "t2", 1));

        // A table restore brings back only t1, as generation 1, since its slot was freed above.
        restore("RESTORE ks.t1 FROM BACKUP " + backup + " FROM STORE st");
        assertArrayEquals(t1, Files.readAllBytes(sstable("ks", "t1", 1)));
        assertFalse(Files.exists(sstable("ks", "t2", 1)));

        // Restoring the whole keyspace writes t2 as generation 1. t1 comes back as generation 2,
        // because generation 1 now exists from the previous restore.
        restore("RESTORE ks FROM BACKUP " + backup + " FROM STORE st");
        assertArrayEquals(t2, Files.readAllBytes(sstable("ks", "t2", 1)));
        assertArrayEquals(t1, Files.readAllBytes(sstable("ks", "t1", 2)));

        // INTO other sends the backed-up t1 to keyspace other, where it takes generation 1.
        restore("RESTORE ks.t1 FROM BACKUP " + backup + " FROM STORE st INTO other");
        assertArrayEquals(t1, Files.readAllBytes(sstable("other", "t1", 1)));
    }

    @Test
    void refusedRestoresAndForce() throws Exception
    {
        assertEquals("Error: Cannot restore the backup as the backup with id ck-20260101000000.000 doesn't exist", cql("RESTORE ks FROM BACKUP ck-20260101000000.000 FROM STORE st"));
        // The backup holds ks.t1 but keyspace lacking has only t2, so the target table is missing.
        assertEquals("Error: Cannot restore the table t1 as it doesn't exist in keyspace lacking", cql("RESTORE ks FROM BACKUP " + backup + " FROM STORE st INTO lacking"));

        Files.writeString(Files.createDirectories(data.resolve("changing/t1")).resolve("changing-t1-bb-1-plain-Data.db"), "UTF8Type\nk1\n");
        String id = backUp("changing");
        // Adding changing.t2 to the schema file makes the keyspace's tables differ from the
        // backup's single t1, which triggers the refusal below.
        Files.writeString(data.resolve("schema.txt"), SCHEMA + "changing.t2 UTF8Type\n");
        assertEquals("Error: The tables of keyspace changing are not those of the backup " + id + ", use FORCE RESTORE to restore it anyway",
                     cql("RESTORE changing FROM BACKUP " + id + " FROM STORE st"));
        restore("FORCE RESTORE changing FROM BACKUP " + id + " FROM STORE st");
        // The live generation-1 file was never removed, so the forced restore lands as generation
        // 2.
        assertTrue(Files.exists(sstable("changing", "t1", 2)));
    }

    @Test
    void keyBackupWithoutItsKeyReadsBackWithoutOne() throws Exception
    {
        // The key backup is built from cipher, strength and key type alone, with no key material
        // given. The round trip below shows that serialising and reading it back keeps it equal.
        BackedUpSSTableEncryptionKeys keys = new BackedUpSSTableEncryptionKeys(List.of(EncryptionKeyBackup.builder("KeyRestorer").withCipher("AES")
                                                                                       .withStrength(128).withKeyType("LOCAL").build()));
        BackedUpSSTableEncryptionKeys read = BackedUpSSTableEncryptionKeys.readFrom(new ByteArrayInputStream(keys.toByteArray()));
        assertEquals(keys, read);
    }

    @Test
    void cancelRestore() throws Exception
    {
        Path live = sstable("big", "t1", 1);
        Files.createDirectories(live.getParent());
        // 1,500,000 lines of two bytes make about 3,000,000 bytes, enough for the transfer limit
        // below to keep the restore running while it is cancelled.
        Files.writeString(live, "UTF8Type\n" + "k\n".repeat(1_500_000));
        String id = backUp("big");
        Files.delete(live);

        // The store is given inline with a transfer limit of 1, instead of by name, so only this
        // restore is slowed.
        String restore = cql("RESTORE big FROM BACKUP " + id + " USING 'FSBlobStore' WITH settings = {'path': '" + dir.resolve("store") + "', 'transfer_rate_limit_mbs': '1'}");
        Path staging = data.resolve("restores/" + restore.split("\n")[1]);
        // Cancelling is only meaningful once the staging folder exists.
        await(() -> Files.exists(staging));
        assertEquals("OK", cql("CANCEL RESTORE " + restore.split("\n")[1]));
        await(() -> !Files.exists(staging));
        // After the cancel the deleted live file is not brought back.
        assertFalse(Files.exists(live));
    }
}
