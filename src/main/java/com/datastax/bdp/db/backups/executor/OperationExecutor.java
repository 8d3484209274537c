package com.datastax.bdp.db.backups.executor;

import com.datastax.bdp.db.backups.BackupConfiguration;
import com.datastax.bdp.db.backups.executor.tasks.BackupTask;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.cassandra.concurrent.DebuggableScheduledThreadPoolExecutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is in charge of executing operations associated with backup tasks and restore tasks. It controls the tasks'
 * lifecycle with respect to the configurations and the restores. At any point in time it exposes the set of scheduled
 * operations, the running operations and returns upon request the reference to the {@link Future} corresponding to a
 * specific operation, so it can be used to query its status.
 */
public final class OperationExecutor
{
    private static final Logger logger = LoggerFactory.getLogger(OperationExecutor.class);

    /**
     * A scheduled or executed task is keyed here until it fires; at startup it moves to
     * runningOperations or is dropped. All three maps are guarded by this object's monitor.
     */
    private final Map<OperationTask, Future<?>> scheduledOperations = new HashMap<>();
    private final Map<OperationTask, Future<?>> runningOperations = new HashMap<>();
    /**
     * Retry tasks live here from scheduleRetry until their startup, never in scheduledOperations.
     */
    private final Map<OperationTask, Future<?>> pendingRetryOperations = new HashMap<>();

    private final DebuggableScheduledThreadPoolExecutor executor;

    /**
     * Default constructor with an executor thread pool of up to 10 workers.
     */
    public OperationExecutor()
    {
        this(new DebuggableScheduledThreadPoolExecutor(10, "BackupScheduler", 5));
    }

    /**
     * Convenience constructor for unit testing.
     *
     * @param executor An executor instance.
     */
    @VisibleForTesting
    OperationExecutor(DebuggableScheduledThreadPoolExecutor executor)
    {
        this.executor = executor;
        // Cancelled delayed tasks leave the executor queue at once instead of waiting there until
        // their delay expires.
        this.executor.setRemoveOnCancelPolicy(true);
    }

    /**
     * @return the set of scheduled operations (may be empty).
     */
    @VisibleForTesting
    public synchronized Set<OperationTask> scheduledOperations()
    {
        return ImmutableSet.copyOf(scheduledOperations.keySet());
    }

    /**
     * @return the set of scheduled operations (may be empty).
     */
    @VisibleForTesting
    public synchronized Set<OperationTask> scheduledOperations(Operation.Type type)
    {
        return ImmutableSet.copyOf(scheduledOperations.keySet().stream()
                                                      .filter(o -> o.getOperation().getType().equals(type))
                                                      .collect(Collectors.toSet()));
    }

    /**
     * @return the set of running operations (may be empty).
     */
    @VisibleForTesting
    public synchronized Set<OperationTask> runningOperations()
    {
        return ImmutableSet.copyOf(runningOperations.keySet());
    }

    /**
     * @return the set of running operations (may be empty).
     */
    @VisibleForTesting
    public synchronized Set<OperationTask> runningOperations(Operation.Type type)
    {
        return ImmutableSet.copyOf(runningOperations.keySet().stream()
                                                    .filter(o -> o.getOperation().getType().equals(type))
                                                    .collect(Collectors.toSet()));
    }

    /**
     * @return the set of operations to retry (may be empty).
     */
    @VisibleForTesting
    public synchronized Set<OperationTask> pendingRetryOperations()
    {
        return ImmutableSet.copyOf(pendingRetryOperations.keySet());
    }

    /**
     * Unschedules a backup configuration identified by {@code name}. If no corresponding scheduled operation exists,
     * the method does nothing.
     *
     * @param name The backup configuration name.
     * @throws RejectedExecutionException if the executor can't be used because it is shutting down.
     */
    public synchronized void unscheduleBackupOperation(String name)
    {
        unschedule(Operation.Type.BACKUP, name);
    }

