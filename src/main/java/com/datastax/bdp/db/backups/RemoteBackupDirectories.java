package com.datastax.bdp.db.backups;

import com.datastax.bdp.db.backups.destinations.BlobStorePath;
import com.datastax.bdp.db.backups.metadata.BackupMetadataVersion;

import java.util.UUID;

/**
 * Utility class to provide the full path to the various directories that are used to store in a remote store the
 * full path to the directories used to store the different SSTables, manifests and schema files associated with a
 * backup.
 */
public class RemoteBackupDirectories
{
    /**
     * Must stay equal to the root used by RemoteSSTablesDirectories. That way a node's metadata
     * and SSTables share the same snapshots/<hostId> prefix.
     */
    private static final String SNAPSHOTS_DIR = "snapshots";
    public static final BlobStorePath SNAPSHOTS_PATH = BlobStorePath.fromString(SNAPSHOTS_DIR);
    /**
     * Name of the backup json file.
     */
    static final String BACKUPJSON_FILENAME = "backup.json";
    private static final String SCHEMA_FILENAME = "schema.json";

    private final String backupId;
    private final BlobStorePath base;
    private final RemoteSSTablesDirectories ssTablesDirectories;

    /**
     * The version only changes the SSTables layout. The metadata and manifest paths are the same
     * for every version.
     */
    private RemoteBackupDirectories(String backupId, String hostId, BackupMetadataVersion version)
    {
        this.backupId = backupId;
        this.base = baseMetadataDirectory(hostId);
        this.ssTablesDirectories = RemoteSSTablesDirectories.create(version, hostId);
    }

    /**
     * Returns the base remote store path from which all the other paths are derived for a particular
     * node.
     */
    public static BlobStorePath baseMetadataDirectory(UUID hostId)
    {
        return baseMetadataDirectory(hostId.toString());
    }

    /**
     * Returns the base remote store path from which all the other paths are derived for a particular
     * node.
     */
    public static BlobStorePath baseMetadataDirectory(String hostId)
    {
        return BlobStorePath.of(SNAPSHOTS_DIR, hostId);
    }

    /**
     * Builds the set of directories that this node instance can use to store the different SSTables,
     * manifests and schema files associated with a backup.
     *
     * @param backupId the id of the backup
     * @param hostId   the id of the node
     */
    public static RemoteBackupDirectories create(String backupId, String hostId)
    {
        // Uses the current metadata version. Reading a backup written with an older layout needs
        // the overload that takes a version.
        return create(BackupMetadataVersion.currentVersion(), backupId, hostId);
    }

    /**
     * Builds the set of directories that this node instance can use to store the different SSTables,
     * manifests and schema files associated with a backup.
     *
     * @param backupId the id of the backup
     * @param hostId   the id of the node
     */
    public static RemoteBackupDirectories create(String backupId, UUID hostId)
    {
        return create(backupId, hostId.toString());
    }

    /**
     * Builds the set of directories that this node instance can use to store the different SSTables,
     * manifests and schema files associated with a backup.
     *
     * @param version  the backup version
     * @param backupId the id of the backup
     * @param hostId   the id of the node
     */
    public static RemoteBackupDirectories create(BackupMetadataVersion version, String backupId, String hostId)
    {
        return new RemoteBackupDirectories(backupId, hostId, version);
    }

    /**
     * Returns the path in the remote store where the SSTables files should be written.
     */
    protected final BlobStorePath getSSTablesDirectory()
    {
        return ssTablesDirectories.getSSTablesDirectory();
    }

    /**
     * Returns the path in the remote store where the SSTables files for the given keyspace and table names should be
     * written.
     *
     * @param keyspace the name of the keyspace.
     * @param table the name of the table.
     */
    public BlobStorePath getSSTablesDirectory(String keyspace, String table)
    {
        return ssTablesDirectories.getSSTablesDirectory(keyspace, table);
    }

    /**
     * Returns the path in the remote store where the SSTables files for the given keyspace but table agnostic should be
     * written.
     *
     * @param keyspace the name of the keyspace.
     */
    public BlobStorePath getSSTablesDirectory(String keyspace)
    {
        return ssTablesDirectories.getSSTablesDirectory(keyspace);
    }

    /**
     * Returns the path in the remote store where the backup json or schema files should be written.
     */
    public BlobStorePath getMetadataDirectory()
    {
        // For host "h" and backup "b", this is snapshots/h/b.
        return base.resolve(backupId);
    }

    /**
     * Returns the path in the remote store where the backup json is to be written.
     */
    public BlobStorePath getManifestPath()
    {
        // For host "h" and backup "b", this is snapshots/h/b/backup.json.
        return getMetadataDirectory().resolve(BACKUPJSON_FILENAME);
    }

    /**
     * Returns the path in the remote store where the schema file for the given keyspace name is to be written.
     *
     * @param keyspaceName name of the keyspace
     */
    public BlobStorePath getSchemaPath(String keyspaceName)
    {
        // For host "h", backup "b" and keyspace "ks", this is snapshots/h/b/ks/schema.json, so
        // each keyspace gets its own schema file.
        return getMetadataDirectory().resolve(keyspaceName).resolve(SCHEMA_FILENAME);
    }
}
