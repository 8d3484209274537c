/*
 * Defines what a per-store factory provides: new store instances, its metadata, validation and
 * placement flags. Builder collects the inputs and, in build, picks the concrete factory class
 * from the FactoryClass annotation on the metadata's BlobStore class. It then calls that class's
 * public constructor that takes a Builder, by reflection. Builder is immutable: each with* call
 * returns a fresh copy, and only metadata and the executor are required.
 */
package com.datastax.bdp.db.backups.destinations;

import com.datastax.bdp.db.backups.BackupStoreRepository;
import com.google.common.annotations.VisibleForTesting;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

import org.apache.cassandra.exceptions.ConfigurationException;
import org.apache.cassandra.locator.IEndpointSnitch;

/**
 * A interface that should be implemented by one specific <code>BlobStore</code>
 * indicating how the store can be configured.
 */
public interface BlobStoreFactory
{
    BlobStore newBlobStore();

    BackupDestinationMetadata getMetadata();

    boolean isRemote();

    /**
     * Validate the current store metadata settings to the destination blob store.
     */
    void validate();

    /**
     * @return A boolean indicating if this factory produces a composite store (based on other stores).
     */
    boolean isComposite();
    boolean isForLocalDC();

    class Builder
    {
        public final BackupDestinationMetadata metadata;
        public final ExecutorService executorService;
        public final IEndpointSnitch snitch;
        public final BackupStoreRepository backupStoreRepo;

        public Builder()
        {
            // Every field starts null, and the with* methods fill them in.
            this(null, null, null, null);
        }

        private Builder(BackupDestinationMetadata metadata,
                        ExecutorService executorService,
                        IEndpointSnitch snitch,
                        BackupStoreRepository backupStoreRepo)
        {
            this.metadata = metadata;
            this.executorService = executorService;
            this.snitch = snitch;
            this.backupStoreRepo = backupStoreRepo;
        }

        /**
         * A new builder is returned, so a builder shared between callers is never changed.
         */
        public Builder withMetadata(BackupDestinationMetadata metadata)
        {
            return new Builder(metadata, executorService, snitch, backupStoreRepo);
        }

        public Builder withExecutorService(ExecutorService executorService)
        {
            return new Builder(metadata, executorService, snitch, backupStoreRepo);
        }

        public Builder withSnitch(IEndpointSnitch snitch)
        {
            return new Builder(metadata, executorService, snitch, backupStoreRepo);
        }

        public Builder withBackupStoreRepo(BackupStoreRepository repo)
        {
            return new Builder(metadata, executorService, snitch, repo);
        }

        public BlobStoreFactory build()
        {
            // The snitch and repository are not checked, so factories may receive them as null.
            Objects.requireNonNull(metadata);
            Objects.requireNonNull(executorService);
            Class<? extends BlobStoreFactory> clazz = factoryClass(metadata.getBlobStoreClass());

            try
            {
                // getConstructor only finds a public constructor, so each factory class must
                // declare public Factory(Builder).
                Constructor<? extends BlobStoreFactory> ctr = clazz.getConstructor(Builder.class);
                return ctr.newInstance(this);
            }
            catch (InvocationTargetException e)
            {
                // The reflective wrapper is unwrapped so a ConfigurationException from the factory
                // constructor reaches callers unchanged; any other cause is wrapped in
                // RuntimeException.
                Throwable targetException = e.getTargetException();
                if (targetException instanceof ConfigurationException)
                    throw (ConfigurationException) targetException;
                throw new RuntimeException(targetException);
            }
            catch (InstantiationException | NoSuchMethodException | IllegalAccessException e)
            {
                throw new RuntimeException(e);
            }
        }

        @VisibleForTesting
        static Class<? extends BlobStoreFactory> factoryClass(Class<? extends BlobStore> blobStoreClass)
        {
            // A BlobStore class without the annotation cannot be built and throws
            // ConfigurationException.
            FactoryClass factoryAnnotation = blobStoreClass.getAnnotation(FactoryClass.class);
            if (factoryAnnotation == null)
            {
                throw new ConfigurationException(
                    String.format("BlobStore Class (%s) is not annotated with 'FactoryClass' annotation",
                                  blobStoreClass.getName()));
            }
            return factoryAnnotation.value();
        }
    }
}
