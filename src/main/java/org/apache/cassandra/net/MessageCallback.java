package org.apache.cassandra.net;

import java.net.InetAddress;

/**
 * A callback invoked upon receiving a request's response.
 *
 * @param <T> the type of the body of the response message
 */
public interface MessageCallback<T>
{
    /** Called on receiving the response. */
    void onResponse(Response<T> response);

    /** Called if a failure response is received. */
    void onFailure(FailureResponse<T> response);

    /**
     * Called if no response is received.
     */
    default void onTimeout(InetAddress host) {}
}
