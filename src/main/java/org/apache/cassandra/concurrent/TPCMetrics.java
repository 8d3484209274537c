/*
 * Adds backpressure counts, a maximum queue size and a meter per TPCEventType to the task
 * lifecycle counters.
 */
package org.apache.cassandra.concurrent;

import org.apache.cassandra.metrics.Meter;

public interface TPCMetrics extends TPCTaskLifecycleMetrics
{
    /**
     * Setter and getter pair for the task count used by backpressure.
     */
    void backpressureCountedTaskCount(int taskCount);
    int backpressureCountedTaskCount();

    void backpressureDelayedTaskCount(TPCTaskType taskType, int taskCount);

    long backpressureDelayedTaskCount(TPCTaskType taskType);

    int maxQueueSize();

    /** Obtain the meter for the specified event. */
    Meter getEventMeter(TPCEventType event);
}
