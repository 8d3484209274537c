package com.datastax.bdp.db.backups.executor;

/**
 * Represents an error in a restore operation.
 */
public class RestoreException extends RuntimeException
{
    public RestoreException(String message)
    {
        super(message);
    }

    /**
     * Keeps the underlying cause attached for stack traces.
     */
    public RestoreException(String message, Throwable rootCause)
    {
        super(message, rootCause);
    }
}
