package com.datastax.bdp.db.backups;

import com.datastax.bdp.db.backups.destinations.BlobStorePath;
import com.datastax.bdp.db.backups.metadata.BackupMetadataVersion;

import java.util.UUID;

/**
 * All paths derive from snapshots/<hostId>/sstables. Subclasses only decide how keyspace and table
 * extend it, which depends on the metadata version.
 */
public abstract class RemoteSSTablesDirectories
{
    private static final String SNAPSHOTS_DIR = "snapshots";
    public static final String SSTABLES_DIR = "sstables";
    private final BlobStorePath base;

    public RemoteSSTablesDirectories(String hostId)
    {
        // For host "h" this base is snapshots/h/sstables.
        base = BlobStorePath.of(SNAPSHOTS_DIR, hostId, SSTABLES_DIR);
    }

    /**
     * Creates an instance of {@link RemoteSSTablesDirectories} for the current backup metadata version allowing to
     * obtain the path to where SSTables will be stored or loaded according the metadata version used.
     * @param hostId the id of the host. Used for building directory names.
     * @return an instance of RemoteSSTablesDirectories
     */
    public static RemoteSSTablesDirectories create(String hostId)
    {
        // Uses the current metadata version, so SSTables paths from here match newly written
        // backups.
        return create(BackupMetadataVersion.currentVersion(), hostId);
    }

    /**
     * Creates an instance of {@link RemoteSSTablesDirectories} for the current backup metadata version allowing to
     * obtain the path to where SSTables will be stored or loaded according the metadata version used.
     * @param hostId the id of the host. Used for building directory names.
     * @return an instance of RemoteSSTablesDirectories
     */
    public static RemoteSSTablesDirectories create(UUID hostId)
    {
        return create(BackupMetadataVersion.currentVersion(), hostId.toString());
    }

    /**
     * Creates an instance of {@link RemoteSSTablesDirectories} for the specified version allowing to
     * obtain the path to where SSTables will be stored or loaded according the metadata version used.
     *
     * @param version which version of the backup metadata to use
     * @param hostId  the id of the host. Used for building directory names.
     * @return an instance of RemoteSSTablesDirectories
     */
    public static RemoteSSTablesDirectories create(BackupMetadataVersion version, String hostId)
    {
        // V1 keeps every keyspace and table in one flat directory and ignores both arguments.
        // Every other version nests keyspace and then table under the base.
        if (version == BackupMetadataVersion.V1)
        {
            return new RemoteSSTablesDirectories(hostId)
            {
                @Override
                public BlobStorePath getSSTablesDirectory(String keyspace, String table)
                {
                    return getSSTablesDirectory();
                }

                @Override
                public BlobStorePath getSSTablesDirectory(String keyspace)
                {
                    return getSSTablesDirectory();
                }
            };
        }
        else
        {
            return new RemoteSSTablesDirectories(hostId)
            {
                @Override
                public BlobStorePath getSSTablesDirectory(String keyspace, String table)
                {
                    // For host "h", keyspace "ks" and table "t", this is
                    // snapshots/h/sstables/ks/t.
                    return getSSTablesDirectory(keyspace).resolve(table);
                }

                @Override
                public BlobStorePath getSSTablesDirectory(String keyspace)
                {
                    return getSSTablesDirectory().resolve(keyspace);
                }
            };
        }
    }

    /**
     * Returns the path in the remote store where the SSTables files for the given keyspace and table names should be
     * written.
     *
     * @param keyspace the name of the keyspace.
     * @param table the name of the table.
     */
    public abstract BlobStorePath getSSTablesDirectory(String keyspace, String table);
    /**
     * Returns the path in the remote store where the SSTables files for the given keyspace but table agnostic should be
     * written.
     *
     * @param keyspace the name of the keyspace.
     */
    public abstract BlobStorePath getSSTablesDirectory(String keyspace);


    /**
     * Returns the path in the remote store where the SSTables files are stored at a keyspace-table agnostic level.
     */
    protected final BlobStorePath getSSTablesDirectory()
    {
        // This is the shared base for all keyspaces. V1 layouts return it for every keyspace and
        // table.
        return base;
    }
}
