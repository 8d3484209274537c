/*
 * Stand-in for the engine's sstable descriptor. An sstable's files sit in its table directory and
 * are named <keyspace>-<table>-<version>-<generation>-<format>-<component>, e.g.
 * ks1-t1-bb-1-plain-Data.db.
 */
package org.apache.cassandra.io.sstable;

import java.io.File;
import java.util.Objects;

import org.apache.cassandra.io.sstable.format.SSTableFormat;
import org.apache.cassandra.io.sstable.format.Version;
import org.apache.cassandra.utils.Pair;

public class Descriptor
{
    public final File directory;
    public final String ksname;
    public final String cfname;
    public final Version version;
    public final int generation;
    public final SSTableFormat.Type formatType;

    /** An sstable of the format's current version. */
    public Descriptor(File directory, String ksname, String cfname, int generation, SSTableFormat.Type formatType)
    {
        this(formatType.info.getLatestVersion(), directory, ksname, cfname, generation, formatType);
    }

    public Descriptor(Version version, File directory, String ksname, String cfname, int generation, SSTableFormat.Type formatType)
    {
        this.version = version;
        this.directory = directory;
        this.ksname = ksname;
        this.cfname = cfname;
        this.generation = generation;
        this.formatType = formatType;
    }

    public SSTableFormat getFormat()
    {
        return formatType.info;
    }

    public File filenameFor(Component component)
    {
        return new File(this + "-" + component.name);
    }

    /** The component's file name, without its directory. */
    public String relativeFilenameFor(Component component)
    {
        return filenameFor(component).getName();
    }

    public static Descriptor fromFilename(File file)
    {
        return fromFilenameWithComponent(file).left;
    }

    public static Pair<Descriptor, Component> fromFilenameWithComponent(File file)
    {
        String[] parts = file.getName().split("-", 6);
        if (parts.length != 6 || !parts[3].matches("\\d+"))
            throw new IllegalArgumentException("Invalid sstable file name " + file);
        SSTableFormat.Type type = SSTableFormat.Type.byName(parts[4]);
        File directory = file.getAbsoluteFile().getParentFile();
        Descriptor descriptor = new Descriptor(type.info.getVersion(parts[2]), directory, parts[0], parts[1], Integer.parseInt(parts[3]), type);
        return Pair.create(descriptor, Component.parse(parts[5]));
    }

    public static boolean validFilename(String name)
    {
        try
        {
            fromFilenameWithComponent(new File(name));
            return true;
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
    }

    public static Component componentFromFilename(File file)
    {
        return fromFilenameWithComponent(file).right;
    }

    public boolean equals(Object o)
    {
        // Equality and hash here compare the whole name, version included, whereas the engine's
        // descriptor leaves the version out of equality.
        return o instanceof Descriptor && o.toString().equals(toString());
    }

    public int hashCode()
    {
        return toString().hashCode();
    }

    public String toString()
    {
        return new File(directory, String.join("-", ksname, cfname, version.toString(), String.valueOf(generation), formatType.name)).getPath();
    }
}
