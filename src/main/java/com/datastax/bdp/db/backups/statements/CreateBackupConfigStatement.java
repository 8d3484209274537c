/*
 * Handles a CQL request to create a named backup configuration that ties one user keyspace to a
 * list of backup stores. All work is deferred into a Single and runs when execute's result is
 * subscribed. The name is looked up in the backups repository first. An existing name succeeds
 * silently only with IF NOT EXISTS. Otherwise the properties, the keyspace, the store list and
 * each keyspace/store pair are checked, in that order, before the configuration is built and
 * saved. After saving, the client is warned, without failing the request, about indexes on the
 * keyspace's tables that report no backup support.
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

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.cql3.QueryOptions;
import org.apache.cassandra.cql3.statements.RequestValidations;
import org.apache.cassandra.exceptions.RequestExecutionException;
import org.apache.cassandra.exceptions.RequestValidationException;
import org.apache.cassandra.index.Index;
import org.apache.cassandra.index.IndexRegistry;
import org.apache.cassandra.schema.IndexMetadata;
import org.apache.cassandra.schema.KeyspaceMetadata;
import org.apache.cassandra.schema.SchemaConstants;
import org.apache.cassandra.schema.SchemaManager;
import org.apache.cassandra.schema.TableMetadata;
import org.apache.cassandra.service.ClientWarn;
import org.apache.cassandra.service.QueryState;
import org.apache.cassandra.transport.messages.ResultMessage;

/**
 * Statement state is fixed at construction; each execute call re-reads the repository and schema,
 * so results reflect their contents at subscription time.
 */
public final class CreateBackupConfigStatement extends AbstractBackupStatement
{
    /**
     * Only the name is null-checked here. The keyspace, stores and properties are read only in the
     * branch where no configuration with this name exists yet.
     */
    private final String backupConfigName;
    private final String targetKeyspace;
    private final List<String> stores;
    private final BackupConfigProperties properties;
    /**
     * When true, an existing configuration with the same name makes execute return an empty result
     * instead of an invalid-request error.
     */
    private boolean ifNotExists;

    public CreateBackupConfigStatement(String backupConfigName,
                                       String targetKeyspace,
                                       List<String> stores,
                                       BackupConfigProperties properties,
                                       boolean ifNotExists)
    {
        this.backupConfigName = Objects.requireNonNull(backupConfigName);
        this.targetKeyspace = targetKeyspace;
        this.stores = stores;
        this.properties = properties;
        this.ifNotExists = ifNotExists;
    }

    @Override
    public AuditableEventType getAuditEventType()
    {
        return CoreAuditableEventType.CREATE_BACKUP_CONFIG;
    }

    /**
     * Checks that the target keyspace doesn't have already an in-use config pointing to any of its stores.
     * If so, issue an error that tells the user which configuration is already using that keyspace.
     */
    private void checkKeyspaceNotAlreadyBackedUpToStores()
    {
        BackupsRepository repository = DatabaseDescriptor.getBackupsRepository();

        // Stops at the first store that already has a configuration for this keyspace and reports
        // only the first matching configuration. For example, stores [s1, s2], where s2 already
        // backs up ks through c1, fails with "Keyspace ks is already backed up to store s2 through
        // configuration c1".
        for (String destination : stores)
        {
            List<BackupConfiguration> configs = repository.findBackupConfigsByKeyspaceAndStore(targetKeyspace, destination);
            if (!configs.isEmpty())
            {
                String errorMsg = String.format("Keyspace %s is already backed up to store %s through configuration %s",
                                                targetKeyspace, destination, configs.iterator().next().getName());
                throw RequestValidations.invalidRequest(errorMsg);
            }
        }
    }

