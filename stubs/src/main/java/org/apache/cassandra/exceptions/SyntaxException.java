/*
 * Stand-in for the engine's error for malformed CQL input.
 */
package org.apache.cassandra.exceptions;

public class SyntaxException extends RuntimeException
{
    public SyntaxException(String message)
    {
        super(message);
    }
}
