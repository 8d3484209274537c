/*
 * Immutable value describing one chunk of a file: its starting byte offset, its length, its
 * sequence number and whether it is the final chunk. The constructor stores the values exactly as
 * given and checks none of them. toString prints all four fields, for logging.
 */
package com.datastax.bdp.db.backups.destinations;

import com.google.common.base.MoreObjects;

/**
 * Holds information related to a chunk of a given file.
 */
final class ChunkDescription
{
    private final long offset;
    private final long length;
    private final int chunkNumber;
    private final boolean lastChunk;

    ChunkDescription(long offset, long length, int chunkNumber, boolean lastChunk)
    {
        this.offset = offset;
        this.length = length;
        this.chunkNumber = chunkNumber;
        this.lastChunk = lastChunk;
    }

    int getChunkNumber()
    {
        return this.chunkNumber;
    }

    long getOffset()
    {
        return this.offset;
    }

    long getLength()
    {
        return this.length;
    }

    boolean isLastChunk()
    {
        return this.lastChunk;
    }

    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                          .add("offset", offset)
                          .add("length", length)
                          .add("chunkNumber", chunkNumber)
                          .add("lastChunk", lastChunk)
                          .toString();
    }
}
