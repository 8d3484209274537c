/*
 * Stand-in for the node's set type.
 */
package org.apache.cassandra.db.marshal;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SetType<T> extends CollectionType<Set<T>>
{
    private final AbstractType<T> elements;

    private SetType(AbstractType<T> elements)
    {
        this.elements = elements;
    }

    public static <T> SetType<T> getInstance(AbstractType<T> elements, boolean isMultiCell)
    {
        // isMultiCell is ignored and nothing is cached, unlike Cassandra's getInstance.
        return new SetType<>(elements);
    }

    public ByteBuffer decompose(Set<T> value)
    {
        List<ByteBuffer> packed = new ArrayList<>();
        for (T element : value)
            packed.add(elements.decompose(element));
        return pack(packed, value.size());
    }

    /** Elements in their natural order, as the node keeps them. */
    public Set<T> compose(ByteBuffer bytes)
    {
        ByteBuffer in = bytes.duplicate();
        // Cassandra keeps wire order in a LinkedHashSet, while this TreeSet needs comparable
        // elements.
        Set<T> value = new TreeSet<>();
        for (int i = in.getInt(); i > 0; i--)
            value.add(elements.compose(next(in)));
        return value;
    }
}