    /**
     * Checks that the target keyspace actually exists.
     * @return KeyspaceMetadata of the target keyspace (for later use).
     */
    private static KeyspaceMetadata checkTargetKeyspaceExistsInSchema(String keyspace)
    {
        SchemaManager schemaManager = SchemaManager.instance;
        KeyspaceMetadata ksm = schemaManager.getKeyspaceMetadata(keyspace);
        // The checks run in order: missing, then virtual, then system keyspace. A missing keyspace
        // is therefore reported before ksm is dereferenced on the next line.
        RequestValidations.checkNotNull(ksm, "Keyspace %s doesn't exist", keyspace);
        RequestValidations.checkFalse(ksm.isVirtual(), "Virtual keyspaces must not be backed up (found %s)", keyspace);
        RequestValidations.checkTrue(SchemaConstants.isUserKeyspace(keyspace), "System keyspace must not be backed up (found %s)", keyspace);
        return ksm;
    }

    /**
     * Check that no dupes are requested.
     */
    private static void checkStores(List<String> destinationNames)
    {
        // For example, stores [s1, s1] fail here, before any per-store repository lookup is made.
        RequestValidations.checkContainsNoDuplicates(destinationNames, "The backup stores contain duplicate values");
    }

    @Override
    public Single<? extends ResultMessage> execute(QueryState state, QueryOptions options, long queryStartNanoTime) throws RequestValidationException, RequestExecutionException
    {
        // Any RequestValidations exception thrown inside the callable becomes the Single's error
        // rather than being thrown from execute itself.
        return Single.fromCallable(() -> {
            BackupsRepository repository = DatabaseDescriptor.getBackupsRepository();
            Optional<BackupConfiguration> maybeConfig = DatabaseDescriptor.getBackupsRepository().getBackupConfiguration(backupConfigName);
            if (maybeConfig.isPresent())
            {
                // With IF NOT EXISTS, the stored configuration is left untouched, and the new
                // keyspace, stores and properties are not validated at all.
                RequestValidations.checkTrue(ifNotExists, "A backup configuration with name %s already exists", backupConfigName);
            }
            else
            {
                // Property errors are reported before any keyspace or store problem, because this
                // check runs first.
                properties.validate();

                KeyspaceMetadata ksm = checkTargetKeyspaceExistsInSchema(targetKeyspace);
                checkStores(this.stores);
                checkKeyspaceNotAlreadyBackedUpToStores();

                // looks up the metadata of the requested stores
                List<BackupDestinationMetadata> stores = repository.getBackupStores(this.stores);

                // Combines the store metadata looked up from the repository with the frequency,
                // enabled flag and encryption-key setting taken from the parsed properties.
                BackupConfiguration.Builder builder = BackupConfiguration.builder()
                                                     .withName(backupConfigName)
                                                     .withStores(stores)
                                                     .withTargetKeyspace(targetKeyspace)
                                                     .withFrequency(properties.getFrequency())
                                                     .withEnabled(properties.isEnabled())
                                                     .withIncludeEncryptionKeys(properties.includeEncryptionKeys());

                // Reached only after every check above has passed, so a rejected statement writes
                // nothing to the repository.
                repository.createConfiguration(builder.build());

                // Warn the client about indexes that don't support backup
                warnForNotSupportedIndexes(ksm);

            }
            // Both branches answer with an empty Void result. Index warnings reach the client
            // through ClientWarn, not through this message.
            return new ResultMessage.Void();
        });
    }

    /**
     * Visits every table of the keyspace and every index registered for it, and emits one warning
     * per index whose supportsBackup() is false. It never throws for such indexes, so the
     * configuration saved just before stays in place.
     */
    private void warnForNotSupportedIndexes(KeyspaceMetadata ksm)
    {
        for (TableMetadata table : ksm.tables)
        {
            for (Index index : IndexRegistry.obtain(table).listIndexes())
            {
                if (!index.supportsBackup())
                {
                    IndexMetadata indexMeta = index.getIndexMetadata();
                    String warningMsg = "Index %s of class %s on table %s.%s is not supported for backup and will be ignored";
                    ClientWarn.instance.warn(String.format(warningMsg, indexMeta.name, indexMeta.getIndexClassName(), table.keyspace, table.name));
                }
            }
        }
    }
}
