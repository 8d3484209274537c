/*
 * Runs forwarded schema changes one at a time on a single daemon thread with a bounded queue. The
 * same executor takes work from two sides: enqueue submits TPCRunnable tasks to it directly, and
 * createWorker hands out workers from an RxJava Scheduler built over it. Both share the one thread
 * and the one queue, so their tasks run in a single submission order. Once the queue is full,
 * further submissions fail with RejectedExecutionException instead of blocking. Whether the caller
 * is on this thread is decided by its thread class, which only the executor's factory creates.
 */
package com.datastax.bdp.schema.forwarding;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.cassandra.concurrent.DebuggableThreadPoolExecutor;
import org.apache.cassandra.concurrent.StagedScheduler;
import org.apache.cassandra.concurrent.TPCRunnable;
import org.apache.cassandra.concurrent.TPCUtils;

/**
 * Separate, single threaded executor for queued schema changes.
 * This is the ThreadPool where we eventually run the execution of those DDL statements
 * that were forwarded to us.
 *
 * Up to MAXIMUM_PENDING_SCHEMA_CHANGES tasks may be queued; any further task is rejected.
 */
public class SchemaChangeProcessor extends StagedScheduler
{
    /**
     * This is the capacity of the executor's queue. The task that is currently running is not
     * counted, so 1024 tasks can wait behind it.
     */
    private static final int MAXIMUM_PENDING_SCHEMA_CHANGES = 1024;

    /**
     * Core and maximum size are both 1, so tasks run strictly one after another. The factory makes
     * every worker a SchemaChangeProcessorThread, which is what isOnScheduler and isProcessingThis
     * test for.
     */
    private final DebuggableThreadPoolExecutor singleThreadExecutor = new DebuggableThreadPoolExecutor(
                                                                                                      1,
                                                                                                      1,
                                                                                                      Integer.MAX_VALUE,
                                                                                                      TimeUnit.SECONDS,
                                                                                                      new ArrayBlockingQueue<>(MAXIMUM_PENDING_SCHEMA_CHANGES),
                                                                                                      SchemaChangeProcessorThread::new);

    private final Scheduler scheduler;

    /**
     * The holder class is not loaded until instance() is first called, so the executor is built
     * lazily and the JVM's class initialization makes that thread-safe.
     */
    private static class InstanceHolder
    {
        public static final SchemaChangeProcessor instance = new SchemaChangeProcessor();
    }

    public static SchemaChangeProcessor instance()
    {
        // The assertion is checked only when assertions are enabled; with them off, the instance
        // is returned even if forwarding is disabled.
        assert SchemaLeaderManager.SCHEMA_CHANGE_FORWARDING_ENABLED;
        return InstanceHolder.instance;
    }

    private SchemaChangeProcessor()
    {
        // The handler throws at once, so a full queue fails the submitter instead of blocking it
        // or dropping the task silently.
        singleThreadExecutor.setRejectedExecutionHandler(((r, executor) -> { throw new RejectedExecutionException(); }));
        // The scheduler must wrap this same executor so that Rx work and enqueued tasks share its
        // single thread.
        scheduler = Schedulers.from(singleThreadExecutor);
    }

    protected boolean isOnScheduler(Thread thread)
    {
        // The type check is sufficient because only this executor's thread factory creates
        // SchemaChangeProcessorThread objects.
        return thread instanceof SchemaChangeProcessorThread;
    }

    public int metricsCoreId()
    {
        return TPCUtils.getNumCores();
    }

    /**
     * The call returns immediately; it throws RejectedExecutionException when 1024 tasks are
     * already waiting.
     */
    public void enqueue(TPCRunnable runnable)
    {
        singleThreadExecutor.execute(runnable);
    }

    public Scheduler.Worker createWorker()
    {
        return scheduler.createWorker();
    }

    public static boolean isProcessingThis()
    {
        return Thread.currentThread() instanceof SchemaChangeProcessorThread;
    }

    /**
     * The thread is a daemon, so an idle processor thread does not keep the JVM from exiting.
     */
    private static class SchemaChangeProcessorThread extends Thread
    {
        SchemaChangeProcessorThread(Runnable runnable)
        {
            super(runnable, "SchemaChangeProcessorThread");
            setDaemon(true);
        }
    }
}
