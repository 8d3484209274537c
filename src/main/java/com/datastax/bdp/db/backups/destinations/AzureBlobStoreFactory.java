/*
 * Builds AzureBlobStore instances from a backup destination's settings map and validates those
 * settings. newBlobStore resolves the endpoint, container and credentials on each call and builds
 * a new container client every time. validate runs the common and Azure setting checks on a copy
 * of the settings, then passes checkUniqueLocation a function that turns settings into an
 * endpoint:container location string.
 */
package com.datastax.bdp.db.backups.destinations;

import com.azure.core.util.Configuration;
import com.azure.identity.DefaultAzureCredentialBuilder;
import com.azure.storage.blob.BlobContainerClientBuilder;
import com.datastax.bdp.db.backups.BackupStoreRepository;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

public class AzureBlobStoreFactory implements BlobStoreFactory
{
    private final BackupDestinationMetadata metadata;
    private final BackupStoreRepository backupStoreRepo;

    public AzureBlobStoreFactory(Builder builder)
    {
        this.metadata = builder.metadata;
        this.backupStoreRepo = builder.backupStoreRepo;
    }

    public BlobStore newBlobStore()
    {
        AzureBlobStoreSettings settings = AzureBlobStoreSettings.fromMap(metadata.getSettings());
        BlobContainerClientBuilder containerClientBuilder = new BlobContainerClientBuilder()
            .endpoint(getEndpoint(settings))
            .containerName(settings.getContainer())
            .configuration(new Configuration());

        // A SAS token takes precedence; without one, the default Azure credential chain is used.
        String sasToken = settings.getSasToken();

        if (null != sasToken)
            containerClientBuilder.sasToken(sasToken);
        else
        containerClientBuilder
            .credential(new DefaultAzureCredentialBuilder().build());

        return new AzureBlobStore(metadata.getName(), containerClientBuilder.buildClient());
    }


    public BackupDestinationMetadata getMetadata()
    {
        return metadata;
    }

    public boolean isRemote()
    {
        return true;
    }

    public boolean isComposite()
    {
        return false;
    }

    public boolean isForLocalDC()
    {
        return true;
    }

    @Override
    public int hashCode()
    {
        return BlobStoreUtils.factoryHashCode(this);
    }

    @Override
    public boolean equals(Object o)
    {
        return BlobStoreUtils.factoryIsEqual(this, o);
    }

    /**
     * Works on a copy, so the validation steps cannot change the metadata's own map; each step
     * returns the map handed to the next step.
     */
    public void validate()
    {
        Map<String, String> settings = new HashMap<>(metadata.getSettings());
        settings = BlobStoreUtils.validateCommonSettings(settings);
        settings = AzureBlobStoreSettings.validate(settings);
        BlobStoreUtils.validateMayThrow(metadata, settings);
        BlobStoreUtils.checkUniqueLocation(metadata,
                                           getParamsToLocation(),
                                           backupStoreRepo);
    }

    private static String getEndpoint(AzureBlobStoreSettings settings)
    {
        if (settings.getEndpoint() != null)
        {
            return settings.getEndpoint();
        }

        return String.format(Locale.ROOT,
                             "https://%s.blob.core.windows.net",
                             settings.getAccountName());
    }

    private static Map<String, String> validateOptions(Map<String, String> options)
    {
        return AzureBlobStoreSettings.validate(options);
    }

    private static Function<Map<String, String>, String> getParamsToLocation()
    {
        return (params) ->
        {
            AzureBlobStoreSettings settings = AzureBlobStoreSettings.fromMap(params);
            String endpoint = getEndpoint(settings);
            String container = settings.getContainer();
            return String.join(":", endpoint, container);
        };
    }
}
