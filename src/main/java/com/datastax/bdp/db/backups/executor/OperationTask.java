package com.datastax.bdp.db.backups.executor;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Throwables;

import java.nio.channels.ClosedByInterruptException;
import java.time.ZonedDateTime;
import java.util.Optional;

import org.apache.cassandra.metrics.BackupServiceMetrics;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A task is run once per submission. init must come first, and the listener decides at startup
 * whether the work runs.
 */
public abstract class OperationTask implements Runnable
{
    protected final static Logger logger = LoggerFactory.getLogger(OperationTask.class);
    private final String id;
    private final boolean scheduled;
    private OperationExecutor.ExecutionListener listener;
    protected final BackupServiceMetrics backupServiceMetrics;

    /**
     * Each submission path sets a new listener, replacing any earlier one.
     */
    public final void init(OperationExecutor.ExecutionListener listener)
    {
        this.listener = listener;
    }

    protected OperationTask(String id, boolean scheduled, BackupServiceMetrics backupServiceMetrics)
    {
        this.id = id;
        this.scheduled = scheduled;
        this.backupServiceMetrics = backupServiceMetrics;
    }

    public final void run()
    {
        // Checked only when assertions are enabled.
        assert listener != null;

        // Runs even for a task that onStartup then rejects.
        beforeStartup();

        // map this job to the task so we can track its state
        boolean isAllowedToRun = listener.onStartup(this);

        // The operation is rejected if it was manually cancelled or if another instance of it is already running or
        // pending retry.
        if (!isAllowedToRun)
        {
            handleRejection();
            backupServiceMetrics.onRejectedOperation(getOperation());
            return;
        }

        try
        {
            runMayThrow();

            // Metrics are recorded before the listener, so listener errors do not undo them.
            backupServiceMetrics.onSuccessfulOperation(getOperation());

            listener.onSuccess(this);
        }
        catch (Throwable error)
        {
            try
            {
                // The root cause is inspected, so interrupts wrapped in other exceptions still
                // count. ClosedByInterruptException is raised when a thread is interrupted during
                // channel I/O.
                Throwable rootCause = Throwables.getRootCause(error);
                if (rootCause instanceof InterruptedException || rootCause instanceof ClosedByInterruptException)
                {
                    logger.info("The {} operation for configuration {} (id: {}) has been interrupted",
                                getOperation().getType(), getOperation().getName(), id());
                    // No metrics and no listener call; cancel removes the task from the running
                    // map before interrupting it.
                    handleInterruption();
                }
                else
                {
                    Operation operation = getOperation();
                    String msg = String.format("The %s operation %s (id: %s) failed.",
                                               operation.getType(), operation.getName(), id());
                    logger.error(msg, error);
                    backupServiceMetrics.onFailedOperation(getOperation());
                    // The value from handleFailure decides whether a retry is scheduled.
                    listener.onFailure(this, handleFailure(error));
                }
            }
            catch (Throwable throwable)
            {
                // Any error while handling a failure, including from the listener, ends here: the
                // task leaves the running map and no retry is scheduled.
                listener.onUnrecoverableFailure(this);
                handleUnrecoverableFailure(throwable);
            }
        }
    }

    @VisibleForTesting
    protected void beforeStartup()
    {
    }

    public abstract Operation getOperation();

    public final String id()
    {
        return id;
    }

    public boolean isScheduled()
    {
        return scheduled;
    }

    /**
     * Method called when the task is rejected.
     */
    protected abstract void handleRejection();

    /**
     * Method called when the task is interrupted.
     */
    protected abstract void handleInterruption();

    /**
     * Executes the logic of the task.
     *
     * @throws Exception if an error occurs during the processing.
     */
    protected abstract void runMayThrow() throws Exception;

    /**
     * Handles an error occurred during the execution of the task.
     *
     * @param error The error occurred.
     * @return A {@link Optional} containing the retry instructions or {@link Optional#empty()} if the task cannot be
     * retried.
     */
    protected abstract Optional<OperationTask.RetryParameters> handleFailure(Throwable error);

    /**
     * Handles a failure that occurred when the task was notifying a state change.
     *
     * @param error The error occurred.
     */
    protected abstract void handleUnrecoverableFailure(Throwable error);

    /**
     * Clones the task to be rescheduled.
     *
     * @return A new task cloned from the current one.
     */
    public abstract OperationTask newTask();

    /**
     * Calculates the next fire time of this operation.
     *
     * @return the next fire time.
     */
    public abstract Optional<ZonedDateTime> fireTime();

    protected final void checkForCancellation() throws InterruptedException
    {
        // Thread.interrupted clears the flag while checking it.
        if (Thread.interrupted())
            throw new InterruptedException();
    }

    public final static class RetryParameters
    {
        private final OperationTask retryTask;
        /**
         * Zero or negative means the retry runs without delay.
         */
        private final long delayInMillis;

        public RetryParameters(OperationTask retryTask, long delayInMillis)
        {
            this.retryTask = retryTask;
            this.delayInMillis = delayInMillis;
        }

        public OperationTask getRetryTask()
        {
            return retryTask;
        }

        public long getDelayInMillis()
        {
            return delayInMillis;
        }
    }
}
