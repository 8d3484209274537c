/*
 * Joins ExecutorService with TracingAwareExecutor's locals-aware execute and adds no members.
 */
package org.apache.cassandra.concurrent;

import java.util.concurrent.ExecutorService;

public interface TracingAwareExecutorService extends ExecutorService, TracingAwareExecutor
{

}
