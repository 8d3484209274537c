/*
 * Stand-in for the engine's throwable helpers.
 */
package org.apache.cassandra.utils;

public final class Throwables
{
    private Throwables()
    {
    }

    /** The given throwable as an unchecked one: itself if it is, else wrapped. */
    public static RuntimeException unchecked(Throwable t)
    {
        return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
    }
}
