/*
 * Adds to Executor a shutdown that may block and be interrupted.
 */
package org.apache.cassandra.utils.concurrent;

import java.util.concurrent.Executor;

public interface ShutdownableExecutor extends Executor
{
    void shutdown() throws InterruptedException;
}
