/*
 * Blob store backed by one Azure Blob Storage container, reached through a single
 * BlobContainerClient given at construction and shared by every call. A path becomes a blob name
 * through BlobStorePath.toString, and directories exist only as name prefixes: listings use
 * listBlobsByHierarchy on toDirectoryString, and deleting a directory deletes every blob under its
 * prefix. Most do-methods turn any Throwable from the SDK into a BlobStoreException. The
 * exceptions are a missing blob on metadata lookup or delete and an invalid range on partial
 * download, which become null, a debug log entry or a zero result. Validation and existence checks
 * are left to AbstractBlobStore, which calls these methods.
 */
package com.datastax.bdp.db.backups.destinations;

import com.azure.core.http.rest.PagedIterable;
import com.azure.storage.blob.BlobClient;
import com.azure.storage.blob.BlobContainerClient;
import com.azure.storage.blob.models.BlobErrorCode;
import com.azure.storage.blob.models.BlobItem;
import com.azure.storage.blob.models.BlobRange;
import com.azure.storage.blob.models.BlobStorageException;
import com.azure.storage.blob.models.ListBlobsOptions;
import com.google.common.util.concurrent.RateLimiter;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@FactoryClass(AzureBlobStoreFactory.class)
public class AzureBlobStore extends AbstractBlobStore
{
    private static final Logger logger = LoggerFactory.getLogger(AzureBlobStore.class);

    // Forces the StAX input factory to the Woodstox implementation.
    static
    {
        System.setProperty("javax.xml.stream.XMLInputFactory", "com.ctc.wstx.stax.WstxInputFactory");
    }

    /**
     * Inclusive name-length bounds checked by validBlobName.
     */
    private static final int MIN_BLOB_NAME_LENGTH = 1;
    private static final int MAX_BLOB_NAME_LENGTH = 1024;
    /**
     * Timeout passed to the prefix listing in doDelete and to the ranged download; other SDK calls
     * here pass no timeout.
     */
    private static final Duration OP_TIMEOUT = Duration.ofSeconds(10);
    private final BlobContainerClient containerClient;


    AzureBlobStore(String name, BlobContainerClient containerClient)
    {
        super(name);
        this.containerClient = Objects.requireNonNull(containerClient);
    }

    /**
     * Uses a flat prefix listing rather than a hierarchical one, so every blob whose name starts
     * with the directory string is deleted, including blobs in nested subdirectories. Each delete
     * tolerates a blob that vanished between listing and deletion.
     */
    @Override
    protected void doDelete(BlobStorePath path) throws IOException
    {
        try
        {
            ListBlobsOptions options = new ListBlobsOptions().setPrefix(path.toDirectoryString());
            PagedIterable<BlobItem> blobItems = containerClient.listBlobs(options, OP_TIMEOUT);
            for (BlobItem blobItem : blobItems)
            {
                tryDeleteBlob(blobItem.getName());
            }
        }
        catch (Throwable t)
        {
            throw new BlobStoreException("Unable to delete folder " + path.toDirectoryString(), t);
        }

    }

    @Override
    protected boolean doBlobExists(BlobStorePath path) throws IOException
    {
        try
        {
            return getBlobClient(path).exists();
        }
        catch (Throwable t)
        {
            throw new BlobStoreException("Unable to check blob existence: " + path, t);
        }
    }

    /**
     * Returns null rather than throwing when the service reports BLOB_NOT_FOUND, so callers of
     * getBlobMetadata must handle null; every other failure is wrapped.
     */
    @Override
    protected BlobMetaData doGetBlobMetadata(final BlobStorePath path) throws IOException
    {
        try
        {
            return new BlobMetaData(path, getBlobClient(path).getProperties().getBlobSize());
        }
        catch (Throwable t)
        {
            if (t instanceof BlobStorageException)
            {
                BlobStorageException bse = (BlobStorageException)t;
                if (bse.getErrorCode().equals(BlobErrorCode.BLOB_NOT_FOUND))
                    return null;
            }

            throw new BlobStoreException("Unable to get blob metadata for " + path, t);
        }
    }

