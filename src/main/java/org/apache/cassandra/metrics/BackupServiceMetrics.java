/*
 * Counts backup operations by outcome and operation type in a concurrent map with keys such as
 * "failed." plus the type. Several threads may report at once; each report adds exactly one.
 */
package org.apache.cassandra.metrics;

import com.datastax.bdp.db.backups.executor.Operation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts of the backup service's operations by outcome: successful, failed and rejected, per
 * operation type.
 */
public class BackupServiceMetrics
{
    private final Map<String, AtomicLong> counters = new ConcurrentHashMap<>();

    public void onSuccessfulOperation(Operation operation)
    {
        increment("successful", operation);
    }

    public void onFailedOperation(Operation operation)
    {
        increment("failed", operation);
    }

    public void onRejectedOperation(Operation operation)
    {
        increment("rejected", operation);
    }

    private void increment(String outcome, Operation operation)
    {
        // computeIfAbsent creates each counter only once even when threads race, and the atomic
        // increment keeps the counts exact; e.g. two failures of type T leave failed.T=2.
        counters.computeIfAbsent(outcome + "." + operation.getType(), k -> new AtomicLong()).incrementAndGet();
    }

    @Override
    public String toString()
    {
        return counters.toString();
    }
}
