/*
 * Blob store backed by a local directory, where each BlobStorePath maps to a path under a base
 * directory by resolving its segments one by one. The base path and remote flag come from the
 * store settings. The constructor rejects a base path that is missing or is not a directory. Every
 * read, write, listing, delete and download goes through resolvePath. Writes create parent
 * directories first. Blobs are regular files, and listings return either only files or only
 * directories.
 */
package com.datastax.bdp.db.backups.destinations;

import com.google.common.util.concurrent.RateLimiter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NotDirectoryException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.cassandra.exceptions.ConfigurationException;
import org.apache.cassandra.io.util.FileUtils;
import org.apache.cassandra.io.util.SequentialWriter;

@FactoryClass(FSBlobStoreFactory.class)
public class FSBlobStore extends AbstractBlobStore {

  /**
   * 100 KiB, used both for buffered reads and as the copy buffer in doWriteBlob.
   */
  private static final int BUFFER_SIZE = 100 * 1024;

  private static final String BASE_PATH_KEY = "path";
  private static final String IS_REMOTE_KEY = "is_remote";

  static final Setting<String> BASE_PATH = Setting.string(BASE_PATH_KEY, true);
  static final Setting<Boolean> IS_REMOTE = Setting.bool(IS_REMOTE_KEY, false);

  private final Path basePath;
  private final boolean isRemote;

  static boolean isRemote(BackupDestinationMetadata metadata) {
    return IS_REMOTE.getValue(metadata.getSettings());
  }

  FSBlobStore(BackupDestinationMetadata metadata) {
    super(metadata.getName());

    basePath = new File(BASE_PATH.getValue(metadata.getSettings())).toPath();

    // Verify directory configuration.
    if (Files.notExists(basePath))
      throw new ConfigurationException(String.format("'%s' directory for store '%s' doesn't exist", basePath, metadata.getName()));
    if (!Files.isDirectory(basePath))
      throw new ConfigurationException(String.format("'%s' for store '%s' is not a directory", basePath, metadata.getName()));

    isRemote = isRemote(metadata);
  }

  @Override
  protected void doDelete(BlobStorePath path)
  {
    Path pathToDelete = resolvePath(path);
    File directory = pathToDelete.toFile();
    FileUtils.deleteRecursive(directory);
  }

  @Override
  public boolean directoryExists(BlobStorePath path)
  {
    Path filePath = resolvePath(path);
    return Files.isDirectory(filePath);
  }

  @Override
  public boolean isRemote() {
    return isRemote;
  }

  @Override
  public boolean validBlobName(String blobName) {
    Objects.requireNonNull(blobName);

    // A slash inside a name would resolve to a nested path and not a single file, so such names
    // are refused.
    return !blobName.contains("/");
  }

  /**
   * Checks if the requested file exists and is a file (ie, not a directory).
   */
  @Override
  protected boolean doBlobExists(BlobStorePath path)
  {
    Path blobPath = resolvePath(path);
    return Files.exists(blobPath) && Files.isRegularFile(blobPath);
  }

  @Override
  protected BlobMetaData doGetBlobMetadata(BlobStorePath path)
  throws IOException
  {
      Path filePath = resolvePath(path);
      // A missing path yields null, while an existing non-file path throws FileNotFoundException.
      if (!Files.exists(filePath))
        return null;
      BasicFileAttributes attributes = Files.readAttributes(filePath, BasicFileAttributes.class);
      if (!attributes.isRegularFile())
        throw new FileNotFoundException(filePath.toString());

      return new BlobMetaData(path, attributes.size());
  }

  @Override
  protected InputStream doReadBlob(BlobStorePath path) throws IOException
  {
    Path filePath = resolvePath(path);
    return new BufferedInputStream(Files.newInputStream(filePath), BUFFER_SIZE);
  }

  @Override
  protected InputStream doReadBlob(BlobStorePath path, long offset) throws IOException
  {
    Path filePath = resolvePath(path);
    // Positioning past the end of the file is allowed and reads then hit end of stream at once.
    // Closing the returned stream closes the channel.
    SeekableByteChannel channel = Files.newByteChannel(filePath, StandardOpenOption.READ)
                                       .position(offset);

    return Channels.newInputStream(channel);
  }

  @Override
  protected void doWriteBlob(BlobStorePath path, InputStream inputStream, long length) throws IOException
  {
    Path filePath = resolvePathAndCreateParent(path);

    try (SequentialWriter writer = new SequentialWriter(filePath.toFile())) {
      byte[] buffer = new byte[BUFFER_SIZE];

      // Writes at most length bytes and stops early at end of input. If the input is shorter, the
      // file simply holds fewer bytes and no error is raised. Example: length 150 KiB with a 100
      // KiB buffer reads 100 and writes 100, then reads 100 and writes only 50. total reaches 200
      // and the loop ends.
      for(long total = 0; total < length; )
      {
        int bytesRead = inputStream.read(buffer);
        if (bytesRead == -1)
        {
          break;
        }

        int toCopy = (int)(Math.min(bytesRead, length - total));

        writer.write(buffer, 0, toCopy);
        total += bytesRead;
      }

      // Commit runs only after the loop finishes. An exception from reading or writing skips it
      // and goes straight to closing the writer.
      writer.prepareToCommit();
      writer.commit(null);
    }
  }

