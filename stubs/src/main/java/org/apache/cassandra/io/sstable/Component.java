/*
 * Stand-in for the engine's sstable component: one file of an sstable, named by its last part
 * ("Data.db").
 */
package org.apache.cassandra.io.sstable;

import java.util.Objects;

public class Component
{
    /** Secondary index files are named SI_<index>... */
    public enum Type
    {
        DATA, SECONDARY_INDEX, CUSTOM
    }

    public static final Component DATA = new Component(Type.DATA, "Data.db");

    public final Type type;
    public final String name;

    private Component(Type type, String name)
    {
        this.type = type;
        this.name = name;
    }

    public static Component parse(String name)
    {
        if (name.equals(DATA.name))
            return DATA;
        return new Component(name.startsWith("SI_") ? Type.SECONDARY_INDEX : Type.CUSTOM, name);
    }

    public boolean equals(Object o)
    {
        return o instanceof Component && ((Component) o).name.equals(name);
    }

    public int hashCode()
    {
        return Objects.hash(name);
    }

    public String toString()
    {
        return name;
    }
}
