/*
 * Template base for blob stores. Each public BlobStore operation checks its arguments and
 * existence preconditions here, then delegates to a protected do-method that a concrete store
 * implements, and wraps any IOException from it in a BlobStoreException. Blob operations reject
 * the root path and any name the subclass's validBlobName refuses. Directory operations accept
 * root and otherwise require directoryExists to return true. verify runs the public write, list,
 * exists and read paths end to end against a throwaway blob, while writeToPath and
 * getRateLimitedInputStream are helpers subclasses can use to copy a channel into a local file and
 * to read a local file under a rate limiter.
 */
package com.datastax.bdp.db.backups.destinations;

import com.datastax.bdp.db.backups.RateLimitedInputStream;
import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;
import com.google.common.util.concurrent.RateLimiter;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Stream;

import org.apache.cassandra.io.util.FileUtils;
import org.apache.cassandra.io.util.SequentialWriter;
import org.apache.cassandra.utils.units.SizeUnit;

/**
 * Implements some common methods and checks for store implementations.
 *
 * Some checks are made in the abstract class, that is, validity of the blob name, and blob/directory existence, so they
 * are not repeated in every implementation.
 *
 * However it's important to note that how directories are interpreted (and constructed) is up to each store
 * implementation.
 */
public abstract class AbstractBlobStore implements BlobStore
{
    private static final String BLOB_NAME_ERROR = "invalid blob name";
    /**
     * Size of the random payload verify writes and reads back; the read-back buffer has the same
     * size, so a stored blob shorter than this makes the read fail.
     */
    private static final int VERIFY_BLOB_SIZE = 10 * 1024; // 10 kb
    /**
     * Capacity of the direct buffer allocated per writeToPath call, so each channel read moves at
     * most 2 MiB before it is written out.
     */
    private static final int BUFFER_SIZE = (int) SizeUnit.MEGABYTES.toBytes(2);
    static final String APPLICATION_OCTET_STREAM = "application/octet-stream";

    private final String name;