    /**
     * Unschedules all active backup operations.
     *
     * @throws RejectedExecutionException if the executor can't be used because it is shutting down.
     */
    public synchronized void unscheduleAllBackupOperations()
    {
        unscheduleAll(Operation.Type.BACKUP);
    }

    /**
     * Reschedules a backup configuration using the given task. The configuration is unscheduled from previous
     * iterations if necessary.
     *
     * @param configuration The {@link BackupConfiguration} for which operations must be scheduled.
     * @param task          The associated scheduled task.
     * @throws RejectedExecutionException if the executor can't be used because it is shutting down.
     */
    public synchronized void scheduleBackupOperation(BackupConfiguration configuration, BackupTask task)
    {
        checkRunningState();
        // Unscheduling comes before the enabled check, so disabling a configuration also drops its
        // pending occurrence.
        unscheduleBackupOperation(configuration.getName());

        if (!configuration.isEnabled())
            return;

        schedule(task);
    }

    /**
     * Shutdowns the executor. Can be used to prevent the executor from executing any new task.
     */
    public synchronized void shutdown()
    {
        executor.shutdownNow();
    }

    /**
     * Schedules a new task.
     *
     * @param task The task to schedule.
     * @throws RejectedExecutionException if the executor can't be used because it is shutting down.
     */
    @VisibleForTesting
    public synchronized void schedule(OperationTask task)
    {
        // Only scheduled tasks are seen by findScheduledTask, so an unscheduled one would bypass
        // the duplicate check below.
        assert task.isScheduled();

        checkRunningState();
        Operation operation = task.getOperation();

        if (findScheduledTask(operation).isPresent())
        {
            throw new IllegalArgumentException(String.format("The %s operation for configuration %s is already scheduled.",
                                                             operation.getType(), operation.getName()));
        }

        // Passing true makes every startup also schedule the next occurrence.
        task.init(new ExecutionListener()
        {
            public void onSuccess(OperationTask task)
            {
                handleTaskCompletion(task);
            }

            public void onUnrecoverableFailure(OperationTask task)
            {
                handleUnrecoverableFailure(task);
            }

            public boolean onStartup(OperationTask task)
            {
                return handleTaskStartup(task, true);
            }

            public void onFailure(OperationTask task, Optional<OperationTask.RetryParameters> retry)
            {
                logger.info("handling failure for task {} configuration {} (id: {})",
                            task.getOperation().getType(), task.getOperation().getName(), task.id());
                handleTaskFailed(task, retry);
            }
        });

        // On this path the listener is already set but nothing has been added to the maps.
        Optional<ZonedDateTime> nextFireTime = task.fireTime();
        if (!nextFireTime.isPresent())
        {
            throw new IllegalArgumentException(String.format("The operational task %s cannot be scheduled.",
                                                             operation));
        }

        if (logger.isDebugEnabled())
        {
            logger.debug("Scheduling {} operation for configuration {} (id: {}) at {}.",
                         operation.getType(), operation.getName(), task.id(), nextFireTime.get());
        }

        // Negative when the fire time has passed; the executor then runs the task without delay. A
        // fire time 1500 ms ahead gives 1500.
        long delayInMillis = ZonedDateTime.now(ZoneOffset.UTC).until(nextFireTime.get(), ChronoUnit.MILLIS);
        if (findScheduledTask(task.getOperation()).isPresent())
            logger.debug("Found {} in the map of scheduled operations", task.getOperation());
        Future<?> future = executor.schedule(task,
                                             delayInMillis,
                                             TimeUnit.MILLISECONDS);
        // Recorded after submission, but a task that fires at once blocks in the synchronized
        // startup handler until this method returns, so it always finds its future.
        scheduledOperations.put(task, future);
    }

    private void checkRunningState()
    {
        // Covers both a finished shutdown and one still in progress.
        if (executor.isShutdown() || executor.isTerminating())
            throw new RejectedExecutionException("Executor is shutdown or shutting down");
    }

    /**
     * Cancels an operation identified by {@code id}.
     *
     * @param id A previously returned operation identifier.
     */
    public synchronized void cancelBackupOperation(String id)
    {
        cancel(id);
    }

