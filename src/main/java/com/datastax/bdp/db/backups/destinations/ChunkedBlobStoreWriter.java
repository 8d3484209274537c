/*
 * Uploads a local file to a blob store either as one blob or as a sequence of byte-range chunks.
 * doWriteFile compares the file size with minFileSizeForChunkedUpload. Smaller files stream
 * through a rate-limited input stream into writeBlob. Larger ones are split by
 * computeChunksForSize into ChunkDescription ranges, wrapped as rate-limited FileChunk objects and
 * handed to the subclass's writeFileInChunks. Subclasses supply maxChunks, the size threshold and
 * the chunked upload itself.
 */
package com.datastax.bdp.db.backups.destinations;

import com.datastax.bdp.db.backups.RateLimitedInputStream;
import com.google.common.util.concurrent.RateLimiter;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.function.Function;

import org.apache.cassandra.utils.UnmodifiableArrayList;

abstract class ChunkedBlobStoreWriter extends AbstractBlobStore {

  protected ChunkedBlobStoreWriter(String name) {
    super(name);
  }

  @Override
  protected void doWriteFile(BlobStorePath destinationPath, Path sourcePath, RateLimiter rateLimiter) throws IOException
  {
    // The size is read once and passed down, so the chunk plan and writeFileInChunks work from the
    // same length.
    long size = Files.size(sourcePath);

    // Take the small file shortcut. (Application decides what "small files" are.)
    if (size < minFileSizeForChunkedUpload())
      writeCompleteFile(destinationPath, sourcePath, rateLimiter);
    else
      writeFileInChunks(destinationPath, sourcePath, size, splitFileIntoChunks(sourcePath, size, rateLimiter));
  }

  /**
   * Compute the chunks for a file of the given size.
   */
  final Collection<ChunkDescription> computeChunksForSize(long totalSize)
  {
    return computeChunksForSize(totalSize, Function.identity());
  }

  /**
   * The transform lets one loop produce both bare ChunkDescription lists and FileChunk lists.
   */
  private <T> Collection<T> computeChunksForSize(long totalSize, Function<ChunkDescription, T> transformFn)
  {
    long idealChunkSize = chunkSize(totalSize);
    long offset = 0;
    int chunkCount = 1;
    long remainingContentInBytes = totalSize;

    UnmodifiableArrayList.Builder<T> chunks = UnmodifiableArrayList.builder();
    // Example: totalSize 250, maxChunks 10, minimum 100 gives an ideal size of 100, so chunks are
    // (offset 0, 100, #1), (100, 100, #2) and (200, 50, #3, last). A totalSize of 0 skips the loop
    // and yields an empty list.
    while (remainingContentInBytes > 0) {
      long chunkSize = Math.min(idealChunkSize, remainingContentInBytes);
      remainingContentInBytes -= chunkSize;

      // Chunk numbers start at 1. Only the chunk that consumes the remaining bytes is flagged as
      // last.
      ChunkDescription chunk = new ChunkDescription(offset, chunkSize, chunkCount++, remainingContentInBytes <= 0);
      chunks.add(transformFn.apply(chunk));

      offset += chunkSize;
    }
    return chunks.build();
  }

  private Collection<FileChunk> splitFileIntoChunks(Path filePath, long size, RateLimiter rateLimiter)
  {
    return computeChunksForSize(size, chunk -> new RateLimitedFileChunk(filePath, chunk, rateLimiter));
  }

  abstract int maxChunks();

  abstract long minFileSizeForChunkedUpload();

  /**
   * Determines the size of each chunk in the file
   */
  private long chunkSize(long fileSize) {

    // Dividing as a double and rounding up keeps idealChunkSize times maxChunks at least fileSize,
    // so the loop makes no more than maxChunks chunks. For example, 1001 bytes over 10 chunks
    // gives 101. The threshold for chunked upload also sets the smallest chunk size.
    double optimalPartSize = ((double) fileSize) / maxChunks();
    optimalPartSize = Math.ceil(optimalPartSize);

    return (long) Math.max(optimalPartSize, minFileSizeForChunkedUpload());
  }

  /**
   * Write the given file to the object store using the given chunks.
   */
  abstract void writeFileInChunks(BlobStorePath destinationPath, Path sourcePath, long size, Collection<FileChunk> chunks) throws IOException;

  /**
   * Writes file as is to the object store.
   */
  private void writeCompleteFile(BlobStorePath destinationPath, Path sourcePath, RateLimiter rateLimiter) throws IOException
  {
    try(InputStream inputStream = getRateLimitedInputStream(sourcePath, rateLimiter)) {
      writeBlob(destinationPath, inputStream, Files.size(sourcePath));
    }
  }

  /**
   * A FileChunk whose reads are throttled by the RateLimiter passed to doWriteFile. All chunks of
   * one file share that limiter.
   */
  private static final class RateLimitedFileChunk extends FileChunk {
    private final RateLimiter rateLimiter;

    RateLimitedFileChunk(Path filePath, ChunkDescription chunk, RateLimiter rateLimiter) {
      super(filePath, chunk);
      this.rateLimiter = rateLimiter;
    }

    @Override
    InputStream getInputStream() {
      // Each call wraps a new segment stream, so every read of the chunk draws permits from the
      // shared limiter.
      return new RateLimitedInputStream(super.getInputStream(), rateLimiter);
    }
  }
}
