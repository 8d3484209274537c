/*
 * Stand-in for the node's error for a request that fails its checks (unchecked).
 */
package org.apache.cassandra.exceptions;

public class RequestValidationException extends RuntimeException
{
    public RequestValidationException(String message)
    {
        super(message);
    }

    public RequestValidationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
