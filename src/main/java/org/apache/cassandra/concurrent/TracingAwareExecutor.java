/*
 * An Executor whose tasks run with ExecutorLocals; the plain execute passes
 * ExecutorLocals.create() to the two-argument form.
 */
package org.apache.cassandra.concurrent;

import java.util.concurrent.Executor;

public interface TracingAwareExecutor extends Executor
{
    void execute(Runnable command, ExecutorLocals locals);

    default int coreId()
    {
        return TPCUtils.getNumCores();
    }

    @Override
    default void execute(Runnable command)
    {
        execute(command, ExecutorLocals.create());
    }
}
