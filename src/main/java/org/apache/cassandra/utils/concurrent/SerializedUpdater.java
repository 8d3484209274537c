/*
 * Runs a supplied update function on an IO scheduler, one run at a time, and merges requests that
 * arrive while a run is under way into a later pass. One atomic bit set holds DIRTY, SAVING,
 * ERROR, CLOSING and CLOSED. markDirty sets DIRTY and SAVING and schedules updater only when
 * SAVING was clear; updater keeps looping until it can clear SAVING while DIRTY is clear and no
 * futures are queued. blockingUpdate queues a future that a later run completes or fails, and
 * close waits for pending work before marking the instance closed. Run counts, failures and
 * runtimes are kept as counters and can be exposed as gauges.
 */
package org.apache.cassandra.utils.concurrent;

import com.codahale.metrics.Gauge;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.util.concurrent.Futures;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.cassandra.concurrent.TPC;
import org.apache.cassandra.concurrent.TPCTaskType;
import org.apache.cassandra.concurrent.TPCUtils;
import org.apache.cassandra.concurrent.TracingAwareExecutor;
import org.apache.cassandra.metrics.AbstractMetricNameFactory;
import org.apache.cassandra.metrics.CassandraMetricsRegistry;
import org.apache.cassandra.utils.JVMStabilityInspector;
import org.apache.cassandra.utils.time.ApolloTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serialized invocation of an "updater" function (presumably an expensive thing) driving certain
 * {@link #markDirty()} calls, which do "mark" the state of the object that invoked the updater-function
 * as "dirty" but continue without performing the "save" operation.
 */
public class SerializedUpdater implements Closeable
{
    private static final Logger logger = LoggerFactory.getLogger(SerializedUpdater.class);
    /**
     * Bit set made of the constants below; every change goes through a compare-and-set so that
     * concurrent set and clear calls never lose each other's bits.
     */
    private final AtomicInteger flags = new AtomicInteger();
    private static final int DIRTY = 1;
    private static final int SAVING = 2;
    private static final int ERROR = 4;
    private static final int CLOSING = 8;
    private static final int CLOSED = 16;
    /**
     * Future of the most recently scheduled updater run; it starts as an already completed future,
     * so close never waits on null.
     */
    private volatile Future<?> updaterFuture = Futures.immediateFuture(null);
    private final Runnable updateFunction;
    /**
     * Futures from blockingUpdate; each pass drains this queue before calling the function, so a
     * future is settled only by a run that began after it was queued.
     */
    private final BlockingQueue<CompletableFuture<?>> syncUpdates = new LinkedBlockingQueue<>();
    /**
     * Last throwable from the update function; updater resets it to null after a later successful
     * pass.
     */
    private volatile Throwable error;
    private final String name;
    private final TPCTaskType tpcTaskType;

    /**
     * These counters are written only inside updater and are read by the getters and gauges.
     */
    private volatile long updateFunctionInvocations;
    private volatile long updateFunctionFailures;
    private volatile long updateFunctionTotalSuccessfulRuntime;
    private volatile long updateFunctionTotalRuntime;
    private volatile long lastUpdateFunctionRuntime;

    public SerializedUpdater(Runnable updateFunction, String name, TPCTaskType tpcTaskType)
    {
        this.updateFunction = updateFunction;
        this.name = name;
        this.tpcTaskType = tpcTaskType;
    }

    /**
     * Sets CLOSING first so that further markDirty calls throw, then polls while DIRTY or SAVING
     * is set. CLOSED is set in the finally block even if the wait throws.
     */
    public void close()
    {
        if (hasFlag(CLOSED))
            return;

        setFlag(CLOSING);

        int i = 0;

        try
        {

            while ((flags() & (DIRTY | SAVING)) != 0)
            {
                // Allows 15 waits of one second each, so a run still busy after roughly 15 seconds
                // makes close throw.
                if (i == 15)
                    throw new IllegalStateException("Could not terminate SerializedUpdater - flags=" + flags());
                try
                {
                    // A timeout only means the run is still going; other exceptions from the wait
                    // propagate out of close.
                    TPCUtils.blockingGet(updaterFuture, 1, TimeUnit.SECONDS);
                } catch (TimeoutException ignore)
                {
                    // it's OK to ignore this one, but unhandled exceptions from the updater function must be rethrown
                }
                i++;
            }

            if (hasFlag(ERROR))
                logger.error("Closing SerializedUpdater for update-function '{}' in error state (stack trace indicates the previous error condition)", name, error);
        } finally
        {
            // clear the CLOSING flag and mark the instance as closed
            clearFlag(CLOSING);
            setFlag(CLOSED);
        }
    }

    public long getUpdateFunctionInvocations()
    {
        return updateFunctionInvocations;
    }

    public long getUpdateFunctionFailures()
    {
        return updateFunctionFailures;
    }

    public long getUpdateFunctionTotalRuntimeNanos()
    {
        return updateFunctionTotalRuntime;
    }

    public long getUpdateFunctionTotalSuccessfulRuntimeNanos()
    {
        return updateFunctionTotalSuccessfulRuntime;
    }

    public long getLastUpdateFunctionRuntimeNanos()
    {
        return lastUpdateFunctionRuntime;
    }

    public void registerMetrics(CassandraMetricsRegistry registry, AbstractMetricNameFactory nameFactory)
    {
        // The gauge names must match those removed in unregisterMetrics.
        registry.register(nameFactory.createMetricName("updates"), (Gauge<Long>) this::getUpdateFunctionInvocations);
        registry.register(nameFactory.createMetricName("failedUpdates"), (Gauge<Long>) this::getUpdateFunctionFailures);
        registry.register(nameFactory.createMetricName("lastRuntimeNanos"), (Gauge<Long>) this::getLastUpdateFunctionRuntimeNanos);
        registry.register(nameFactory.createMetricName("totalRuntimeNanos"), (Gauge<Long>) this::getUpdateFunctionTotalRuntimeNanos);
        registry.register(nameFactory.createMetricName("totalSuccessfulRuntimeNanos"), (Gauge<Long>) this::getUpdateFunctionTotalSuccessfulRuntimeNanos);
    }

    public void unregisterMetrics(CassandraMetricsRegistry registry, AbstractMetricNameFactory nameFactory)
    {
        registry.remove(nameFactory.createMetricName("updates"));
        registry.remove(nameFactory.createMetricName("failedUpdates"));
        registry.remove(nameFactory.createMetricName("lastRuntimeNanos"));
        registry.remove(nameFactory.createMetricName("totalRuntimeNanos"));
        registry.remove(nameFactory.createMetricName("totalSuccessfulRuntimeNanos"));
    }

    public boolean isClosed()
    {
        return hasFlag(CLOSED);
    }

    public boolean isDirty()
    {
        return hasFlag(DIRTY);
    }

    public boolean isSaving()
    {
        return hasFlag(SAVING);
    }

    public boolean isError()
    {
        return hasFlag(ERROR);
    }

    public Throwable getError()
    {
        return error;
    }

    /**
     * Lock-free; throws once CLOSING or CLOSED is set.
     */
    public void markDirty()
    {
        // lock-free CAS loop setting DIRTY and SAVING
        int current;
        boolean saving;
        for (; ; )
        {
            current = flags();
            if (hasFlag(current, CLOSING | CLOSED))
                throw new IllegalStateException("updater stopped");
            boolean dirty = hasFlag(current, DIRTY);
            saving = hasFlag(current, SAVING);
            // A run is already in progress, and it will see DIRTY before it can clear SAVING, so
            // nothing more is needed.
            if (dirty && saving)
                return;

            int t = current | DIRTY | SAVING;
            if (t == current || flags.compareAndSet(current, t))
                break;
        }

        // Only the caller that moved SAVING from clear to set schedules a run, which keeps runs
        // from overlapping.
        if (!saving)
            updaterFuture = CompletableFuture.runAsync(this::updater, executor());
    }

    @VisibleForTesting
    TracingAwareExecutor executor()
    {
        return TPC.ioScheduler().forTaskType(tpcTaskType);
    }

    public void synchronousUpdate()
    {
        // Blocks the caller until the run serving the queued future has finished.
        CompletableFuture<?> f = blockingUpdate();
        TPCUtils.blockingGet(f);
    }

    public CompletableFuture<?> blockingUpdate()
    {
        CompletableFuture<?> f = new CompletableFuture<>();

        // The future is queued before markDirty, so either the newly scheduled run or the one
        // already running drains it.
        syncUpdates.add(f);

        markDirty();

        return f;
    }

    private void updater()
    {
        // Guards against a run that was scheduled before close completed.
        if (hasFlag(CLOSED))
        {
            logger.error("FATAL: Update for update-function '{}' triggered although SerializedUpdater instance is closed", name);
            throw new IllegalStateException(String.format("Cannot trigger update if instance for update-function '%s' is already closed", name));
        }

        // Remembered so that recovery is reported only when this call starts in error and ends
        // without it.
        boolean hadError = hasFlag(ERROR);

        do
        {
            // Cleared before draining and running, so a markDirty during the run sets DIRTY again
            // and forces another pass.
            clearFlag(DIRTY);

            List<CompletableFuture<?>> futures = new ArrayList<>();

            syncUpdates.drainTo(futures);

            try
            {
                // Counted before the run, so failed runs are included.
                updateFunctionInvocations++;
                long t0 = ApolloTime.nanoSinceStartup();
                long rt;
                try
                {
                    updateFunction.run();
                } finally
                {
                    // Total runtime includes failed runs; the last and successful runtimes below
                    // are updated only on success.
                    rt = ApolloTime.nanoSinceStartupDelta(t0);
                    updateFunctionTotalRuntime += rt;
                }
                lastUpdateFunctionRuntime = rt;
                updateFunctionTotalSuccessfulRuntime += rt;

                clearFlag(ERROR);

                futures.forEach(f -> f.complete(null));
            }
            catch (Throwable t)
            {
                updateFunctionFailures++;
                setFlag(ERROR);
                error = t;
                notifyErrorHappened(t);
                // Every waiter from this pass receives the same throwable.
                futures.forEach(f -> f.completeExceptionally(t));
            }
        }
        while (!syncUpdates.isEmpty() || !clearSavingIfNotDirtyFlag());

        // Fires only if the final pass succeeded; an error in any pass after the first keeps ERROR
        // set.
        if (hadError && !hasFlag(ERROR))
        {
            Throwable e = error;
            error = null;
            notifyErrorCleared(e);
        }
    }

    /*
     * Report an error from the update function.
     */
    @VisibleForTesting
    protected void notifyErrorHappened(Throwable t)
    {
        logger.error("Unhandled exception thrown in update-function '{}'", name, t);
        JVMStabilityInspector.inspectThrowable(t);
    }

    /*
     * Report a cleared error from the update function.
     */
    @VisibleForTesting
    protected void notifyErrorCleared(Throwable t)
    {
        logger.info("Recovered from previous error in update-function '{}': {}", name, t.toString());
    }

    /**
     * Retries until no other thread changed the flags between the read and the CAS.
     */
    private void clearFlag(int flag)
    {
        int f, t;
        do
        {
            f = flags();
            t = f & ~flag;
        }
        while (!flags.compareAndSet(f, t));
    }

    private void setFlag(int flag)
    {
        int f, t;
        do
        {
            f = flags();
            t = f | flag;
        }
        while (!flags.compareAndSet(f, t));
    }

    /**
     * Expects DIRTY to be clear. For example, flags SAVING|ERROR (6) give f=6 and t=4, and the CAS
     * succeeds; if DIRTY was set again (7), the CAS against 6 fails and updater runs another pass.
     */
    private boolean clearSavingIfNotDirtyFlag()
    {
        int f, t;
        f = flags();
        f &= ~DIRTY;
        t = f & ~SAVING;
        return flags.compareAndSet(f, t);
    }

    private int flags()
    {
        return flags.get();
    }

    private boolean hasFlag(int mask)
    {
        return hasFlag(flags(), mask);
    }

    private boolean hasFlag(int current, int mask)
    {
        return (current & mask) != 0;
    }
}
