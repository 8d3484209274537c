/*
 * Stand-in for the engine's partition encoding statistics; the stand-in sstables keep none.
 */
package org.apache.cassandra.db.rows;

public class EncodingStats
{
    public static final EncodingStats NO_STATS = new EncodingStats();
}
