package com.datastax.bdp.db.backups.destinations;

/**
 * The path asked for is not a directory of the store.
 */
public class NoSuchDirectoryException extends BlobStoreException
{
    public NoSuchDirectoryException(String message)
    {
        super(message);
    }

    public NoSuchDirectoryException(Throwable cause)
    {
        super(cause);
    }
}
