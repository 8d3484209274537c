/*
 * Stand-in for the engine's row or range tombstone marker of a partition.
 */
package org.apache.cassandra.db.rows;

public interface Unfiltered
{
}
