/*
 * Stand-in for the engine's table directories: <data dir>/<keyspace>/<table>/ holds the live
 * sstables, its backups/ the incremental backups and snapshots/<tag>/ each snapshot.
 */
package org.apache.cassandra.db;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.io.sstable.Component;
import org.apache.cassandra.io.sstable.Descriptor;
import org.apache.cassandra.schema.TableMetadata;
import org.apache.cassandra.utils.Pair;

public class Directories
{
    public enum OnTxnErr
    {
        THROW
    }

    private final File directory;

    public Directories(TableMetadata metadata)
    {
        // The path here is keyspace/table under one data directory, while Cassandra's adds the
        // table id to the folder name and can use several data directories.
        directory = new File(DatabaseDescriptor.getDataDirectory(), metadata.keyspace + File.separator + metadata.name);
    }

    public File getDirectory()
    {
        return directory;
    }

    /**
     * The error mode is ignored in this stub, while Cassandra's lister uses it to decide how
     * leftover transaction logs are handled.
     */
    public SSTableLister sstableLister(OnTxnErr onTxnErr)
    {
        return new SSTableLister();
    }

    /** Lists the live sstables, or with a snapshot name that snapshot's alone; backups on demand. */
    public class SSTableLister
    {
        private boolean skipLive;
        private boolean includeBackups;
        private String snapshotName;

        public SSTableLister onlyBackups(boolean only)
        {
            skipLive = only;
            includeBackups = only;
            return this;
        }

        public SSTableLister includeBackups(boolean include)
        {
            includeBackups = include;
            return this;
        }

        public SSTableLister snapshots(String name)
        {
            snapshotName = name;
            return this;
        }

        public Map<Descriptor, Set<Component>> list()
        {
            List<File> dirs = new ArrayList<>();
            if (snapshotName != null)
                dirs.add(new File(directory, "snapshots" + File.separator + snapshotName));
            else
            {
                if (!skipLive)
                    dirs.add(directory);
                if (includeBackups)
                    dirs.add(new File(directory, "backups"));
            }
            Map<Descriptor, Set<Component>> sstables = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
            for (File dir : dirs)
            {
                File[] files = dir.listFiles(File::isFile);
                for (File file : files == null ? new File[0] : files)
                {
                    if (!Descriptor.validFilename(file.getName()))
                        continue;
                    Pair<Descriptor, Component> pair = Descriptor.fromFilenameWithComponent(file);
                    sstables.computeIfAbsent(pair.left, d -> new HashSet<>()).add(pair.right);
                }
            }
            return sstables;
        }
    }
}
