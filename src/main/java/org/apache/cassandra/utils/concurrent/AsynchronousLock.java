package org.apache.cassandra.utils.concurrent;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.BitSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import org.apache.cassandra.concurrent.StagedScheduler;
import org.apache.cassandra.concurrent.TPCRunnable;
import org.apache.cassandra.concurrent.TPCTaskType;
import org.apache.cassandra.concurrent.TPCUtils;
import org.apache.cassandra.utils.time.ApolloTime;

/**
 * Provides an asynchronous lock type that is usable in a nonblocking environment as long as its contention rate is low.
 * <p>
 * When a thread cannot obtain the lock, the operation is queued as a Runnable on the waiting operation's scheduler
 * once the previous holder's future completes. This future is completed when the previous holder releases the lock.
 */
public class AsynchronousLock
{
    /**
     * The tail of the queue
     */
    private volatile CompletableFuture<Void> tail;

    /**
     * Raw CompletableFuture type because the field updater cannot be given a generic type.
     */
    private static final AtomicReferenceFieldUpdater<AsynchronousLock, CompletableFuture> TAIL_UPDATER =
    AtomicReferenceFieldUpdater.newUpdater(AsynchronousLock.class, CompletableFuture.class, "tail");

    public AsynchronousLock()
    {
        tail = null;
    }

    /**
     * Execute the given action once the lock is obtained, and release the lock once the resulting future completes.
     *
     * @return a future that will be completed when this action completes
     */
    public <T> CompletableFuture<T> execute(Callable<CompletableFuture<T>> action,
                                            TPCTaskType taskTypeOnContention,
                                            StagedScheduler schedulerOnContention)
    {
        Preconditions.checkArgument(taskTypeOnContention.externalQueue(), "Task type must have the EXTERNAL_QUEUE feature.");

        // Regardless of whether we get the lock, we will need a signal to know when we can release it.
        CompletableFuture<Void> ourSignal = new CompletableFuture<>();

        // We always atomically overwrite tail so any thread that tries to enqueue doesn't have to care.
        CompletableFuture<Void> prevSignal = TAIL_UPDATER.getAndSet(this, ourSignal);

        // If not contented, continue on preferred thread. Otherwise re-schedule once the signal completes.
        if (prevSignal == null || prevSignal.isDone())
            return runAction(action, ourSignal);
        else
        {
            // Each caller waits only on the signal it replaced, so contended actions run in
            // arrival order.
            CompletableFuture<T> response = new CompletableFuture<>();

            // We have been contedned so the action will be executed in a separate runnable.
            TPCRunnable execute = TPCRunnable.wrap(() -> runAction(action, ourSignal).whenComplete((v, err) ->
            {
                if (err == null)
                    response.complete(v);
                else
                    response.completeExceptionally(err);
            }), taskTypeOnContention, schedulerOnContention);

            // Only the enqueue runs in the thread that completes the previous signal; the action
            // itself runs on schedulerOnContention.
            prevSignal.thenRun(() ->
            {
                try
                {
                    schedulerOnContention.enqueue(execute);
                }
                catch (Throwable t)
                {
                    // An enqueue failure is reported to the caller through the response.
                    response.completeExceptionally(t);
                }
            });

            return response;
        }
    }

    /** Runs the action and completes the supplied future upon completion. */
    private <T> CompletableFuture<T> runAction(Callable<CompletableFuture<T>> action, CompletableFuture<Void> signal)
    {
        // Two possibilities:
        // - the action immediately fails with an exception instead of returning a CompletableFuture
        // - the action returns a CompletableFuture but fails with an exception
        // and we must release the AsyncLock in either case.
        try
        {
            // A null result throws on the next line and is handled below as a failure.
            CompletableFuture<T> result = action.call();
            // The lock is released whether the action succeeds or fails. The release happens
            // before anything chained on the returned future runs.
            return result.whenComplete((v, t1) -> signal.complete(null));
        }
        catch (Throwable t)
        {
            // The action threw before returning a future, so release right away.
            signal.complete(null);
            return TPCUtils.completedExceptionallyFuture(t);
        }
    }


    public static Striped striped(int factor)
    {
        return new Striped(factor);
    }

    public static class Striped
    {
        final AtomicReferenceArray<AsynchronousLock> locks;

        public Striped(int factor)
        {
            // Slots are filled lazily. A factor of 0 makes get and add throw ArithmeticException.
            locks = new AtomicReferenceArray<>(factor);
        }

        /** Get the lock for this hash. */
        public AsynchronousLock get(int hash)
        {
            // Unsigned remainder maps negative hashes to a valid slot; e.g. hash -1 with 16 locks
            // gives slot 15.
            return lock(Integer.remainderUnsigned(hash, locks.length()));
        }

        /** Create a new lock set instance to be used for multi-locking */
        public LockSet newLockSet()
        {
            return new LockSet();
        }

        private AsynchronousLock lock(int id)
        {
            AsynchronousLock lock = locks.get(id);
            if (lock == null)
            {
                lock = new AsynchronousLock();
                // A thread that loses the race uses the winner's instance, so each slot holds
                // exactly one lock.
                if (!locks.compareAndSet(id, null, lock))
                    lock = locks.get(id);
            }
            return lock;
        }

        public class LockSet
        {
            /**
             * Hashes that fall in the same slot collapse into one bit, so each lock is taken once.
             */
            BitSet set = new BitSet(locks.length());

            /** Add a lock to the set. */
            public void add(int hash)
            {
                set.set(Integer.remainderUnsigned(hash, locks.length()));
            }

            /** Check if the set is empty. */
            public boolean isEmpty()
            {
                return set.isEmpty();
            }

            /** Number of locks in the set. */
            public int numLocks()
            {
                return set.cardinality();
            }

            @VisibleForTesting
            BitSet getLocks()
            {
                return set;
            }

            public <T> CompletableFuture<T> execute(Callable<CompletableFuture<T>> onLocksAcquired,
                                                    Callable<RuntimeException> onTimeout,
                                                    TPCTaskType taskTypeOnContention,
                                                    StagedScheduler schedulerOnContention,
                                                    long deadlineMillis)
            {
                // Runner is itself the action of each lock. Holding lock i runs call() again to
                // take the next one, and the locks release in turn as the nested futures complete.
                class Runner implements Callable<CompletableFuture<T>>
                {
                    /**
                     * Keeps progress across the nested calls, so each execute needs a fresh
                     * Runner.
                     */
                    int index = -1;

                    @Override
                    public CompletableFuture<T> call() throws Exception
                    {
                        // Checked before each acquisition. A timeout can fail the future while
                        // earlier locks are held; they release as that failure propagates.
                        if (ApolloTime.systemClockMillis() >= deadlineMillis)
                            return TPCUtils.completedExceptionallyFuture(onTimeout.call());

                        // Acquire the locks one by one in ascending order, then run the action.
                        index = set.nextSetBit(index + 1);
                        if (index < 0)
                            return onLocksAcquired.call();

                        // Ascending order keeps two lock sets on the same Striped from deadlocking
                        // each other.
                        return lock(index).execute(this, taskTypeOnContention, schedulerOnContention);
                    }
                }

                try
                {
                    // Exceptions thrown by the first step, such as from onTimeout, become a failed
                    // future.
                    return new Runner().call();
                }
                catch (Throwable t)
                {
                    return TPCUtils.completedExceptionallyFuture(t);
                }
            }
        }
    }
}
