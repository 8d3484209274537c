/*
 * Stand-in for the engine's sstable regrader: rewrites the one sstable of its transaction at the
 * target version, next to it or under <output dir>/<keyspace>/<table>/, with a new generation (the
 * next free one of the target directory) or the same, then deletes the source unless kept.
 */
package org.apache.cassandra.db.compaction;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import com.google.common.util.concurrent.RateLimiter;

import org.apache.cassandra.db.ColumnFamilyStore;
import org.apache.cassandra.db.lifecycle.LifecycleTransaction;
import org.apache.cassandra.io.sstable.Component;
import org.apache.cassandra.io.sstable.Descriptor;
import org.apache.cassandra.io.sstable.ISSTableScanner;
import org.apache.cassandra.io.sstable.SSTableWriterCreationHelper;
import org.apache.cassandra.io.sstable.format.SSTableReader;
import org.apache.cassandra.io.sstable.format.SSTableWriter;
import org.apache.cassandra.io.sstable.format.Version;
import org.apache.cassandra.utils.OutputHandler;

public class Regrader
{
    private final ColumnFamilyStore cfs;
    private final LifecycleTransaction txn;
    private final OutputHandler handler;
    private final Version targetVersion;
    private final File outputDirectory;
    private final RateLimiter limiter;

    public Regrader(ColumnFamilyStore cfs, LifecycleTransaction txn, OutputHandler handler, Version targetVersion)
    {
        this(cfs, txn, handler, targetVersion, null, null);
    }

    private Regrader(ColumnFamilyStore cfs, LifecycleTransaction txn, OutputHandler handler, Version targetVersion,
                     File outputDirectory, RateLimiter limiter)
    {
        this.cfs = cfs;
        this.txn = txn;
        this.handler = handler;
        this.targetVersion = targetVersion;
        this.outputDirectory = outputDirectory;
        this.limiter = limiter;
    }

    public static Regrader createOfflineRegrader(ColumnFamilyStore cfs, LifecycleTransaction txn, OutputHandler handler,
                                                 Version targetVersion, File outputDirectory, RateLimiter limiter)
    {
        return new Regrader(cfs, txn, handler, targetVersion, outputDirectory, limiter);
    }

    public void regrade(boolean keepSource, boolean keepGeneration) throws IOException
    {
        SSTableReader source = txn.onlyOne();
        Descriptor from = source.descriptor;
        File directory = outputDirectory == null
                         ? from.directory
                         : new File(outputDirectory, from.ksname + File.separator + from.cfname);
        if (!directory.isDirectory() && !directory.mkdirs())
            throw new IOException("Cannot create " + directory);
        int generation = keepGeneration ? from.generation : nextGeneration(directory);
        Descriptor to = new Descriptor(targetVersion, directory, from.ksname, from.cfname, generation, from.formatType);
        handler.output(String.format("Rewriting %s to %s", source, to.filenameFor(Component.DATA)));

        File data = from.filenameFor(Component.DATA);
        if (limiter != null)
            limiter.acquire((int) Math.max(1, Math.min(Integer.MAX_VALUE, data.length())));
        SSTableWriter writer = from.getFormat().getWriterFactory().open(to, SSTableWriterCreationHelper.toReplace(source),
                                                                        Collections.emptyList(), Collections.singleton(Component.DATA),
                                                                        txn.sstableTracker());
        ISSTableScanner scanner = source.getScanner();
        while (scanner.hasNext())
            writer.append(scanner.next());
        writer.finish(false);
        writer.close();

        if (!keepSource)
        {
            for (Component component : source.components())
                from.filenameFor(component).delete();
        }
        handler.output(String.format("Rewrote %s partitions of %s.%s", source.estimatedKeys(), cfs.metadata().keyspace, cfs.metadata().name));
    }

    private static int nextGeneration(File directory)
    {
        int max = 0;
        String[] names = directory.list();
        for (String name : names == null ? new String[0] : names)
            if (Descriptor.validFilename(name))
                max = Math.max(max, Descriptor.fromFilename(new File(directory, name)).generation);
        return max + 1;
    }
}
