package org.apache.cassandra.utils.concurrent;

import com.google.common.annotations.VisibleForTesting;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.LongConsumer;
import java.util.function.LongSupplier;

import org.apache.cassandra.concurrent.StagedScheduler;
import org.apache.cassandra.concurrent.TPCTaskType;
import org.apache.cassandra.utils.flow.Flow;
import org.apache.cassandra.utils.flow.FlowTransformNext;
import org.apache.cassandra.utils.flow.Threads;
import org.apache.cassandra.utils.time.ApolloTime;

/**
 * Reserves consecutive time slots for permits instead of blocking, then runs work immediately or
 * schedules it for its slot.
 */
public class AsyncRateLimiter
{
    /**
     * The tasks are scheduled on the stage, but if their scheds are very close, there's no need to go through the
     * scheduling machinery on the stage.
     */
    @VisibleForTesting
    static final long SCHEDULING_THRESHOLD_NANOS = TimeUnit.MILLISECONDS.toNanos(1);

    /**
     * Volatile so setRate affects later acquire calls without locking; e.g. 100 permits per second
     * gives 10,000,000 nanos per permit.
     */
    private volatile double nanosPerPermit;

    /**
     * Bounds the burst credit: after idling, at most this much unused time can be spent at once.
     */
    private final long reserveWindowNanos;

    /**
     * Time in nanos until which all permits have been consumed.
     */
    private final AtomicLong consumedToTime;

    public AsyncRateLimiter(long rate, TimeUnit rateUnit, long reserveWindow, TimeUnit reserveWindowUnit)
    {
        this.nanosPerPermit = (rateUnit.toNanos(1) * 1.0) / rate;
        this.reserveWindowNanos = reserveWindowUnit.toNanos(reserveWindow);
        // Starting at now gives no burst credit at construction; credit builds up only as time
        // passes unused.
        consumedToTime = new AtomicLong(ApolloTime.approximateNanoTime());
    }

    public void setRate(long rate, TimeUnit rateUnit)
    {
        this.nanosPerPermit = (rateUnit.toNanos(1) * 1.0) / rate;
    }

    /**
     * Reserve an interval that would result in acquiring the given number of permits, and return when to begin
     * execution.
     */
    private long acquire(long permits, long currentTimeNanos)
    {
        // Zero or negative permits reserve nothing, leave consumedToTime unchanged and run at the
        // current time.
        if (permits <= 0)
            return currentTimeNanos;

        // Truncated to whole nanos; e.g. 3 permits at 10,000,000 nanos each reserve 30,000,000
        // nanos.
        long timeToAcquire = (long) (permits * nanosPerPermit);

        long consumedTo;
        long scheduleTime;
        do
        {
            consumedTo = consumedToTime.get();
            // If consumedTo is far in the past, start at now minus the window; e.g. with a 1 s
            // window, up to one second's worth of permits start at once. The result can lie before
            // now.
            scheduleTime = Math.max(consumedTo, currentTimeNanos - reserveWindowNanos);
        }
        while (!consumedToTime.compareAndSet(consumedTo, scheduleTime + timeToAcquire));
        return scheduleTime;
    }

    public long acquireAndExecute(long permits, Runnable task, TPCTaskType taskType, StagedScheduler scheduler)
    {
        long currentTime = ApolloTime.approximateNanoTime();
        long scheduleTime = acquire(permits, currentTime);
        long delay = scheduleTime - currentTime;
        // Delays under 1 ms, including negative ones from burst credit, run at once and report a
        // delay of 0.
        if (delay < SCHEDULING_THRESHOLD_NANOS)
        {
            scheduler.execute(task, taskType);
            return 0;
        }
        else
        {
            scheduler.schedule(task, taskType, delay, TimeUnit.NANOSECONDS);
            return delay;
        }
    }

