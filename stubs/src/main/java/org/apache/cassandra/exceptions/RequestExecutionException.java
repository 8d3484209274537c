/*
 * Stand-in for the node's error for a request that fails while it runs (unchecked).
 */
package org.apache.cassandra.exceptions;

public class RequestExecutionException extends RuntimeException
{
    public RequestExecutionException(String message)
    {
        super(message);
    }

    public RequestExecutionException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
