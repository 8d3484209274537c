/*
 * Stand-in for the engine's sstable component: one file of an sstable, named by its last part
 * ("Data.db").
 */
package org.apache.cassandra.io.sstable;

import java.util.Objects;

public class Component
{
    public static final Component DATA = new Component("Data.db");

    public final String name;

    private Component(String name)
    {
        this.name = name;
    }

    public static Component parse(String name)
    {
        return name.equals(DATA.name) ? DATA : new Component(name);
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
