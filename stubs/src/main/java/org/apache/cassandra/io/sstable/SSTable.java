/*
 * Stand-in for the engine's sstable base: the components an sstable has on disk.
 */
package org.apache.cassandra.io.sstable;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class SSTable
{
    public static Set<Component> discoverComponentsFor(Descriptor descriptor)
    {
        Set<Component> components = new HashSet<>();
        String prefix = new File(descriptor.toString()).getName() + "-";
        String[] names = descriptor.directory.list();
        for (String name : names == null ? new String[0] : names)
            if (name.startsWith(prefix))
                components.add(Component.parse(name.substring(prefix.length())));
        return components;
    }
}
