package org.example.backups;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.datastax.bdp.db.backups.BackupInfo;
import com.datastax.bdp.db.backups.NodeBackupInfo;
import com.datastax.bdp.db.backups.cleaning.RetentionPolicy;
import org.apache.cassandra.schema.ReplicationParams;
import org.apache.cassandra.service.CassandraDaemon;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Cancelling and cleaning backups through the node's CQL input; the retention rule cleaning rests on. */
class RunBackupsTest
{
    private static final String[] SETTINGS = { "node.data_dir", "node.backup_service_enabled" };
    private static final String[] saved = new String[SETTINGS.length];

    @TempDir
    static Path dir;

    @BeforeAll
    static void startNode() throws Exception
    {
        Path data = Files.createDirectories(dir.resolve("data"));
        Files.writeString(data.resolve("schema.txt"), "rks.t1 UTF8Type v:UTF8Type\nempty.t1 UTF8Type\n");
        for (int i = 0; i < SETTINGS.length; i++)
            saved[i] = System.getProperty(SETTINGS[i]);
        System.setProperty("node.data_dir", data.toString());
        System.setProperty("node.backup_service_enabled", "true");
        CassandraDaemon.setup();
    }

    @AfterAll
    static void restoreSettings()
    {
        for (int i = 0; i < SETTINGS.length; i++)
        {
            if (saved[i] == null)
                System.clearProperty(SETTINGS[i]);
            else
                System.setProperty(SETTINGS[i], saved[i]);
        }
    }

    private static String cql(String statement)
    {
        return CassandraDaemon.execute(statement);
    }

    @Test
    void cancelUnknownBackupAndCleanUnknownConfiguration()
    {
        assertEquals("Error: Cannot cancel the backup as the backup with id rc1-20260101000000.000 doesn't exist", cql("CANCEL BACKUP rc1-20260101000000.000"));
        assertEquals("Error: Cannot clean the backups as the configuration with name nope doesn't exist", cql("CLEAN BACKUPS FOR CONFIGURATION nope"));
    }

    @Test
    void retentionKeepsNewestAndRunningBackups()
    {
        UUID node = UUID.randomUUID();
        List<BackupInfo> backups = List.of(backup(node, "b-3", 3, false), backup(node, "b-2", 2, true), backup(node, "b-1", 1, true));
        List<BackupInfo> toClean = RetentionPolicy.numberBased(1).apply(backups).getBackupsToClean();
        assertEquals(List.of("b-1"), toClean.stream().map(BackupInfo::getId).toList());
    }

    private static BackupInfo backup(UUID node, String id, long time, boolean complete)
    {
        NodeBackupInfo.Builder record = NodeBackupInfo.builder(id, new Date(time), node, new Date(time))
                                                      .store("s")
                                                      .keyspace("ks", Set.of("t"), "p", ReplicationParams.fromMap(Map.of()), 1, Map.of(node, Set.of("0")), node);
        return new BackupInfo(List.of((complete ? record.complete() : record.started()).build()));
    }
}
