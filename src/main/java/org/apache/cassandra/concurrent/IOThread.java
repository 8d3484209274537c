/*
 * Defines threads that carry a numeric id, and a Netty thread factory that makes them as daemon
 * threads at maximum priority, numbering them from zero in creation order.
 */
package org.apache.cassandra.concurrent;

import io.netty.util.concurrent.DefaultThreadFactory;

import org.apache.cassandra.utils.concurrent.InlinedThreadLocalThread;

public class IOThread extends InlinedThreadLocalThread
{
    private final int id;

    public IOThread(ThreadGroup group, Runnable target, String name, int id)
    {
        super(group, target, name);
        this.id = id;
    }

    public IOThread(ThreadGroup group, Runnable target, int id)
    {
        // Unnamed threads take the group's name plus IOThread- and the id, e.g. id 3 in group g
        // gives gIOThread-3.
        super(group, target, group.getName() + "IOThread-" + id);
        this.id = id;
    }

    public void run()
    {
        super.run();
    }

    public int id()
    {
        return id;
    }

    static class Factory extends DefaultThreadFactory
    {
        private int id = 0;

        Factory()
        {
            super(toPoolName(IOThread.class),
                  true,
                  MAX_PRIORITY,
                  System.getSecurityManager() == null ? Thread.currentThread().getThreadGroup()
                                                      : System.getSecurityManager().getThreadGroup());
        }

        protected Thread newThread(Runnable r, String name)
        {
            // Ignores the name Netty passes in; the id-based constructor names the thread.
            return new IOThread(threadGroup, r, id++);
        }
    }
}
