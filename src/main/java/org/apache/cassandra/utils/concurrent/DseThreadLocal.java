package org.apache.cassandra.utils.concurrent;

/**
 * Per-thread value holder; isSet reports the initialized-once flag that set records.
 */
public interface DseThreadLocal<T>
{
    /**
     * Returns the value of thread local variable.
     */
    T get();

    /**
     * Sets the value for thread local variable in the current thread and initializeOnce flag.
     */
    void set(T value);

    /**
     * True if it was initializedOnce, otherwise false
     */
    boolean isSet();

    /**
     * Removes the current value for this thread local variable.
     */
    void remove();
}
