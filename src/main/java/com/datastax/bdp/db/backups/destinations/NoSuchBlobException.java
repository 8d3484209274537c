package com.datastax.bdp.db.backups.destinations;

/**
 * The store holds no blob at the path asked for.
 */
public class NoSuchBlobException extends BlobStoreException
{
    public NoSuchBlobException(String message)
    {
        super(message);
    }
}
