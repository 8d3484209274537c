/*
 * Each factory captures its change as a function from the repository and the current configuration
 * to a new configuration. execute runs lazily inside Single.fromCallable. It looks the
 * configuration up by name, refuses a missing one, applies the captured function and writes the
 * result back with updateConfiguration. A failed check inside the function stops the call before
 * anything is written, and the error reaches the caller through the Single.
 */
package com.datastax.bdp.db.backups.statements;

import com.datastax.bdp.db.audit.AuditableEventType;
import com.datastax.bdp.db.audit.CoreAuditableEventType;
import com.datastax.bdp.db.backups.BackupConfiguration;
import com.datastax.bdp.db.backups.BackupsRepository;
import com.datastax.bdp.db.backups.destinations.BackupDestinationMetadata;

import io.reactivex.Single;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.cql3.QueryOptions;
import org.apache.cassandra.cql3.statements.RequestValidations;
import org.apache.cassandra.service.QueryState;
import org.apache.cassandra.transport.messages.ResultMessage;

/**
 * {@code ALTER BACKUP CONFIGURATION}: adds a store to a configuration, drops one from it, or
 * changes its properties.
 */
public final class AlterBackupConfigStatement extends AbstractBackupStatement
{
    private final String name;
    /**
     * Gets the repository and the configuration as stored, and returns the configuration to save.
     */
    private final BiFunction<BackupsRepository, BackupConfiguration, BackupConfiguration> alteration;

    private AlterBackupConfigStatement(String name, BiFunction<BackupsRepository, BackupConfiguration, BackupConfiguration> alteration)
    {
        // name must be non-null; the alteration itself is not checked here.
        this.name = Objects.requireNonNull(name);
        this.alteration = alteration;
    }

    public static AlterBackupConfigStatement addStoreStatement(String name, String storeName)
    {
        return new AlterBackupConfigStatement(name, (repository, configuration) -> {
            // The store is looked up in the repository, since it is not yet part of this
            // configuration.
            Optional<BackupDestinationMetadata> store = repository.getBackupStore(storeName);
            RequestValidations.checkTrue(store.isPresent(), "Backup store %s doesn't exist", storeName);
            // Any configuration, this one included, that already backs up the same keyspace to
            // this store blocks the addition.
            List<BackupConfiguration> configs = repository.findBackupConfigsByKeyspaceAndStore(configuration.getTargetKeyspace(), storeName);
            RequestValidations.checkTrue(configs.isEmpty(), "Keyspace %s is already backed up to store %s through configuration %s",
                                         configuration.getTargetKeyspace(), storeName, configs.isEmpty() ? null : configs.get(0).getName());
            return configuration.addStore(store.get());
        });
    }

    public static AlterBackupConfigStatement dropStoreStatement(String name, String storeName)
    {
        return new AlterBackupConfigStatement(name, (repository, configuration) -> {
            // Looked up in the configuration's own stores, so a store that exists in the
            // repository but is not used here is refused.
            Optional<BackupDestinationMetadata> store = configuration.getStore(storeName);
            RequestValidations.checkTrue(store.isPresent(), "The store %s is not part of the backup stores", storeName);
            return configuration.removeStore(store.get());
        });
    }

    public static AlterBackupConfigStatement alterPropertiesStatement(String name, BackupConfigProperties properties)
    {
        return new AlterBackupConfigStatement(name, (repository, configuration) -> {
            // The properties are checked only when the statement runs, not when it is built.
            properties.validate();
            BackupConfiguration altered = configuration;
            // Only properties given in the statement change. For example, altering just the
            // frequency of a disabled configuration leaves it disabled, even though isEnabled
            // defaults to true.
            if (properties.hasProperty(BackupConfigProperties.FREQUENCY))
                altered = altered.setFrequency(properties.getFrequency());
            if (properties.hasProperty(BackupConfigProperties.ENABLED))
                altered = altered.setEnabled(properties.isEnabled());
            if (properties.hasProperty(BackupConfigProperties.INCLUDE_ENCRYPTION_KEYS))
                altered = altered.setIncludeEncryptionKeys(properties.includeEncryptionKeys());
            return altered;
        });
    }

    @Override
    public AuditableEventType getAuditEventType()
    {
        return CoreAuditableEventType.ALTER_BACKUP_CONFIG;
    }

    @Override
    public Single<? extends ResultMessage> execute(QueryState state, QueryOptions options, long queryStartNanoTime)
    {
        return Single.fromCallable(() -> {
            BackupsRepository repository = DatabaseDescriptor.getBackupsRepository();
            Optional<BackupConfiguration> configuration = repository.getBackupConfiguration(name);
            // A missing name is refused before the alteration runs, so the factory lambdas can
            // assume a configuration.
            RequestValidations.checkTrue(configuration.isPresent(), "Cannot alter backup configuration with name %s as it doesn't exist", name);
            // Stores whatever the alteration returned; with no properties set, this is the
            // unchanged configuration.
            repository.updateConfiguration(alteration.apply(repository, configuration.get()));
            return new ResultMessage.Void();
        });
    }
}
