/*
 * Blob store that forwards every operation to the single delegate store given at construction.
 */
package com.datastax.bdp.db.backups.destinations;

@FactoryClass(CompositeBlobStoreFactory.class)
public final class CompositeBlobStore extends ForwardingBlobStore {

  private final BlobStore delegate;

  private CompositeBlobStore(BlobStore delegate) {
    this.delegate = delegate;
  }

  @Override
  public BlobStore delegate() {
    return delegate;
  }
}