    /**
     * Cancels a restore operation identified by {@code id}.
     *
     * @param id A previously returned operation identifier.
     */
    public synchronized void cancelRestoreOperation(UUID id)
    {
        // Restore tasks are looked up by the UUID's string form.
        cancel(id.toString());
    }

    @VisibleForTesting
    synchronized boolean cancel(String id)
    {
        // Only running and retry-pending tasks are cancelled here; scheduled ones are removed
        // through unschedule.
        Optional<OperationTask> task = findTaskByID(id, runningOperations.keySet());

        if (task.isPresent())
        {
            // Removed before cancelling, so the later success or failure callback finds nothing to
            // remove.
            Future<?> future = runningOperations.remove(task.get());
            // Interrupts the worker; the task sees this as an interruption, not a failure.
            return future.cancel(true);
        }

        task = findTaskByID(id, pendingRetryOperations.keySet());

        if (task.isPresent())
        {
            Future<?> future = pendingRetryOperations.remove(task.get());
            return future.cancel(true);
        }

        return false;
    }

    /**
     * Executes a task. The executor attempts to schedule the task for immediate execution. The operation may be
     * rejected if there's another instance of the same operation being executed.
     *
     * @param task The operation to be executed.
     * @return the future corresponding to the scheduled task.
     * @throws RejectedExecutionException if the executor can't be used because it is shutting down.
     */
    public synchronized Future<?> execute(OperationTask task)
    {
        checkRunningState();
        // Passing false means no next occurrence is scheduled at startup.
        task.init(new ExecutionListener()
        {
            public void onSuccess(OperationTask task)
            {
                handleTaskCompletion(task);
            }

            public void onUnrecoverableFailure(OperationTask task)
            {
                handleUnrecoverableFailure(task);
            }

            public boolean onStartup(OperationTask task)
            {
                return handleTaskStartup(task, false);
            }

            public void onFailure(OperationTask task, Optional<OperationTask.RetryParameters> retry)
            {
                handleTaskFailed(task, retry);
            }
        });

        // No duplicate check here; a second instance of a running operation is rejected at startup
        // by isAllowedToRun.
        Future<?> future = executor.submit(task);
        // Stored with the scheduled entries because handleTaskStartup looks its future up there.
        scheduledOperations.put(task, future);
        return future;
    }

    /**
     * Drops only the running entry; no retry follows.
     */
    private synchronized void handleUnrecoverableFailure(OperationTask task)
    {
        logger.debug("Removing {} operation for configuration {} (id: {}) from the set of running operations",
                     task.getOperation().getType(), task.getOperation().getName(), task.id());
        runningOperations.remove(task);
    }

    @VisibleForTesting
    synchronized void unschedule(Operation.Type type, String name)
    {
        checkRunningState();
        // Matching goes through Operation.equals against a freshly built operation.
        Optional<OperationTask> task = findScheduledTask(new Operation(type, name));
        task.ifPresent(operationTask ->
        {
            logger.debug("Unscheduling {}", operationTask);
            Future<?> future = scheduledOperations.remove(operationTask);
            // Does not interrupt: an instance that has already started was moved to
            // runningOperations at startup.
            future.cancel(false);
        });
    }

    synchronized void unscheduleAll(Operation.Type type)
    {
        checkRunningState();
        // Collected first so the map is not changed while being iterated.
        List<OperationTask> tasks = findScheduledTasks(type);
        for (OperationTask task : tasks)
        {
            Future<?> future = scheduledOperations.remove(task);
            future.cancel(false);
        }
    }

