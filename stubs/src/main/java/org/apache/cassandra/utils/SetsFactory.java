/*
 * Stand-in for the engine's set factory: plain hash sets.
 */
package org.apache.cassandra.utils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class SetsFactory
{
    public static <T> Set<T> setFromCollection(Collection<T> collection)
    {
        return new HashSet<>(collection);
    }
}
