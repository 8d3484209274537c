package org.apache.cassandra.concurrent;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * A timer used to register timeouts on a given scheduler.
 */
public interface TPCTimer
{
    /**
     * Get the scheduler this timer lives on.
     */
    TPCScheduler getScheduler();


    /**
     * Register a timeout on this TPCTimer. The timeout should run the supplied
     * task after waiting delay units.
     */
    Disposable onTimeout(Runnable task, long delay, TimeUnit unit);

    /**
     * Register a timeout on this TPCTimer. The timeout should run the supplied
     * task after waiting delay units, with the given executor locals.
     */
    Disposable onTimeout(Runnable task, long delay, TimeUnit unit, ExecutorLocals locals);

    /**
     * Ends the timer as a whole; a single pending timeout is cancelled instead through the
     * Disposable returned by onTimeout.
     */
    void shutdown();

}
