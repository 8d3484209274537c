/*
 * Stand-in for the engine's sstable format: the one plain format "plain", whose versions are "bb"
 * (current) and "aa" (the downgrade target). Both versions lay out their Data file the same way
 * (see SSTableReader); the version is in the file names.
 */
package org.apache.cassandra.io.sstable.format;

import java.util.Arrays;

public class SSTableFormat
{
    public enum Type
    {
        PLAIN("plain");

        public final String name;
        public final SSTableFormat info = new SSTableFormat();

        Type(String name)
        {
            this.name = name;
        }

        public static Type byName(String name)
        {
            return Arrays.stream(values()).filter(t -> t.name.equals(name)).findFirst()
                         .orElseThrow(() -> new IllegalArgumentException("Unknown sstable format " + name));
        }
    }

    private final Version current = new Version(this, "bb");
    private final Version downgrade = new Version(this, "aa");

    public static Version ossDowngradeVersion()
    {
        return Type.PLAIN.info.downgrade;
    }

    public Version getLatestVersion()
    {
        return current;
    }

    public Version getVersion(String version)
    {
        if (version.equals(current.version))
            return current;
        if (version.equals(downgrade.version))
            return downgrade;
        throw new IllegalArgumentException("Unknown sstable version " + version);
    }

    public SSTableWriter.Factory getWriterFactory()
    {
        return new SSTableWriter.Factory();
    }
}
