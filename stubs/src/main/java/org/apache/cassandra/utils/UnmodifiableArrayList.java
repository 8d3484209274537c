/*
 * Stand-in for the engine's read-only array-backed list.
 */
package org.apache.cassandra.utils;

import java.util.AbstractList;
import java.util.List;
import java.util.RandomAccess;
import java.util.function.Function;
import java.util.function.Predicate;

public final class UnmodifiableArrayList<T> extends AbstractList<T> implements RandomAccess
{
    private final Object[] elements;

    private UnmodifiableArrayList(Object[] elements)
    {
        this.elements = elements;
    }

    public static <T> UnmodifiableArrayList<T> copyOf(List<? extends T> list)
    {
        return new UnmodifiableArrayList<>(list.toArray());
    }

    /** The elements of {@code list} that pass {@code filter}, each mapped by {@code transform}. */
    public static <T, R> UnmodifiableArrayList<R> filterAndTransformOf(List<T> list, Predicate<? super T> filter, Function<? super T, ? extends R> transform)
    {
        return new UnmodifiableArrayList<>(list.stream().filter(filter).map(transform).toArray());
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
