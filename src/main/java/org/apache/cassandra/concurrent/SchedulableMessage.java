/*
 * Gives the executors and the scheduler that handle a message.
 */
package org.apache.cassandra.concurrent;

public interface SchedulableMessage
{
    TracingAwareExecutor getRequestExecutor();

    /**
     * Responses run on the request executor unless an implementation overrides this.
     */
    default TracingAwareExecutor getResponseExecutor()
    {
        return getRequestExecutor();
    }

    StagedScheduler getScheduler();

}
