/*
 * Stand-in for the node's read-only array list.
 */
package org.apache.cassandra.utils;

import java.util.AbstractList;
import java.util.Collection;
import java.util.RandomAccess;

public class UnmodifiableArrayList<T> extends AbstractList<T> implements RandomAccess
{
    private final Object[] elements;

    private UnmodifiableArrayList(Object[] elements)
    {
        this.elements = elements;
    }

    @SafeVarargs
    public static <T> UnmodifiableArrayList<T> of(T... elements)
    {
        return new UnmodifiableArrayList<>(elements.clone());
    }

    public static <T> UnmodifiableArrayList<T> copyOf(Collection<? extends T> elements)
    {
        return new UnmodifiableArrayList<>(elements.toArray());
    }

    @SuppressWarnings("unchecked")
    public T get(int index)
    {
        return (T) elements[index];
    }

    public int size()
    {
        return elements.length;
    }
}
