/*
 * Stand-in for the node's read-only array list.
 */
package org.apache.cassandra.utils;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.RandomAccess;
import java.util.function.Function;
import java.util.function.Predicate;

public class UnmodifiableArrayList<T> extends AbstractList<T> implements RandomAccess
{
    private final Object[] elements;

    private UnmodifiableArrayList(Object[] elements)
    {
        this.elements = elements;
    }

    /** The elements of {@code list} that pass {@code filter}, each mapped by {@code transform}. */
    public static <T, R> UnmodifiableArrayList<R> filterAndTransformOf(List<T> list, Predicate<? super T> filter, Function<? super T, ? extends R> transform)
    {
        return new UnmodifiableArrayList<>(list.stream().filter(filter).map(transform).toArray());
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
