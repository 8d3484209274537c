/*
 * Stand-in for the engine's per-version holder: one value (typically a serializer) for each
 * constant of a version enum, built once from a factory.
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
