/*
 * One byte range of a local file, taken from a ChunkDescription, which can open a stream over just
 * that range. The chunk number, length and last-chunk flag are read from the description.
 */
package com.datastax.bdp.db.backups.destinations;

import com.google.common.base.Throwables;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

class FileChunk {

  private final Path filePath;
  private final ChunkDescription chunk;

  FileChunk(Path filePath, ChunkDescription chunk)
  {
    this.filePath = filePath;
    this.chunk = chunk;
  }
  /** For subclasses that want to control creation of the input stream. */
  InputStream getInputStream()
  {
    try
    {
      // Each call opens a new stream. Because the method declares no IOException, an opening
      // failure is rethrown as an unchecked exception.
      return SegmentInputStream.open(filePath, chunk.getOffset(), chunk.getLength());
    }
    catch(IOException ex)
    {
      throw Throwables.propagate(ex);
    }
  }

  final int getChunkNumber()
  {
    return chunk.getChunkNumber();
  }

  final long getLength()
  {
    return chunk.getLength();
  }

  final boolean isLastChunk()
  {
    return chunk.isLastChunk();
  }
}
