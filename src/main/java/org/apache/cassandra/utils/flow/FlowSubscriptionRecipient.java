package org.apache.cassandra.utils.flow;

/**
 * Recipient of flow subscription changes.
 */
public interface FlowSubscriptionRecipient
{
    /**
     * When you subscribe to a Flow, you supply an instance of this interface to that Flow
     * to receive notification of any future state changes in the Flow.
     *
     * @param subscription
     *            the {@link FlowSubscription} to receive signals through
     */
    void onSubscribe(FlowSubscription subscription);
}
