/*
 * Stand-in for the node's map type.
 */
package org.apache.cassandra.db.marshal;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MapType<K, V> extends CollectionType<Map<K, V>>
{
    private final AbstractType<K> keys;
    private final AbstractType<V> values;

    private MapType(AbstractType<K> keys, AbstractType<V> values)
    {
        this.keys = keys;
        this.values = values;
    }

    public static <K, V> MapType<K, V> getInstance(AbstractType<K> keys, AbstractType<V> values, boolean isMultiCell)
    {
        // isMultiCell is ignored and nothing is cached, unlike Cassandra's getInstance.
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

    public ByteBuffer decompose(Map<K, V> value)
    {
        List<ByteBuffer> packed = new ArrayList<>();
        for (Map.Entry<K, V> entry : value.entrySet())
        {
            packed.add(keys.decompose(entry.getKey()));
            packed.add(values.decompose(entry.getValue()));
        }
        return pack(packed, value.size());
    }

    /** Keys in their natural order, as the node keeps them. */
    public Map<K, V> compose(ByteBuffer bytes)
    {
        ByteBuffer in = bytes.duplicate();
        // Cassandra's serializer keeps wire order in a LinkedHashMap, while this TreeMap needs
        // comparable keys.
        Map<K, V> value = new TreeMap<>();
        for (int i = in.getInt(); i > 0; i--)
            value.put(keys.compose(next(in)), values.compose(next(in)));
        return value;
    }
}