    @Override
    protected InputStream doReadBlob(BlobStorePath path) throws IOException
    {
        try
        {
            return getBlobClient(path).getBlockBlobClient().openInputStream();
        }
        catch (Throwable t)
        {
            throw new BlobStoreException("Unable to read blob " + path, t);
        }
    }

    /**
     * Emulates an offset by skipping from the start of a full-blob stream. If fewer bytes than
     * offset can be skipped, for example offset 500 on a 300-byte blob, the stream is closed and
     * an empty stream is returned instead of an error.
     */
    @Override
    protected InputStream doReadBlob(BlobStorePath path, long offset) throws IOException
    {
        final String invalidOffsetWarnMsg = "Attempted to read blob {} from an invalid offset {}. Returning empty input stream";
        InputStream inputStream = null;
        try
        {
            inputStream = doReadBlob(path);
            long skipped = inputStream.skip(offset);
            if (skipped == offset)
                return inputStream;

            logger.warn(invalidOffsetWarnMsg, path, offset);
            inputStream.close();
            return BlobStoreUtils.emptyInputStream();
        }
        catch (IndexOutOfBoundsException e)
        { // the offset is beyond the blob.
            logger.warn(invalidOffsetWarnMsg, path, offset);
            inputStream.close();
            return BlobStoreUtils.emptyInputStream();
        }
        catch (Throwable t)
        {
            throw new BlobStoreException("Unable to read blob " + path + " from offset " + offset, t);
        }
    }

    /**
     * The overwrite flag is true, so an existing blob at the path is replaced.
     */
    @Override
    protected void doWriteBlob(BlobStorePath path, InputStream input, long length) throws IOException
    {
        try
        {
            getBlobClient(path).upload(input, length, true);
        }
        catch (Throwable t)
        {
            throw new BlobStoreException(String.format("Unable to upload blob %s with length %d", path, length), t);
        }
    }

    @Override
    protected void doWriteFile(BlobStorePath destinationPath, Path sourcePath, RateLimiter rateLimiter) throws IOException
    {
        // The rate limiter throttles reads from the local file, and the upload length is the file
        // size read at call time.
        try (InputStream inputStream = getRateLimitedInputStream(sourcePath, rateLimiter); )
        {
            doWriteBlob(destinationPath, inputStream, Files.size(sourcePath));
        }
    }

    /**
     * A missing blob is only logged here, although AbstractBlobStore.deleteBlob has already
     * checked that it exists.
     */
    @Override
    protected void doDeleteBlob(BlobStorePath path) throws IOException
    {
        tryDeleteBlob(path.toString());
    }

    /**
     * The overwrite flag is true, so an existing local file is replaced.
     */
    @Override
    protected void doDownloadBlob(BlobStorePath path, Path destination) throws IOException
    {
        try
        {
            getBlobClient(path).downloadToFile(destination.toAbsolutePath().toString(), true);
        }
        catch (Throwable t)
        {
            throw new BlobStoreException("Unable to download blob " + path, t);
        }
    }

    /**
     * Downloads only the requested range and returns the resulting local file size, which can be
     * smaller than length when the range runs past the end of the blob. Because the file is
     * truncated first, the file holds only this range. An INVALID_RANGE error, such as an offset
     * past the end, yields 0 and a warning instead of an exception.
     */
    @Override
    protected long doDownloadBlob(BlobStorePath path, Path destination, long offset, long length) throws IOException
    {
        try
        {
            // open options that create the file or overwrite an existing one
            final Set<OpenOption> openOptionsOverwrite = new HashSet<>();
            openOptionsOverwrite.add(StandardOpenOption.CREATE);
            openOptionsOverwrite.add(StandardOpenOption.TRUNCATE_EXISTING);
            openOptionsOverwrite.add(StandardOpenOption.READ);
            openOptionsOverwrite.add(StandardOpenOption.WRITE);

            getBlobClient(path).downloadToFileWithResponse(destination.toAbsolutePath().toString(), new BlobRange(offset, length),
                                                null, null, null, false, openOptionsOverwrite, OP_TIMEOUT, null);
            return destination.toFile().length();
        }
        catch (Throwable t)
        {
            if (t instanceof BlobStorageException)
            {
                BlobStorageException bse = (BlobStorageException)t;
                if (bse.getErrorCode().equals(BlobErrorCode.INVALID_RANGE))
                {
                    logger.warn("Attempted to download blob {} with an invalid range (offset: {} length: {})",
                                 path, offset, length);
                    return 0;
                }
            }

            throw new BlobStoreException(String.format("Unable to download blob %s from offset %d with length %d", path, offset, length), t);
        }
    }

