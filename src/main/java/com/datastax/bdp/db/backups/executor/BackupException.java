package com.datastax.bdp.db.backups.executor;

/**
 * Represents an error in an operation.
 */
public class BackupException extends RuntimeException
{
    /**
     * Unchecked, so methods throwing it need not declare it.
     */
    public BackupException(String message)
    {
        super(message);
    }
}
