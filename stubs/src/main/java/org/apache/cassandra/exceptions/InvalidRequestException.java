/*
 * Stand-in for the node's error for an invalid request (unchecked).
 */
package org.apache.cassandra.exceptions;

public class InvalidRequestException extends RequestValidationException
{
    public InvalidRequestException(String message)
    {
        super(message);
    }

    public InvalidRequestException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
