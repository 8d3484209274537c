/*
 * Stand-in for the node's list type.
 */
package org.apache.cassandra.db.marshal;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ListType<T> extends CollectionType<List<T>>
{
    private final AbstractType<T> elements;

    private ListType(AbstractType<T> elements)
    {
        this.elements = elements;
    }

    public static <T> ListType<T> getInstance(AbstractType<T> elements, boolean isMultiCell)
    {
        // isMultiCell is ignored and nothing is cached, unlike Cassandra's getInstance.
        return new ListType<>(elements);
    }

    public ByteBuffer decompose(List<T> value)
    {
        List<ByteBuffer> packed = new ArrayList<>();
        for (T element : value)
            packed.add(elements.decompose(element));
        return pack(packed, value.size());
    }

    public List<T> compose(ByteBuffer bytes)
    {
        ByteBuffer in = bytes.duplicate();
        List<T> value = new ArrayList<>();
        for (int i = in.getInt(); i > 0; i--)
            value.add(elements.compose(next(in)));
        return value;
    }
}
