/*
 * Entry point that runs the shared regrade flow with the ossDowngradeVersion target, the
 * sstabledowngrade tool name and the DOWNGRADE_SSTABLES operation type.
 */
package org.apache.cassandra.tools;

import org.apache.cassandra.db.compaction.OperationType;
import org.apache.cassandra.io.sstable.format.SSTableFormat;

public class StandaloneDowngrader extends StandaloneRegrader
{
    public static void main(String[] args)
    {
        run(args, SSTableFormat.ossDowngradeVersion(), "sstabledowngrade", OperationType.DOWNGRADE_SSTABLES);
    }
}
