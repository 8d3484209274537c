/*
 * Stand-in for the engine's token range: from left (excluded) to right (included).
 */
package org.apache.cassandra.dht;

import java.util.Objects;

public class Range<T extends Comparable<? super T>>
{
    public final T left;
    public final T right;

    public Range(T left, T right)
    {
        this.left = left;
        this.right = right;
    }

    /** Whether the ring range holds {@code point}; a range from a point to itself is the whole ring. */
    public boolean contains(T point)
    {
        if (left.compareTo(right) < 0)
            return point.compareTo(left) > 0 && point.compareTo(right) <= 0;
        return point.compareTo(left) > 0 || point.compareTo(right) <= 0;
    }

    public boolean equals(Object o)
    {
        return o instanceof Range && left.equals(((Range<?>) o).left) && right.equals(((Range<?>) o).right);
    }

    public int hashCode()
    {
        return Objects.hash(left, right);
    }
}
