package org.apache.cassandra.utils.flow;

/**
 * A Flow subscriber. Its primary function is to provide data consumption methods (onNext, onComplete and onError) that
 * will be invoked by the Flow Subscription in response to FlowSubscription.requestNext calls.
 */
public interface FlowSubscriber<T> extends FlowSubscriptionRecipient
{
    /**
     * Consume another element.
     */
    void onNext(T item);

    /**
     * Consume the final element of a source.
     *
     * Unless onError is called instead, this is equivalent to calling onNext() on this object immediately followed by
     * onComplete() outside the subscription. Implementing this saves one FlowSubscription.requestNext() call where
     * this is needed. Implementers must take care to support both, handling one
     * element and a close as if they were called separately.
     */
    void onFinal(T item);

    /**
     * Consume an end-of-source notification.
     */
    void onComplete();

    /**
     * Consume an error.
     */
    void onError(Throwable throwable);
}
