package org.apache.cassandra.concurrent;

/**
 * Tracks and applies backpressure on incoming thread-per-core tasks.
 */
public interface TPCBackpressureController
{
    /**
     * The message given when a request is dropped because of backpressure.
     */
    String BACKPRESSURE_REJECTION_MSG = "Request dropped due to backpressure overload";

    /**
     * Adds a callback perform actions based on backpressure conditions meeting certain thresholds.
     */
    public void addBackpressureCallback(TPCBackpressureCallback callback, int coreId);

    /**
     * Callbacks are registered per core, so pass the same core id the callback was added with.
     */
    public void removeBackpressureCallback(TPCBackpressureCallback callback, int coreId);

    /**
     * Update counters based on pending type.
     */
    public void onPending(TPCTaskType taskType, boolean backpressureEnabled, int coreId);

    /**
     * Returns if the given coreId has backpressure liming for the taskType.
     */
    public boolean hasBackpressure(TPCTaskType taskType, int coreId);

    /**
     * Apply backpressure to requests based on outstanding operations hitting max rates.
     *
     * @return true if backpressure is active for the given core
     */
    public boolean applyBackpressure(TPCRunnable task, int coreId);
}
