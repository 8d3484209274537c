/*
 * Records each stage of a task per TPCTaskType and reads the totals back; the void methods record
 * events and the long methods return counts.
 */
package org.apache.cassandra.concurrent;

public interface TPCTaskLifecycleMetrics
{
    void scheduled(TPCTaskType taskType);

    void shared(TPCTaskType taskType);

    void stolen(TPCTaskType taskType);

    void starting(TPCTaskType taskType);

    void failed(TPCTaskType taskType, Throwable ex);

    void completed(TPCTaskType taskType);

    void cancelled(TPCTaskType taskType);

    /**
     * Takes a delta rather than one event, so a call may raise or lower the pending count.
     */
    void pending(TPCTaskType taskType, int delta);

    void blocked(TPCTaskType taskType);

    /**
     * The only count here not kept per task type.
     */
    long externalTasksCount();

    long scheduledTaskCount(TPCTaskType taskType);

    long sharedTaskCount(TPCTaskType taskType);

    long stolenTaskCount(TPCTaskType taskType);

    long completedTaskCount(TPCTaskType taskType);

    long activeTaskCount(TPCTaskType taskType);

    long pendingTaskCount(TPCTaskType taskType);

    long blockedTaskCount(TPCTaskType taskType);
}
