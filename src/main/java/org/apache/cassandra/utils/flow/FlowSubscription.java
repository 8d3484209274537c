package org.apache.cassandra.utils.flow;

/**
 * Flow subscriptions are used by Flow Subscribers to signal whether or not they are ready to process more data and to
 * prompt production of more data. requestNext() prompts the production of more data for the
 * FlowSubscriber corresponding to this subscription. close() signals the source that it should terminate its
 * data production.
 */
public interface FlowSubscription extends AutoCloseable
{
    /**
     * Request more data for the FlowSubscriber.
     */
    void requestNext();

    /**
     * Can only be called after onComplete/onError has been called; or an executor.shutdownNow has been issued.
     */
    void close() throws Exception;

    /**
     * Shared subscription for a source that has already completed. Requesting more data is an
     * error, and closing does nothing.
     */
    FlowSubscription DONE = new FlowSubscription()
    {
        public void requestNext()
        {
            throw new AssertionError("Already completed.");
        }

        public void close() throws Exception
        {
        }
    };
}
