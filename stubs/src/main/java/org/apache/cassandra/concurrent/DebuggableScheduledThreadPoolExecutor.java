/*
 * Stand-in for the node's scheduled thread pool: a plain scheduled pool of threads named after the
 * pool; they are not daemon threads, so a task that its pool's shutdown interrupts finishes its
 * cleanup before the node exits.
 */
package org.apache.cassandra.concurrent;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

public class DebuggableScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor
{
    public DebuggableScheduledThreadPoolExecutor(int corePoolSize, String threadPoolName, int priority)
    {
        super(corePoolSize, new ThreadFactory(threadPoolName, priority));
    }

    private static class ThreadFactory implements java.util.concurrent.ThreadFactory
    {
        private final String name;
        private final int priority;
        private final AtomicInteger count = new AtomicInteger();

        ThreadFactory(String name, int priority)
        {
            this.name = name;
            this.priority = priority;
        }

        public Thread newThread(Runnable runnable)
        {
            Thread thread = new Thread(runnable, name + ":" + count.incrementAndGet());
            thread.setPriority(priority);
            thread.setDaemon(false);
            return thread;
        }
    }
}