    /**
     * The hierarchical listing returns direct children only. Prefix entries, which are
     * subdirectories, are dropped, and each remaining item becomes metadata carrying its content
     * length. The stream is lazy, so page requests, and any errors from them, can happen while the
     * caller consumes it, outside this try.
     */
    @Override
    protected Stream<BlobMetaData> doListBlobs(BlobStorePath basePath) throws IOException
    {
        try
        {
            PagedIterable<BlobItem> blobItems = containerClient.listBlobsByHierarchy(basePath.toDirectoryString());
            return StreamSupport.stream(blobItems.spliterator(), false)
                                .filter(b -> b.isPrefix() == null || !b.isPrefix())
                                .map(this::toBlobMetadata);
        }
        catch (Throwable t)
        {
            throw new BlobStoreException("Unable to list blobs in base path " + basePath.toDirectoryString(), t);
        }
    }

    private BlobMetaData toBlobMetadata(BlobItem blobItem)
    {
        return new BlobMetaData(BlobStorePath.fromString(blobItem.getName()),
                                blobItem.getProperties().getContentLength());
    }

    /**
     * Keeps only the prefix entries, which are subdirectory names, and collects them eagerly into
     * a list.
     */
    @Override
    protected List<BlobStorePath> doListDirectories(BlobStorePath basePath) throws IOException
    {
        try
        {
            PagedIterable<BlobItem> blobItems = containerClient.listBlobsByHierarchy(basePath.toDirectoryString());

            return StreamSupport.stream(blobItems.spliterator(),false)
                                .filter(b -> b.isPrefix() != null && b.isPrefix())
                                .map(b -> BlobStorePath.fromString(b.getName()))
                                .collect(Collectors.toList());
        }
        catch (Throwable t)
        {
            throw new BlobStoreException("Unable to list directories in base path " + basePath.toDirectoryString(), t);
        }
    }

    /**
     * Only the length is checked: 1 to 1024 characters inclusive, with no restriction on which
     * characters appear.
     */
    public boolean validBlobName(String blobName)
    {
        return blobName.length() >= MIN_BLOB_NAME_LENGTH &&
               blobName.length() <= MAX_BLOB_NAME_LENGTH;
    }

    /**
     * A directory exists only if at least one entry lies under its prefix, so an empty prefix
     * cannot be told apart from a missing one.
     */
    @Override
    public boolean directoryExists(BlobStorePath path)
    {
        if (path.isRoot())
            return true;

        try
        {
            PagedIterable<BlobItem> blobItems = containerClient.listBlobsByHierarchy(path.toDirectoryString());
            Iterator iterator = blobItems.iterator();

            if (!iterator.hasNext())
                return false;

            iterator.next(); // make at least one call to check the directory existence
            return true;
        }
        catch (Throwable t)
        {
            throw new BlobStoreException("Unable to check if directory exists: " + path.toDirectoryString());
        }
    }

    @Override
    public void close() { }

    @Override
    public boolean isRemote()
    {
        return true;
    }

    /**
     * The blob name is the full path string.
     */
    private BlobClient getBlobClient(BlobStorePath path)
    {
        return containerClient.getBlobClient(path.toString());
    }

    /**
     * BLOB_NOT_FOUND is swallowed so that repeated or concurrent deletes still succeed; any other
     * service error propagates.
     */
    private void tryDeleteBlob(String blobName)
    {
        try
        {
            BlobClient blobClient = containerClient.getBlobClient(blobName);
            blobClient.delete();
        }
        catch (BlobStorageException e)
        {
            if (!e.getErrorCode().equals(BlobErrorCode.BLOB_NOT_FOUND))
                throw e;

            logger.debug("Couldn't delete blob as it wasn't found: " + blobName);
        }
    }
}
