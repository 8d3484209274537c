/*
 * Passes every BlobStore operation, including close, getName and isRemote, straight to the store
 * returned by delegate(). delegate() is called anew for each operation, and the class keeps no
 * state of its own.
 */
package com.datastax.bdp.db.backups.destinations;

import com.google.common.util.concurrent.RateLimiter;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

/**
 * A BlobStore implementation that forwards calls to a delegate BlobStore.
 */
public abstract class ForwardingBlobStore implements BlobStore {

  /**
   * Subclasses should implement this method to return the BlobStore instance
   * that is to be delegated to.
   */
  public abstract BlobStore delegate();

  @Override
  public void close() {
    // Closing the wrapper closes the delegate, so any other holder of that delegate sees it closed
    // too.
    delegate().close();
  }

  @Override
  public void delete(BlobStorePath path) {
    delegate().delete(path);
  }

  @Override
  public boolean validBlobName(String blobName) {
    return delegate().validBlobName(blobName);
  }

  @Override
  public boolean directoryExists(BlobStorePath path)
  {
    return delegate().directoryExists(path);
  }

  @Override
  public void verify()
  {
    delegate().verify();
  }

  @Override
  public boolean blobExists(BlobStorePath path) {
    return delegate().blobExists(path);
  }

  @Override
  public BlobMetaData getBlobMetadata(BlobStorePath path) {
    return delegate().getBlobMetadata(path);
  }

  @Override
  public InputStream readBlob(BlobStorePath path) {
    return delegate().readBlob(path);
  }

  @Override
  public InputStream readBlob(BlobStorePath path, long offset) {
    return delegate().readBlob(path, offset);
  }

  @Override
  public void writeBlob(BlobStorePath path, InputStream input, long length) {
    delegate().writeBlob(path, input, length);
  }

  @Override
  public void writeFile(BlobStorePath destinationPath, Path sourcePath, RateLimiter rateLimiter) {
    // Forwarding writeFile as a whole lets the delegate choose between a single upload and
    // chunking.
    delegate().writeFile(destinationPath, sourcePath, rateLimiter);
  }

  @Override
  public void deleteBlob(BlobStorePath path) {
    delegate().deleteBlob(path);
  }

  @Override
  public Stream<BlobMetaData> listBlobs(BlobStorePath basePath) {
    return delegate().listBlobs(basePath);
  }

  @Override
  public List<BlobStorePath> listDirectories(BlobStorePath path) {
    return delegate().listDirectories(path);
  }

  @Override
  public void downloadBlob(BlobStorePath path, Path destination) {
    delegate().downloadBlob(path, destination);
  }

  @Override
  public long downloadBlob(BlobStorePath path, Path destination, long offset, long length) {
    return delegate().downloadBlob(path, destination, offset, length);
  }

  @Override
  public boolean isRemote() {
    // Remoteness is the delegate's, so a wrapper around a local store reports local.
    return delegate().isRemote();
  }

  @Override
  public String getName() {
    // The wrapper has no name of its own and reports the delegate's name.
    return delegate().getName();
  }
}