  @Override
  protected void doWriteFile(BlobStorePath destinationPath, Path sourcePath, RateLimiter rateLimiter) throws IOException {

    try (InputStream inputStream = getRateLimitedInputStream(sourcePath, rateLimiter)) {
      // The whole file is streamed through the rate limiter as one blob by calling doWriteBlob
      // directly, so it is never split into chunks.
      doWriteBlob(destinationPath, inputStream, Files.size(sourcePath));
    }
  }

  private Path resolvePathAndCreateParent(BlobStorePath path) throws IOException
  {
    Path filePath = resolvePath(path);
    Path parent = filePath.getParent();
    // createDirectories does nothing when the directories already exist.
    Files.createDirectories(parent);
    return filePath;
  }

  @Override
  protected void doDeleteBlob(BlobStorePath path) throws IOException
  {
    Path blobPath = resolvePath(path);
    // Files.delete throws when the path is missing or is a non-empty directory.
    Files.delete(blobPath);
  }

  @Override
  protected Stream<BlobMetaData> doListBlobs(BlobStorePath basePath) throws IOException
  {
    Path directory = resolvePath(basePath);

    // A missing directory gives an empty stream, but a path that is a regular file makes
    // Files.list throw NotDirectoryException. That is rethrown as NoSuchDirectoryException.
    if (!Files.exists(directory))
      return Stream.empty();

    try {
      // Files.list holds the directory open until the returned stream is closed. File sizes are
      // read lazily as the caller consumes the stream.
      return Files.list(directory).filter(p -> Files.isRegularFile(p))
                  .map(f -> toBlobMetadata(basePath, f));
    }
    catch (NotDirectoryException e) {
      throw new NoSuchDirectoryException(e);
    }
  }

  private BlobMetaData toBlobMetadata(BlobStorePath basePath, Path f)
  {
    BlobStorePath blobPath = basePath.resolve(f.getFileName().toString());

    return new BlobMetaData(blobPath, getFileSize(f));
  }

  private long getFileSize(Path f)
  {
    try {
      return Files.size(f);
    }
    catch (IOException e) {
      // The lambda in doListBlobs cannot throw a checked IOException, so the error is wrapped
      // unchecked here.
      throw new BlobStoreException(e);
    }
  }

  /**
   * Returns the directories in the base directory 'basePath'
   */
  @Override
  protected List<BlobStorePath> doListDirectories(BlobStorePath basePath) throws IOException
  {
    Path path = resolvePath(basePath);
    List<BlobStorePath> blobPaths = new ArrayList<>();
    // A missing base directory makes newDirectoryStream throw, unlike doListBlobs, which returns
    // nothing.
    try (DirectoryStream<Path> directories = Files.newDirectoryStream(path, p -> Files.isDirectory(p))) {
      for (Path directory : directories) {
        blobPaths.add(basePath.resolve(directory.getFileName().toString()));
      }
    }

    // DirectoryStream gives no order guarantee, so results are sorted by BlobStorePath's natural
    // ordering.
    return blobPaths.stream().sorted().collect(Collectors.toList());
  }

  @Override
  protected void doDownloadBlob(BlobStorePath path, Path destination) throws IOException
  {
    Path localPath = resolvePath(path);
    // An existing file at the destination is overwritten.
    Files.copy(localPath, destination, StandardCopyOption.REPLACE_EXISTING);
  }

  @Override
  protected long doDownloadBlob(BlobStorePath path, Path destination, long offset, long length) throws IOException
  {
    Path localPath = resolvePath(path);

    try (SeekableByteChannel src = Files.newByteChannel(localPath, StandardOpenOption.READ))
    {
      // The source is positioned before copying, so the range read starts at offset. The returned
      // count comes from writeToPath.
      src.position(offset);

      return writeToPath(src, destination, length);
    }
  }

  ///////////////////////////////////////////////////////////////
  //                      Private methods
  ///////////////////////////////////////////////////////////////

  private Path resolvePath(BlobStorePath blobStorePath)
  {
    Path base = basePath;

    // Example: base /backups with segments [a, b] resolves to /backups/a/b. An empty segment list
    // returns the base directory itself.
    for (String segment : blobStorePath.segments()) {
      base = base.resolve(segment);
    }

    return base;
  }

  @Override
  public void close() {
    // N/A
  }
}
