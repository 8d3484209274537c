/*
 * Declares what a backup storage backend offers, keyed by BlobStorePath: existence checks,
 * metadata lookup, reading a blob from its start or from an offset, writing from a stream or from
 * a local file paced by a Guava RateLimiter, listing, deleting and downloading to local files. The
 * store is an AutoCloseable resource.
 */
package com.datastax.bdp.db.backups.destinations;

import com.google.common.util.concurrent.RateLimiter;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

/**
 * A storage backend whose blobs and directories are addressed by BlobStorePath. close is
 * redeclared without a checked exception, so try-with-resources callers need not catch Exception.
 */
public interface BlobStore extends AutoCloseable
{
    String getName();

    void delete(BlobStorePath directory);

    boolean validBlobName(String name);

    boolean directoryExists(BlobStorePath directory);

    void verify();

    boolean blobExists(BlobStorePath blob);

    BlobMetaData getBlobMetadata(BlobStorePath blobPath);

    InputStream readBlob(BlobStorePath blobPath);

    InputStream readBlob(BlobStorePath blobPath, long dataStartOffset);

    /**
     * The size goes with the stream because an InputStream cannot report its total length.
     */
    void writeBlob(BlobStorePath targetBlob,
                   InputStream sourceStream,
                   long size);

    void writeFile(BlobStorePath targetBlob,
                   Path sourcePath,
                   RateLimiter throttler);

    void deleteBlob(BlobStorePath path);

    Stream<BlobMetaData> listBlobs(BlobStorePath directory);

    List<BlobStorePath> listDirectories(BlobStorePath path);

    void downloadBlob(BlobStorePath fileOnStoreName, Path fileOnDisk);

    long downloadBlob(BlobStorePath sourceFile, Path targetFile, long startOffset, long maxReadChunkSize);

    void close();

    boolean isRemote();
}
