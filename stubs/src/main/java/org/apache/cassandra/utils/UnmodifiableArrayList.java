/*
 * Stand-in for the node's read-only array list.
 */
package org.apache.cassandra.utils;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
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

    public static <T> UnmodifiableArrayList<T> emptyList()
    {
        return new UnmodifiableArrayList<>(new Object[0]);
    }

    public static <T> Builder<T> builder()
    {
        return new Builder<>();
    }

    public static class Builder<T>
    {
        private final List<T> elements = new ArrayList<>();

        public Builder<T> add(T element)
        {
            elements.add(element);
            return this;
        }

        public Builder<T> addAll(Collection<? extends T> added)
        {
            elements.addAll(added);
            return this;
        }

        public UnmodifiableArrayList<T> build()
        {
            return copyOf(elements);
        }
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
