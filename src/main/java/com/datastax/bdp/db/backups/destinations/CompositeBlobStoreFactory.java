/*
 * Builds blob stores for a multi-DC store whose settings map datacenter names to the names of
 * other backup stores. The local datacenter comes from the builder's snitch. When the settings
 * name a store for it, that store's metadata is fetched from the repository and a factory is built
 * from it. newBlobStore delegates to that factory, or returns null when this DC has no entry.
 * validate checks that every named store exists and that none of them is itself composite.
 */
package com.datastax.bdp.db.backups.destinations;

import com.datastax.bdp.db.backups.BackupStoreRepository;
import com.diffplug.common.base.Suppliers;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.cassandra.exceptions.ConfigurationException;

public class CompositeBlobStoreFactory implements BlobStoreFactory {

  private final BackupDestinationMetadata metadata;

  private final BackupStoreRepository repo;

  private final String localDC;

  private final BlobStoreFactory.Builder builder;

  /**
   * Memoizing delays the repository lookup until first use and then reuses the built factory. The
   * lookup needs an entry for the local DC, which is why newBlobStore and isRemote check
   * isForLocalDC first.
   */
  private final Supplier<BlobStoreFactory> localDcFactorySupplier = Suppliers.memoize(() -> getLocalDcFactory());

  public CompositeBlobStoreFactory(BlobStoreFactory.Builder builder) {
    this.builder = builder;
    metadata = builder.metadata;
    repo = builder.backupStoreRepo;
    localDC = builder.snitch.getLocalDatacenter();
  }

  @Override
  public BlobStore newBlobStore() {
    return isForLocalDC() ? localDcFactorySupplier.get().newBlobStore()
                          : null;
  }

  private BlobStoreFactory getLocalDcFactory()
  {
    // storeName must name a store in the repository; validate checks this with nonExistentStores.
    String storeName = metadata.getSettings().get(localDC);

    Optional<BackupDestinationMetadata> optionalMetadata = repo.getBackupStore(storeName);
    assert optionalMetadata.isPresent();

    BackupDestinationMetadata nestedMetadata = optionalMetadata.get();
    return builder.withMetadata(nestedMetadata).build();
  }

  @Override
  public BackupDestinationMetadata getMetadata() {
    return metadata;
  }

  @Override
  public boolean isRemote() {
    // Short-circuiting means the nested factory is never built when this DC has no entry.
    return isForLocalDC() && localDcFactorySupplier.get().isRemote();
  }

  @Override
  public boolean isComposite() {
    return true;
  }

  @Override
  public boolean isForLocalDC() {
    return metadata.getSettings().containsKey(localDC);
  }

  @Override
  public int hashCode() {
    return BlobStoreUtils.factoryHashCode(this);
  }

  @Override
  public boolean equals(Object o) {
    return BlobStoreUtils.factoryIsEqual(this, o);
  }

  @Override
  public void validate() {
    // The settings are copied into a new map before validation. The map returned by
    // validateCommonSettings is treated as the DC-to-store entries, so an empty result means no DC
    // was named.
    Map<String, String> settings = new HashMap<>(metadata.getSettings());
    settings = BlobStoreUtils.validateCommonSettings(settings);

    if (settings.isEmpty()) {
      throw new ConfigurationException("No DC-specific stores are named in this multi-DC store.");
    }

    // validate backup stores are defined
    checkNonExistentStores(settings);

    checkNestedCompositeStores(settings);
  }

  private void checkNonExistentStores(Map<String, String> settings) {
    // Names are gathered into a set, so a missing store named by several DCs is reported once.
    Collection<String> invalidStores = nonExistentStores(settings, repo);
    if (invalidStores.size() > 0) {
      throw new ConfigurationException(String.format("Backup stores '%s' do not exist", invalidStores));
    }
  }

  private void checkNestedCompositeStores(Map<String, String> settings) {
    Collection<BackupDestinationMetadata> invalidStores = nestedCompositeStores(settings, repo);
    if (invalidStores.size() > 0) {
      throw new ConfigurationException(String.format("Invalid nesting of composite store(s): '%s'", invalidStores.stream()
                                                                                                                .map(m -> m.getName())
                                                                                                                .collect(Collectors.joining(", "))));
    }
  }

  /**
   * Identifies and returns non-existing backup stores referred to in the input settings
   */
  static Collection<String> nonExistentStores(Map<String, String> settings, BackupStoreRepository repo) {
    //NOTE: we don't care about which settings are (not)present. We just need to
    // check those that are present and refer to non-existent backup stores.
    return settings.values().stream()
                   .filter(v -> !repo.getBackupStore(v).isPresent())
                   .collect(Collectors.toSet());
  }

  /**
   * A nested store counts as composite when its blob store class name equals CompositeBlobStore's
   * class name. This prevents a composite from pointing at another composite.
   */
  static Collection<BackupDestinationMetadata> nestedCompositeStores(Map<String, String> settings, BackupStoreRepository repo) {

    List<BackupDestinationMetadata> nestedStores = repo.getBackupStores(settings.values());
    return nestedStores.stream()
                       .filter(store -> CompositeBlobStore.class.getName().equals(store.getBlobStoreClassName()))
                       .collect(Collectors.toSet());
  }
}
