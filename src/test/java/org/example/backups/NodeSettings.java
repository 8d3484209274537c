package org.example.backups;

import java.nio.file.Path;

import org.apache.cassandra.service.CassandraDaemon;

/** Starts the node on a data directory with the backup service enabled, and puts the settings back after. */
final class NodeSettings
{
    private static final String[] SETTINGS = { "node.data_dir", "node.backup_service_enabled" };
    private static final String[] saved = new String[SETTINGS.length];

    static void start(Path data) throws Exception
    {
        for (int i = 0; i < SETTINGS.length; i++)
            saved[i] = System.getProperty(SETTINGS[i]);
        System.setProperty("node.data_dir", data.toString());
        System.setProperty("node.backup_service_enabled", "true");
        // a short back-off for failed backups: read once, when the first backup task is made
        System.setProperty("dse.backups.initial_backoff_in_seconds", "1");
        CassandraDaemon.setup();
    }

    static void restore()
    {
        for (int i = 0; i < SETTINGS.length; i++)
        {
            if (saved[i] == null)
                System.clearProperty(SETTINGS[i]);
            else
                System.setProperty(SETTINGS[i], saved[i]);
        }
    }
}
