/*
 * Stand-in for the node's per-version values: one value (a serializer, usually) for each version
 * of an enum of versions, built once.
 */
package org.apache.cassandra.utils.versioning;

import java.util.EnumMap;
import java.util.function.Function;

public class Versioned<V extends Enum<V> & Version<V>, T>
{
    private final EnumMap<V, T> values;

    public Versioned(Class<V> versionClass, Function<V, ? extends T> creator)
    {
        values = new EnumMap<>(versionClass);
        for (V version : versionClass.getEnumConstants())
            values.put(version, creator.apply(version));
    }

    public T get(V version)
    {
        return values.get(version);
    }
}