    protected AbstractBlobStore(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Round-trips a 10 KB random blob through this store and throws BlobStoreException if any step
     * fails or the bytes read differ from those written.
     */
    @Override
    public void verify()
    {
        // Random directory and random blob name, so the check cannot collide with existing data
        // and the whole directory can be removed afterwards.
        BlobStorePath blobPath = BlobStorePath.of(UUID.randomUUID().toString(),
                                                  UUID.randomUUID().toString());

        byte[] randomData = new byte[VERIFY_BLOB_SIZE];
        ThreadLocalRandom.current().nextBytes(randomData);

        // Becomes true only after writeBlob returns, so the finally block deletes only when
        // something was written; delete on a directory that does not exist would itself throw
        // NoSuchDirectoryException.
        boolean wroteTemporarilyBlob = false;

        // ByteArrayInputStream supports mark, which satisfies the mark precondition in writeBlob.
        try (InputStream inputStream = new ByteArrayInputStream(randomData))
        {
            writeBlob(blobPath, inputStream, VERIFY_BLOB_SIZE);
            wroteTemporarilyBlob = true;

            // The new blob must appear when its parent is listed, which checks that the store's
            // listing sees a fresh write.
            Optional<BlobMetaData> blobMetaData = listBlobs(blobPath.getParent()).filter((b) -> b.path.equals(blobPath))
                                                                                 .findFirst();
            if (!blobMetaData.isPresent())
                throw new BlobStoreException("Verify was unable to list the blobs in the store");

            blobExists(blobPath);

            byte[] readBytes = readBackVerifyBlob(blobPath);

            if (!Arrays.equals(randomData, readBytes))
                throw new BlobStoreException("Verify failed due to read data is different than written data");
        }
        catch (IOException e)
        {
            throw new BlobStoreException("Unable to perform verify", e);
        }
        finally
        {
            // Removes the whole random parent directory, not only the blob.
            if (wroteTemporarilyBlob)
                delete(blobPath.getParent());
        }
    }

    /**
     * Reads exactly VERIFY_BLOB_SIZE bytes; if the stream ends sooner, readFully throws
     * EOFException, which verify reports as unable to perform verify. Bytes beyond that size are
     * never read.
     */
    private byte[] readBackVerifyBlob(BlobStorePath path) throws IOException
    {
        byte[] buf = new byte[VERIFY_BLOB_SIZE];

        try (InputStream remoteInputStream = readBlob(path))
        {
            ByteStreams.readFully(remoteInputStream, buf);
        }

        return buf;
    }

    /**
     * Directory delete: root skips the existence check, while any other path must exist or
     * NoSuchDirectoryException is thrown before doDelete runs.
     */
    @Override
    public void delete(BlobStorePath path)
    {
        try
        {
            checkDirectoryExists(path);
            doDelete(path);
        }
        catch (IOException e)
        {
            throw new BlobStoreException(e);
        }
    }

    protected abstract void doDelete(BlobStorePath path) throws IOException;

    /**
     * The path is checked as a blob path first, so root or an invalid name throws
     * IllegalArgumentException instead of returning false.
     */
    @Override
    public boolean blobExists(BlobStorePath path)
    {
        try
        {
            checkPathForBlobIsValid(path);
            return doBlobExists(path);
        }
        catch (IOException e)
        {
            throw new BlobStoreException(String.format("Unable to check if '%s' exists", path), e);
        }
    }

    protected abstract boolean doBlobExists(BlobStorePath path) throws IOException;

    @Override
    public BlobMetaData getBlobMetadata(BlobStorePath path)
    {
        try
        {
            checkPathForBlobIsValid(path);
            return doGetBlobMetadata(path);
        }
        catch (IOException e)
        {
            throw new BlobStoreException(String.format("Unable to get blob metadata for '%s'", path), e);
        }
    }

    protected abstract BlobMetaData doGetBlobMetadata(BlobStorePath path) throws IOException;

    /**
     * Existence is checked before opening, so a missing blob gives NoSuchBlobException rather than
     * a store-specific error.
     */
    @Override
    public InputStream readBlob(BlobStorePath path)
    {
        try
        {
            checkPathForBlobIsValid(path);
            checkBlobExists(path);
            return doReadBlob(path);
        }
        catch (IOException e)
        {
            throw new BlobStoreException(String.format("Unable to read blob '%s'", path), e);
        }
    }

    protected abstract InputStream doReadBlob(BlobStorePath path) throws IOException;

    /**
     * An offset of 0 reads from the start; a negative offset is rejected before any store call.
     */
    @Override
    public InputStream readBlob(BlobStorePath path, long offset)
    {
        try
        {
            Preconditions.checkArgument(offset >= 0, "offset should be greater or equal than 0");
            checkPathForBlobIsValid(path);
            checkBlobExists(path);
            return doReadBlob(path, offset);
        }
        catch (IOException e)
        {
            throw new BlobStoreException(String.format("Unable to read blob '%s'", path), e);
        }
    }

    protected abstract InputStream doReadBlob(BlobStorePath path, long offset) throws IOException;

    /**
     * A length of 0 is allowed. A stream without mark support, such as a bare FileInputStream, is
     * rejected with IllegalArgumentException; getRateLimitedInputStream wraps files in a
     * BufferedInputStream for this reason.
     */
    @Override
    public void writeBlob(BlobStorePath path, InputStream input, long length)
    {
        try
        {
            checkPathForBlobIsValid(path);
            Objects.requireNonNull(input);
            Preconditions.checkArgument(length >= 0);
            Preconditions.checkArgument(input.markSupported(), "Mark is required");
            doWriteBlob(path, input, length);
        }
        catch (IOException e)
        {
            throw new BlobStoreException(String.format("Unable to write blob '%s'", path), e);
        }

    }

    protected abstract void doWriteBlob(BlobStorePath path, InputStream input, long length) throws IOException;

    /**
     * The local source file must exist when called; the destination blob need not.
     */
    @Override
    public void writeFile(BlobStorePath destinationPath, Path sourcePath, RateLimiter rateLimiter)
    {
        try
        {
            checkPathForBlobIsValid(destinationPath);
            Objects.requireNonNull(sourcePath);
            Preconditions.checkArgument(Files.exists(sourcePath));
            doWriteFile(destinationPath, sourcePath, rateLimiter);
        }
        catch (IOException e)
        {
            throw new BlobStoreException(String.format("Unable to copy blob '%s' to '%s'", sourcePath, destinationPath), e);
        }
    }

    protected abstract void doWriteFile(BlobStorePath destinationPath, Path sourcePath, RateLimiter rateLimiter) throws IOException;

    /**
     * A missing blob raises NoSuchBlobException rather than being ignored.
     */
    @Override
    public void deleteBlob(BlobStorePath path)
    {
        try
        {
            checkPathForBlobIsValid(path);
            checkBlobExists(path);
            doDeleteBlob(path);
        }
        catch (IOException e)
        {
            throw new BlobStoreException(String.format("Unable to delete blob '%s'", path), e);
        }
    }

    protected abstract void doDeleteBlob(BlobStorePath path) throws IOException;

    /**
     * Only root is rejected here; validBlobName is not applied. The destination's parent directory
     * is created only when the destination file itself does not exist yet.
     */
    @Override
    public void downloadBlob(BlobStorePath path, Path destination)
    {
        try
        {
            Preconditions.checkArgument(!path.isRoot(), "Unable to download the root path");
            checkBlobExists(path);
            if (Files.notExists(destination))
                FileUtils.createDirectory(destination.getParent().toFile());

            doDownloadBlob(path, destination);
        }
        catch (IOException e)
        {
            throw new BlobStoreException(String.format("Unable to download blob '%s' in '%s'", path, destination), e);
        }
    }

    protected abstract void doDownloadBlob(BlobStorePath path, Path destination) throws IOException;

    /**
     * An offset of 0 is accepted, and length must be at least 1. Unlike the whole-blob download,
     * the parent directory is created whenever it is missing, whether or not the file exists. The
     * return value is whatever count the subclass reports.
     */
    @Override
    public long downloadBlob(BlobStorePath path, Path destination, long offset, long length)
    {
        try
        {
            Preconditions.checkArgument(offset >= 0, "Offset should be greater than 0");
            Preconditions.checkArgument(length > 0, "Length must be greater than 0");
            Preconditions.checkArgument(!path.isRoot(), "Unable to download the root path");
            checkBlobExists(path);

            Path parent = destination.getParent();
            if (Files.notExists(parent))
                FileUtils.createDirectory(parent.toFile());

            return doDownloadBlob(path, destination, offset, length);
        }
        catch (IOException e)
        {
            throw new BlobStoreException(String.format("Unable to download blob '%s' in '%s'", path, destination), e);
        }
    }

    protected abstract long doDownloadBlob(BlobStorePath path, Path destination, long offset, long length) throws IOException;

    /**
     * Copies at most length bytes from src into a file at destination, commits it, and returns the
     * number of bytes written. The loop ends when a read returns 0 or -1, or once length bytes are
     * written. Example: with length 3 MiB and full 2 MiB reads, the first pass writes 2 MiB, the
     * second writes min(2 MiB, 1 MiB) = 1 MiB, remaining reaches 0, and 3 MiB is returned.
     */
    long writeToPath(ReadableByteChannel src, Path destination, long length) throws IOException
    {
        // Direct buffer, released explicitly by FileUtils.clean once the copy ends or fails.
        ByteBuffer buffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
        try (SequentialWriter writer = new SequentialWriter(destination.toFile()))
        {
            long remaining = length;
            int read;
            while ((read = src.read(buffer)) > 0)
            {
                buffer.flip();
                // Caps the chunk at the bytes still wanted, so anything the channel returns past
                // length is dropped.
                buffer.limit((int) Math.min(read, remaining));
                writer.write(buffer);
                // The write drains the buffer; its limit is the count written.
                remaining -= buffer.limit();
                if (remaining <= 0)
                    break;

                // The buffer is reset for another read only when more bytes are still wanted.
                buffer.clear();
            }

            // Commit runs only after the loop finishes; an exception inside the loop skips it and
            // leaves through the finally block.
            writer.prepareToCommit();
            writer.commit(null);

            // Falls short of length when the channel ends early: for example, length 100 with only
            // 60 bytes available returns 60.
            long totalRead = length - remaining;

            return totalRead;
        }
        finally
        {
            FileUtils.clean(buffer);
        }
    }

    /**
     * Root is listed without an existence check; any other base path must exist first. The same
     * rule applies to listDirectories.
     */
    @Override
    public Stream<BlobMetaData> listBlobs(BlobStorePath basePath)
    {
        try
        {
            checkDirectoryExists(basePath);
            return doListBlobs(basePath);
        }
        catch (IOException e)
        {
            throw new BlobStoreException(String.format("Unable to list blobs from '%s'", basePath), e);
        }
    }

    protected abstract Stream<BlobMetaData> doListBlobs(BlobStorePath basePath) throws IOException;

    @Override
    public List<BlobStorePath> listDirectories(BlobStorePath basePath)
    {
        try
        {
            checkDirectoryExists(basePath);
            return doListDirectories(basePath);
        }
        catch (IOException e)
        {
            throw new BlobStoreException(String.format("Unable to list directories from '%s'", basePath), e);
        }
    }

    protected abstract List<BlobStorePath> doListDirectories(BlobStorePath basePath) throws IOException;

    private void checkBlobExists(BlobStorePath path)
    {
        if (!blobExists(path))
            throw new NoSuchBlobException(path.toString());
    }

    private void checkDirectoryExists(BlobStorePath basePath)
    {
        if (!basePath.isRoot() && !directoryExists(basePath))
            throw new NoSuchDirectoryException(String.format("'%s' is not a directory", basePath));
    }

    /**
     * Throws IllegalArgumentException, which the IOException catch blocks of the callers do not
     * wrap, so it reaches callers unchanged.
     */
    private void checkPathForBlobIsValid(BlobStorePath path)
    {
        Preconditions.checkArgument(!path.isRoot(), "Blob operation tried into the root path");
        Preconditions.checkArgument(validBlobName(path.getBlobName()), BLOB_NAME_ERROR);
    }

    /**
     * The BufferedInputStream supplies the mark support that writeBlob requires; the caller owns
     * the returned stream and must close it.
     */
    protected RateLimitedInputStream getRateLimitedInputStream(Path sourcePath, RateLimiter rateLimiter) throws FileNotFoundException
    {
        return new RateLimitedInputStream(new BufferedInputStream(new FileInputStream(sourcePath.toFile())), rateLimiter);
    }
}
