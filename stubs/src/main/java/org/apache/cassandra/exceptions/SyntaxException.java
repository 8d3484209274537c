/*
 * Stand-in for the node's error for a statement that does not parse (unchecked).
 */
package org.apache.cassandra.exceptions;

public class SyntaxException extends RequestValidationException
{
    public SyntaxException(String message)
    {
        super(message);
    }

    public SyntaxException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
