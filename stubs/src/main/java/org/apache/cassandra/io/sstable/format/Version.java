/*
 * Stand-in for the engine's sstable format version.
 */
package org.apache.cassandra.io.sstable.format;

public class Version
{
    public final SSTableFormat format;
    public final String version;

    Version(SSTableFormat format, String version)
    {
        this.format = format;
        this.version = version;
    }

    public boolean equals(Object o)
    {
        return o instanceof Version && ((Version) o).version.equals(version) && ((Version) o).format == format;
    }

    public int hashCode()
    {
        return version.hashCode();
    }

    public String toString()
    {
        return version;
    }
}
