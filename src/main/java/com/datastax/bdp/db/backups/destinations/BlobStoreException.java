package com.datastax.bdp.db.backups.destinations;

/**
 * A store failed to do what was asked of it.
 */
public class BlobStoreException extends RuntimeException
{
    public BlobStoreException(String message)
    {
        super(message);
    }

    public BlobStoreException(Throwable cause)
    {
        super(cause);
    }

    public BlobStoreException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
