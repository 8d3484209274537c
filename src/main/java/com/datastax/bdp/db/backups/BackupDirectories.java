package com.datastax.bdp.db.backups;

import com.datastax.bdp.db.backups.destinations.BlobStorePath;
import com.datastax.bdp.db.backups.metadata.BackupMetadataVersion;

import java.nio.file.Path;
import java.util.UUID;

/**
 * Backup directories represent the directory structure used during backup, both on the remote store
 * and on the local filesystem.
 * <p>
 * The local metadata directory structure can be represented as follow:
 * <p>
 * /&lt;local directory root&gt;
 * /&lt;backup id&gt;
 * /artifacts.json                                    // list of artifacts in the backup
 * /backup.json                                       // manifest file
 * /&lt;keyspace&gt;.json                              // schema file
 */
public final class BackupDirectories
{
    private final static String ARTIFACTS_FILENAME = "artifacts.json";

    private final String backupId;

    private final Path localDirectory;

    private final RemoteBackupDirectories remoteDirectories;

    public BackupDirectories(String backupId,
                             UUID hostId,
                             Path localDirectory)
    {
        // The host id only shapes the remote layout. Local paths do not depend on it.
        this(backupId, hostId.toString(), localDirectory);
    }

    public BackupDirectories(String backupId,
                             String hostId,
                             Path localDirectory)
    {
        this.backupId = backupId;
        this.localDirectory = localDirectory;

        // The remote layout follows the metadata version current at construction, so every remote
        // path from this instance uses the same layout.
        remoteDirectories = RemoteBackupDirectories.create(BackupMetadataVersion.currentVersion(), backupId, hostId);
    }

    public BlobStorePath getSSTablesDirectory(String keyspace, String table)
    {
        return remoteDirectories.getSSTablesDirectory(keyspace, table);
    }

    public BlobStorePath getManifestPath()
    {
        return remoteDirectories.getManifestPath();
    }

    public BlobStorePath getSchemaPath(String keyspaceName)
    {
        return remoteDirectories.getSchemaPath(keyspaceName);
    }

    public Path getLocalSchemaPath(String keyspaceName)
    {
        // The schema file is named after the keyspace and sits beside the manifest and artifacts
        // files.
        return getLocalMetadataDirectory().resolve(keyspaceName + ".json");
    }

    public Path getLocalManifestPath()
    {
        return getLocalMetadataDirectory().resolve("backup.json");
    }

    public Path getLocalArtifactsPath()
    {
        return getLocalMetadataDirectory().resolve(ARTIFACTS_FILENAME);
    }

    public Path getLocalMetadataDirectory()
    {
        // Each backup id gets its own subdirectory under the root, so metadata files of different
        // backups never share a path.
        return localDirectory.resolve(backupId);
    }

    public Path getLocalDirectory()
    {
        return localDirectory;
    }
}
