package com.datastax.bdp.db.backups.destinations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names the BlobStoreFactory class associated with a concrete {@link BlobStore}
 * implementation.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface FactoryClass
{
  /**
   * Runtime retention lets the factory class be read reflectively from the store class.
   */
  Class<? extends BlobStoreFactory> value();
}
