package com.datastax.bdp.db.backups.destinations;

/**
 * A blob of a store: its path and its size in bytes.
 */
public final class BlobMetaData
{
    public final BlobStorePath path;
    public final long size;

    public BlobMetaData(BlobStorePath path, long size)
    {
        this.path = path;
        this.size = size;
    }
}
