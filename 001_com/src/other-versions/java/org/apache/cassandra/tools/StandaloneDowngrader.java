/*
 * Provides the command-line entry point that parses arguments under the tool name
 * sstabledowngrade. It then hands them to the inherited regrader run with
 * SSTableFormat.ossDowngradeVersion() as the target and the DOWNGRADE_SSTABLES operation type.
 */
package org.apache.cassandra.tools;

import org.apache.cassandra.db.compaction.OperationType;
import org.apache.cassandra.io.sstable.format.SSTableFormat;

/**
 * Downgrade sstables to the OSS downgrade version.
 */
public class StandaloneDowngrader extends StandaloneRegrader
{
    public static Options init(String[] args)
    {
        return init(args, "sstabledowngrade");
    }

    public static void run(Options options)
    {
        run(options, SSTableFormat.ossDowngradeVersion(), OperationType.DOWNGRADE_SSTABLES);
    }

    public static void main(String[] args)
    {
        // The Options that init parses are what run consumes, so init has to come first.
        Options options = init(args);
        run(options);
    }

}
