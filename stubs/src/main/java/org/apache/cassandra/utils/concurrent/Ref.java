/*
 * Stand-in for the engine's counted reference to a resource: released once.
 */
package org.apache.cassandra.utils.concurrent;

import java.util.concurrent.atomic.AtomicBoolean;

public class Ref<T>
{
    private final T referent;
    private final AtomicBoolean released = new AtomicBoolean();

    public Ref(T referent)
    {
        this.referent = referent;
    }

    /**
     * Sets a flag only; the engine's Ref also runs cleanup.
     */
    public void release()
    {
        if (!released.compareAndSet(false, true))
            throw new IllegalStateException("Attempted to release reference to " + referent + " that has already been released");
    }

    public void ensureReleased()
    {
        released.set(true);
    }
}