    /**
     * Checks if the task can be executed, if so, it transfers the future to the set of running operations or otherwise
     * it removes it. It also handles rescheduling the task if it was a scheduled operation.
     *
     * @param task Task being executed.
     */
    private synchronized boolean handleTaskStartup(OperationTask task, boolean scheduled)
    {
        // If the operation was manually cancelled then tha future is not in the set of scheduled operations. In that
        // case, the operation is rejected.
        Future<?> future = scheduledOperations.remove(task);
        // Null when the task was unscheduled before it fired; the task then calls handleRejection.
        if (future == null)
            return false;

        // If it was a scheduled operation (and it has not been cancelled) then the operation must be rescheduled.
        if (scheduled)
            schedule(task.newTask());

        // Checked before the put, or the task would match itself.
        boolean isAllowedToRun = isAllowedToRun(task);

        // A rejected task's future is kept in no map.
        if (isAllowedToRun)
            runningOperations.put(task, future);

        Operation operation = task.getOperation();

        String msg = isAllowedToRun ? "Executing {} operation for configuration {} (id: {})."
                                    : "Rejecting {} operation for configuration {} (id: {}).";
        logger.info(msg, operation.getType(), operation.getName(), task.id());

        return isAllowedToRun;
    }

    /**
     * Handles the successful completion of a task.
     *
     * @param task Task executed.
     */
    private synchronized void handleTaskCompletion(OperationTask task)
    {
        Operation operation = task.getOperation();
        logger.info("{} operation for configuration {} (id: {}) has successfully completed.",
                    operation.getType(), operation.getName(), task.id());
        // No-op if cancel has already removed the task.
        runningOperations.remove(task);
    }

    /**
     * Notifies the failure of a task. If the execution of the task failed with an error, it handles the scheduling of a
     * retry if a the task can be retried.
     *
     * @param task Task being processed.
     */
    private synchronized void handleTaskFailed(OperationTask task, Optional<OperationTask.RetryParameters> retry)
    {
        Operation operation = task.getOperation();

        logger.info("Removing the operation {} for configuration {} (id: {}) from the running operations as it failed.",
                    operation.getType(), operation.getName(), task.id());
        runningOperations.remove(task);

        logger.info("{} operation for configuration {} (id: {}) has failed.",
                    operation.getType(), operation.getName(), task.id());

        // Runs under this method's lock, which scheduleRetry relies on.
        retry.ifPresent(this::scheduleRetry);
    }

    /**
     * Not synchronized itself; its only caller holds the monitor.
     */
    private void scheduleRetry(OperationTask.RetryParameters retry)
    {
        OperationTask task = retry.getRetryTask();
        // The retry task gets its own listener whose startup never reschedules.
        task.init(new ExecutionListener()
        {
            public void onSuccess(OperationTask task)
            {
                handleTaskCompletion(task);
            }

            public void onUnrecoverableFailure(OperationTask task)
            {
                handleUnrecoverableFailure(task);
            }

            public boolean onStartup(OperationTask task)
            {
                return handleRetryTaskStartup(task);
            }

            public void onFailure(OperationTask task, Optional<OperationTask.RetryParameters> retry)
            {
                handleTaskFailed(task, retry);
            }
        });

        Operation operation = task.getOperation();

        logger.info("Retrying {} operation for configuration {} (id : {}) in {} ms.",
                    operation.getType(), operation.getName(), task.id(), Math.max(0, retry.getDelayInMillis()));

        Future<?> future = executor.schedule(task,
                                             retry.getDelayInMillis(),
                                             TimeUnit.MILLISECONDS);
        // Same ordering as in schedule: startup waits for this lock, so the entry exists before
        // the retry can run.
        pendingRetryOperations.put(task, future);
    }

    private synchronized boolean handleRetryTaskStartup(OperationTask task)
    {
        // Null when the retry was cancelled before it fired.
        Future<?> future = pendingRetryOperations.remove(task);
        if (future == null)
            return false;

        boolean isAllowedToRun = isAllowedToRun(task);

        if (isAllowedToRun)
            runningOperations.put(task, future);

        Operation operation = task.getOperation();

        String msg = isAllowedToRun ? "Executing retry {} operation for configuration {} (id: {})."
                                    : "Rejecting retry {} operation for configuration {} (id: {}).";
        logger.info(msg, operation.getType(), operation.getName(), task.id());

        return isAllowedToRun;
    }

