/*
 * Presents a set of task lifecycle metrics as one, so their totals are reported under a single
 * type, path and pool prefix. The constructor wraps the given array in an anonymous
 * TPCTaskLifecycleMetrics and hands it to the superclass with the other arguments. Each count
 * query on the wrapper runs the same query against every element and adds the results. The
 * recording methods and externalTasksCount throw instead, so the wrapper can be read but never fed
 * events. The array is captured by reference and summed afresh on every query, so no totals are
 * cached.
 */
package org.apache.cassandra.metrics;

import java.util.Arrays;
import java.util.function.ToLongFunction;

import org.apache.cassandra.concurrent.TPCTaskLifecycleMetrics;
import org.apache.cassandra.concurrent.TPCTaskType;

public class TPCAggregatedTaskMetricsReporter extends TPCTaskMetricsReporter
{
    /**
     * This is a bit hacky but it is used to reuse the given metrics and expose their sums under one name.
     */
    public TPCAggregatedTaskMetricsReporter(final TPCTaskLifecycleMetrics[] metrics,
                                            TPCTaskType taskType,
                                            String path,
                                            String poolPrefix)
    {
        // Read-only view: anything that tries to record a task event through it fails at once with
        // UnsupportedOperationException.
        super(new TPCTaskLifecycleMetrics()
        {
            @Override
            public void scheduled(TPCTaskType stage)
            {
                throw new UnsupportedOperationException();
            }

            @Override
            public void shared(TPCTaskType taskType)
            {
                throw new UnsupportedOperationException();
            }

            @Override
            public void stolen(TPCTaskType taskType)
            {
                throw new UnsupportedOperationException();
            }

            @Override
            public void starting(TPCTaskType stage)
            {
                throw new UnsupportedOperationException();
            }

            @Override
            public void failed(TPCTaskType stage, Throwable t)
            {
                throw new UnsupportedOperationException();
            }

            @Override
            public void completed(TPCTaskType stage)
            {
                throw new UnsupportedOperationException();
            }

            @Override
            public void cancelled(TPCTaskType stage)
            {
                throw new UnsupportedOperationException();
            }

            @Override
            public void pending(TPCTaskType stage, int adjustment)
            {
                throw new UnsupportedOperationException();
            }

            @Override
            public void blocked(TPCTaskType stage)
            {
                throw new UnsupportedOperationException();
            }

            // Unlike the per-stage counts, this total is not aggregated across the array and
            // throws like the recording methods.
            @Override
            public long externalTasksCount()
            {
                throw new UnsupportedOperationException();
            }

            // Each per-stage getter delegates to sum with the same stage; for example, elements
            // reporting 3, 0 and 4 scheduled tasks yield 7.
            @Override
            public long scheduledTaskCount(TPCTaskType stage)
            {
                return sum(t -> t.scheduledTaskCount(stage));
            }

            @Override
            public long sharedTaskCount(TPCTaskType stage)
            {
                return sum(t -> t.sharedTaskCount(stage));
            }

            @Override
            public long stolenTaskCount(TPCTaskType stage)
            {
                return sum(t -> t.stolenTaskCount(stage));
            }

            @Override
            public long completedTaskCount(TPCTaskType stage)
            {
                return sum(t -> t.completedTaskCount(stage));
            }

            @Override
            public long activeTaskCount(TPCTaskType stage)
            {
                return sum(t -> t.activeTaskCount(stage));
            }

            @Override
            public long pendingTaskCount(TPCTaskType stage)
            {
                return sum(t -> t.pendingTaskCount(stage));
            }

            @Override
            public long blockedTaskCount(TPCTaskType stage)
            {
                return sum(t -> t.blockedTaskCount(stage));
            }

            // Applies the extractor to every element of the captured array in order and adds the
            // longs. An empty array gives 0, and a null array fails here with NullPointerException
            // on the first query rather than at construction. Totals past Long.MAX_VALUE wrap
            // around.
            private long sum(ToLongFunction<TPCTaskLifecycleMetrics> tpcTaskMetricsToLongFunction)
            {
                return Arrays.stream(metrics)
                             .mapToLong(tpcTaskMetricsToLongFunction)
                             .sum();
            }
        }, taskType, path, poolPrefix);
    }
}
