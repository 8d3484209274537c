/*
 * Lets a listener act on backpressure for the task types a predicate selects.
 */
package org.apache.cassandra.concurrent;

import java.util.function.Predicate;

public interface TPCBackpressureCallback
{
    void onBackpressure(Predicate<TPCTaskType> taskTypes);

    void postBackpressure();
}
