/*
 * Stand-in for the engine's map factory: plain hash maps.
 */
package org.apache.cassandra.utils;

import java.util.HashMap;
import java.util.Map;

public class MapsFactory
{
    public static <K, V> Map<K, V> newMap()
    {
        return new HashMap<>();
    }
}
