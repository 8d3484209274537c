/*
 * Stand-in for the engine's row: in the stand-in sstables its text (see SSTableReader); and its
 * simple builder, which takes column values by name.
 */
package org.apache.cassandra.db.rows;

public interface Row extends Unfiltered
{
    interface SimpleBuilder
    {
        SimpleBuilder add(String columnName, Object value);
    }
}
