/*
 * Stand-in for the node's pair of values.
 */
package org.apache.cassandra.utils;

public class Pair<T1, T2>
{
    public final T1 left;
    public final T2 right;

    protected Pair(T1 left, T2 right)
    {
        this.left = left;
        this.right = right;
    }

    public static <X, Y> Pair<X, Y> create(X x, Y y)
    {
        return new Pair<>(x, y);
    }
}
