/*
 * Stand-in for the node's per-task thread locals (tracing and client warnings); this node carries
 * none from one thread to another.
 */
package org.apache.cassandra.concurrent;

public class ExecutorLocals
{
    public static ExecutorLocals create()
    {
        return new ExecutorLocals();
    }
}
