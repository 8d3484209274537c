/*
 * Stand-in for the engine's set of a partition's columns; the stand-in sstables keep rows as text.
 */
package org.apache.cassandra.db;

public class RegularAndStaticColumns
{
    public static final RegularAndStaticColumns NONE = new RegularAndStaticColumns();
}
