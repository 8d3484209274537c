/*
 * Stand-in for the node's size units.
 */
package org.apache.cassandra.utils.units;

public enum SizeUnit
{
    MEGABYTES(1L << 20);

    private final long bytes;

    SizeUnit(long bytes)
    {
        this.bytes = bytes;
    }

    public long toBytes(long value)
    {
        return value * bytes;
    }
}
