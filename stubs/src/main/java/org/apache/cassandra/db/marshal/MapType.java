/*
 * Stand-in for the engine's map column type. Stored form: the entry count as an int, then each
 * key and value as an int length followed by its bytes.
 */
package org.apache.cassandra.db.marshal;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

public class MapType<K, V> extends AbstractType<Map<K, V>>
{
    private final AbstractType<K> keys;
    private final AbstractType<V> values;

    private MapType(AbstractType<K> keys, AbstractType<V> values)
    {
        this.keys = keys;
        this.values = values;
    }

    /** @param isMultiCell false for a frozen map, stored as one value (the only kind here) */
    public static <K, V> MapType<K, V> getInstance(AbstractType<K> keys, AbstractType<V> values, boolean isMultiCell)
    {
        return new MapType<>(keys, values);
    }

    public AbstractType<K> getKeysType()
    {
        return keys;
    }

    public AbstractType<V> getValuesType()
    {
        return values;
    }

    public Map<K, V> compose(ByteBuffer bytes)
    {
        ByteBuffer in = bytes.duplicate();
        Map<K, V> map = new LinkedHashMap<>();
        for (int n = in.getInt(); n > 0; n--)
        {
            K key = keys.compose(next(in));
            map.put(key, values.compose(next(in)));
        }
        return map;
    }

    private static ByteBuffer next(ByteBuffer in)
    {
        int length = in.getInt();
        ByteBuffer value = in.slice().limit(length);
        in.position(in.position() + length);
        return value;
    }
}
