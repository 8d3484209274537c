/*
 * Stand-in for the node's error for a request its user may not make (unchecked).
 */
package org.apache.cassandra.exceptions;

public class UnauthorizedException extends RequestValidationException
{
    public UnauthorizedException(String message)
    {
        super(message);
    }

    public UnauthorizedException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
