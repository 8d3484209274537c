/*
 * Stand-in for the engine's tracker of the new sstables an operation writes.
 */
package org.apache.cassandra.db.lifecycle;

import org.apache.cassandra.io.sstable.format.SSTableWriter;

public interface LifecycleNewTracker
{
    void trackNew(SSTableWriter writer);
}