    /**
     * Returns a Flow that runs its onFinal/onComplete/onError method at a controlled rate on the given scheduler.
     *
     * @param flow The flow to be rate-limited.
     * @param permitsSupplier A supplier of the number of permits to impose on return. This is evaluated after the
     *                        source has returned.
     * @param delayInNanosConsumer A consumer of the delay before the permits are granted and the return thread is
     *                             allowed to proceed.
     * @param scheduler The scheduler to run the returning thread on.
     * @param taskType The task type to use/
     * @param <T> The Flow type.
     * @return A rate-limited flow. Note that this method itself is not rate-limited and will run on the completing
     * thread!
     */
    public <T> Flow<T> acquireOnCompletionOrError(Flow<T> flow,
                                                  LongSupplier permitsSupplier,
                                                  LongConsumer delayInNanosConsumer,
                                                  StagedScheduler scheduler,
                                                  TPCTaskType taskType)
    {
        class AcquireOnCompletionOrError extends FlowTransformNext<T, T>
        {
            protected AcquireOnCompletionOrError()
            {
                super(flow);
            }

            @Override
            public void onNext(T item)
            {
                // Items pass through unthrottled; only the terminal signal waits for permits.
                subscriber.onNext(item);
            }

            @Override
            public void onFinal(T item)
            {
                long permits;
                try
                {
                    // Evaluated only at completion, so the count can depend on what the flow did.
                    permits = permitsSupplier.getAsLong();
                }
                catch (Throwable t)
                {
                    // A failing supplier turns completion into an error that is delivered at once,
                    // without taking permits.
                    subscriber.onError(t);
                    return;
                }

                acquireAndExecute(permits, () -> subscriber.onFinal(item));
            }

            @Override
            public void onComplete()
            {
                long permits;
                try
                {
                    permits = permitsSupplier.getAsLong();
                }
                catch (Throwable t)
                {
                    subscriber.onError(t);
                    return;
                }

                acquireAndExecute(permits, subscriber::onComplete);
            }

            @Override
            public void onError(Throwable t)
            {
                // If the supplier fails, the error still goes through the limiter, taking zero
                // permits.
                long permits = 0;
                try
                {
                    permits = permitsSupplier.getAsLong();
                }
                catch (Throwable tt)
                {
                    // The original error is kept; the supplier's failure is only attached as
                    // suppressed.
                    t.addSuppressed(tt);
                }

                acquireAndExecute(permits, () -> subscriber.onError(t));
            }

            void acquireAndExecute(long permits, Runnable task)
            {
                long delay = AsyncRateLimiter.this.acquireAndExecute(permits, task, taskType, scheduler);
                // The consumer is optional; it receives 0 when the task ran without scheduling.
                if (delayInNanosConsumer != null)
                    delayInNanosConsumer.accept(delay);
            }
        }

        return new AcquireOnCompletionOrError();
    }

    /**
     * Construct the source on the scheduler thread respecting the supplied rate limiter.
     *
     * @param permits The number of permits to take away before constructing the source.
     *
     * @param sourceSupplier A supplier of the source flow.
     * @param scheduler the scheduler to run the task on
     * @param taskType the task type
     * @param <T> the flow item type
     * @return A rate-limited Flow. Note the outer Flow itself is not rate-limited.
     */
    public <T> Flow<T> acquireAndConstructOn(long permits,
                                             Callable<Flow<T>> sourceSupplier,
                                             StagedScheduler scheduler,
                                             TPCTaskType taskType)
    {
        long currentTime = ApolloTime.approximateNanoTime();
        long scheduleTime = acquire(permits, currentTime);
        // Run inline only if the delay is short and this thread may run the task type directly.
        // Otherwise the source is built on the scheduler at the absolute reserved time.
        if (scheduleTime - currentTime < SCHEDULING_THRESHOLD_NANOS &&
            scheduler.canRunDirectly(taskType))
        {
            try
            {
                return sourceSupplier.call();
            }
            catch (Throwable t)
            {
                // Failures while building the source become an error flow instead of being thrown.
                return Flow.error(t);
            }
        }
        else
        {
            return Threads.scheduleOn(sourceSupplier, scheduler, taskType, scheduleTime);
        }
    }
}
