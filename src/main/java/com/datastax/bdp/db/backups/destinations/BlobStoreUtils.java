package com.datastax.bdp.db.backups.destinations;

import com.datastax.bdp.db.backups.BackupStoreRepository;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import org.apache.cassandra.exceptions.ConfigurationException;

class BlobStoreUtils
{
    /**
     * One shared stream that is always at end of stream. InputStream.close does nothing, so
     * sharing it is harmless.
     */
    private static final InputStream EMPTY_INPUT_STREAM = new InputStream()
    {
        @Override
        public int read() throws IOException
        {
            return -1;
        }
    };

    static InputStream emptyInputStream()
    {
        return EMPTY_INPUT_STREAM;
    }

    /**
     * Checks if the specified store metadata plus the getLocationFromSettings is not the same location of a different registered store for
     * stores of the same type.
     * @param metadata a store metadata
     * @param getLocationFromSettings a function mapping store settings and the location used to identify the store
     * @param repo a reference to the backup store repository
     */
    static void checkUniqueLocation(BackupDestinationMetadata metadata,
                                    Function<Map<String,String>,String> getLocationFromSettings,
                                    BackupStoreRepository repo)
    {
        String location = getLocationFromSettings.apply(metadata.getSettings());

        List<BackupDestinationMetadata> currentStores = repo.getBackupStoresByClass(metadata.getBlobStoreClassName());
        for (BackupDestinationMetadata store: currentStores)
        {
            // Comparing names skips the store itself, so updating a store does not conflict with
            // its own entry. Objects.equals treats two null locations as the same place.
            if (metadata.getBlobStoreClassName().equals(store.getBlobStoreClassName()) &&
                !metadata.getName().equals(store.getName()) &&
                Objects.equals(location, getLocationFromSettings.apply(store.getSettings())))
            {
                String errorMsg = "Store %s points to the same physical location of store %s";
                throw new ConfigurationException(String.format(errorMsg, metadata.getName(), store.getName()));
            }
        }
    }

    /**
     * Validate the store settings against all common attribute configuration values.
     *
     * This method does not throw on options it does not know, as it expects the current store
     * implementation to validate all options that are not understood by it.
     *
     * Use it instead as a preliminary step for retaining the options
     *
     * @param toValidate a map with the user options to validate
     * @return the original map with removed options that were valid for the stores
     */
    static Map<String,String> validateCommonSettings(Map<String,String> toValidate)
    {
        // Usual flow: call this, then validate the store's own settings on the rest, then pass the
        // leftovers to validateMayThrow.
        return validate(toValidate, BackupDestinationMetadata.TRANSFER_RATE_LIMIT_MBS,
                                    BackupDestinationMetadata.RETENTION_TIME, BackupDestinationMetadata.RETENTION_NUMBER);
    }

    /**
     * Validates options removing from the <code>toValidate</code> map the settings that were
     * successfully validated.
     * @param toValidate a map with the user settings to validate
     * @param settings a list of settings to validate
     * @return the map without the validated settings
     */
    static Map<String,String> validate(Map<String,String> toValidate,
                               Setting<?>... settings)
    {
        // Mutates the map it is given, so callers must pass a modifiable copy. If a check throws,
        // keys for settings already checked are gone.
        for (Setting<?> setting: settings)
        {
            setting.validate(toValidate);
            toValidate.remove(setting.getKey());
        }
        return toValidate;
    }

    /**
     * Throws if the settings passed to the metadata argument were not all validated
     * by the call to <code>validate(toValidate, ...)</code>
     * @param metadata a store metadata
     * @param toValidate a map with the settings to validate
     */
    static void validateMayThrow(BackupDestinationMetadata metadata, Map<String,String> toValidate)
    {
        // Any key still present was not removed by a validate call, so this store does not
        // recognise it.
        if (!toValidate.isEmpty())
            throw new ConfigurationException(String.format("Specified attributes '%s' are not understood by %s", toValidate.keySet(), metadata.getBlobStoreClass().getSimpleName()));
    }

    static boolean factoryIsEqual(BlobStoreFactory f, Object o)
    {
        if (f == o) return true;
        // Factories are equal only if they have the same concrete class and equal metadata, which
        // agrees with factoryHashCode.
        if (f == null || o == null || f.getClass() != o.getClass()) return false;
        BlobStoreFactory that = (BlobStoreFactory) o;
        return Objects.equals(f.getMetadata(), that.getMetadata());
    }

    static int factoryHashCode(BlobStoreFactory f)
    {
        return f == null ? 0 : Objects.hash(f.getMetadata());
    }
}
