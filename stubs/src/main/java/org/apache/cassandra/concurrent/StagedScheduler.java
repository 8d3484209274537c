/*
 * Stand-in for the node's staged scheduler: one plain thread pool whose executor serves every task
 * type.
 */
package org.apache.cassandra.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StagedScheduler
{
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "io");
        thread.setDaemon(true);
        return thread;
    });

    public TracingAwareExecutor forTaskType(TPCTaskType type)
    {
        return (command, locals) -> executor.execute(command);
    }
}
