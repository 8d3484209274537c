/*
 * Creates FSBlobStore instances from store metadata and checks that metadata. validate runs the
 * common checks, rejects unknown setting keys and validates the known values. It then uses the
 * repository to ensure no other filesystem store shares this base path. isForLocalDC is always
 * true and isComposite always false.
 */
package com.datastax.bdp.db.backups.destinations;

import com.datastax.bdp.db.backups.BackupStoreRepository;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class FSBlobStoreFactory implements BlobStoreFactory {

  /**
   * The only keys a filesystem store accepts: the base path and the remote flag.
   */
  private static final Set<Setting<?>> VALID_SETTINGS = Sets.newHashSet(FSBlobStore.BASE_PATH, FSBlobStore.IS_REMOTE);

  private final BackupDestinationMetadata metadata;

  private final BackupStoreRepository backupStoreRepo;

  public FSBlobStoreFactory(BlobStoreFactory.Builder builder) {
    metadata = builder.metadata;
    backupStoreRepo = builder.backupStoreRepo;
  }

  @Override
  public BlobStore newBlobStore() {
    return new FSBlobStore(metadata);
  }

  @Override
  public BackupDestinationMetadata getMetadata() {
    return metadata;
  }

  @Override
  public boolean isRemote() {
    return FSBlobStore.isRemote(metadata);
  }

  @Override
  public boolean isComposite() {
    return false;
  }

  @Override
  public boolean isForLocalDC() {
    return true;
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
    Map<String, String> settings = new HashMap<>(metadata.getSettings());
    // validate
    settings = BlobStoreUtils.validateCommonSettings(settings);
    // Any unknown keys returned here are passed with the metadata to validateMayThrow.
    settings = validateSettings(settings);
    BlobStoreUtils.validateMayThrow(metadata, settings);

    // Ensure no two FS backup stores are using the same base path
    BlobStoreUtils.checkUniqueLocation(metadata, FSBlobStore.BASE_PATH::getValue, backupStoreRepo);
  }

  /**
   * Returns those properties that are not valid settings. Otherwise, validates the
   * values of the known settings and returns an empty map.
   *
   * @param settings Store settings
   *
   * @return Invalid properties.
   */
  private static Map<String, String> validateSettings(Map<String, String> settings)
  {
    Set<String> validSettingKeys = VALID_SETTINGS.stream()
                                                 .map(Setting::getKey)
                                                 .collect(Collectors.toSet());

    // Example: keys {path, is_remote, foo} return {foo}, and no values are checked in that case.
    // Values are validated only when every key is known.
    Map<String, String> invalidProperties = Maps.filterKeys(settings, key -> !validSettingKeys.contains(key));
    if (!invalidProperties.isEmpty())
      return invalidProperties;

    // Each Setting checks the value under its own key in the map.
    VALID_SETTINGS.forEach(s -> s.validate(settings));

    return Collections.emptyMap();
  }

}
