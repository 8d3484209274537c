/*
 * Stand-in for the engine's table store: one per table of the node's schema (Schema), holding the
 * table's NodeSync tracker; for offline tools, the table's metadata and directories.
 */
package org.apache.cassandra.db;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cassandra.io.sstable.Descriptor;
import org.apache.cassandra.schema.Schema;
import org.apache.cassandra.schema.TableId;
import org.apache.cassandra.schema.TableMetadata;

public class ColumnFamilyStore
{
    private static final Map<TableId, ColumnFamilyStore> stores = new ConcurrentHashMap<>();

    public final NodeSyncTracker nodeSyncTracker = new NodeSyncTracker();

    private final TableMetadata metadata;

    private ColumnFamilyStore()
    {
        this.metadata = null;
    }

    public ColumnFamilyStore(TableMetadata metadata)
    {
        this.metadata = metadata;
    }

    public TableMetadata metadata()
    {
        return metadata;
    }

    public Directories getDirectories()
    {
        return new Directories(metadata);
    }

    /** Hard-links the table's live sstable files into snapshots/<tag>/. */
    public void snapshot(String tag) throws IOException
    {
        File directory = getDirectories().getDirectory();
        File snapshot = new File(directory, "snapshots" + File.separator + tag);
        Files.createDirectories(snapshot.toPath());
        File[] files = directory.listFiles(File::isFile);
        for (File file : files == null ? new File[0] : files)
        {
            if (Descriptor.validFilename(file.getName()))
                Files.createLink(new File(snapshot, file.getName()).toPath(), file.toPath());
        }
    }

    /** Deletes the snapshot with this tag. */
    public void clearSnapshot(String tag)
    {
        File snapshot = new File(getDirectories().getDirectory(), "snapshots" + File.separator + tag);
        File[] files = snapshot.listFiles();
        for (File file : files == null ? new File[0] : files)
            file.delete();
        snapshot.delete();
    }

    /** The store of the table with this id, or null if the schema has no such table. */
    public static ColumnFamilyStore getIfExists(TableId id)
    {
        if (!inSchema(id))
        {
            stores.remove(id);
            return null;
        }
        return stores.computeIfAbsent(id, table -> new ColumnFamilyStore());
    }

    private static boolean inSchema(TableId id)
    {
        return Schema.instance.keyspaces().values().stream().flatMap(List::stream).anyMatch(table -> table.id.equals(id));
    }
}