    /**
     * Verifies that the task is allowed to be executed. A task is allowed to execute if there is no other running or
     * pending retry operation with the same type and name.
     *
     * @param task The task to be verfied.
     */
    private boolean isAllowedToRun(OperationTask task)
    {
        // A view over both key sets; the starting task has already been removed from its own map,
        // so it cannot block itself. Scheduled tasks do not count.
        Set<OperationTask> operations = Sets.union(runningOperations.keySet(), pendingRetryOperations.keySet());
        Operation operation = task.getOperation();
        return operations.stream()
                         .map(OperationTask::getOperation)
                         .noneMatch(other -> operation.equals(other));
    }

    /**
     * Finds a scheduled task identified by the given operation.
     *
     * @param operation The {@link Operation} corresponding to the task.
     */
    private Optional<OperationTask> findScheduledTask(Operation operation)
    {
        for (OperationTask task : scheduledOperations.keySet())
        {
            // Tasks whose isScheduled() is false never match, so tasks passed to execute do not
            // count as already scheduled.
            if (operation.equals(task.getOperation()) && task.isScheduled())
                return Optional.of(task);
        }
        return Optional.empty();
    }

    /**
     * Finds a task by ID
     *
     * @param id The task ID.
     */
    private Optional<OperationTask> findTaskByID(String id, Set<OperationTask> tasks)
    {
        for (OperationTask task : tasks)
        {
            // A null id throws here.
            if (id.equals(task.id()))
                return Optional.of(task);
        }
        return Optional.empty();
    }

    /**
     * Finds all scheduled tasks whose operation type is the given type.
     *
     * @param type The operation type to be searched for.
     */
    private List<OperationTask> findScheduledTasks(Operation.Type type)
    {
        List<OperationTask> list = new ArrayList<>();
        for (OperationTask task : scheduledOperations.keySet())
        {
            if (type != task.getOperation().getType() || !task.isScheduled())
                continue;
            list.add(task);
        }
        return list;
    }

    /**
     * @return the set of {@link OperationTask} identifiers corresponding to the currently running tasks.
     */
    public synchronized List<String> getRunningOperationIds()
    {
        return getOperationIds(runningOperations.keySet());
    }

    /**
     * @return the set of {@link OperationTask} identifiers corresponding to the currently scheduled tasks.
     */
    public synchronized List<String> getScheduledOperationIds()
    {
        return getOperationIds(scheduledOperations.keySet());
    }

    /**
     * @return the set of {@link OperationTask} identifiers corresponding to the tasks currently scheduled for retry.
     */
    public synchronized List<String> getScheduledForRetryOperationIds()
    {
        return getOperationIds(pendingRetryOperations.keySet());
    }

    private List<String> getOperationIds(Set<OperationTask> tasks)
    {
        // Order follows the HashMap's iteration order, which is unspecified.
        return tasks.stream().map(OperationTask::id).collect(Collectors.toList());
    }

    /**
     * Callback interface used during different stages of the task. This interface is used by the scheduler to react to
     * state changes in the task execution.
     */
    interface ExecutionListener
    {
        /**
         * Called by the task when it starts running.
         *
         * @param task The task that is running.
         * @return {@code true} if the task can execute, {@code false} otherwise.
         */
        boolean onStartup(OperationTask task);

        /**
         * Called by the backup task to signal that the backup failed.
         *
         * @param task  The task that failed.
         * @param retry A {@link Optional} containing the retry instructions or {@link Optional#empty()} if the task can't
         *              be retried.
         */
        void onFailure(OperationTask task, Optional<OperationTask.RetryParameters> retry);

        /**
         * Called by the backup task to signal that the backup was successful.
         *
         * @param task The task that succeeded.
         */
        void onSuccess(OperationTask task);

        /**
         * Called by the backup task to signal that an error happened while notifying status.
         *
         * @param task The task that is being handled.
         */
        void onUnrecoverableFailure(OperationTask task);
    }
}
