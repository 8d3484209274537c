package org.apache.cassandra.net;

/**
 * Signals that a response is being dropped.
 */
public class DroppingResponseException extends RuntimeException
{
    /**
     * Unchecked, so it can pass through callers without being declared.
     */
    public DroppingResponseException()
    {
        super();
    }

    public DroppingResponseException(String message)
    {
        super(message);
    }
}
