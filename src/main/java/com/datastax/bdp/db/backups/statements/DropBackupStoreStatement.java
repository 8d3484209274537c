/*
 * Handles a CQL request to remove a backup store by name. execute runs lazily inside a Single. A
 * missing store is an error unless IF EXISTS was given. An existing store is dropped only after
 * checking that no backup configuration still names it, so a store in use is rejected rather than
 * removed. The result is an empty Void message in every successful case.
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
import java.util.stream.Collectors;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.cql3.QueryOptions;
import org.apache.cassandra.cql3.statements.RequestValidations;
import org.apache.cassandra.service.QueryState;
import org.apache.cassandra.transport.messages.ResultMessage;

/**
 * {@code DROP BACKUP STORE} statement parsed from a CQL query.
 */
public class DropBackupStoreStatement extends AbstractBackupStatement
{
    private final String storeName;
    private final boolean ifExists;

    public DropBackupStoreStatement(String storeName, boolean ifExists)
    {
        this.storeName = Objects.requireNonNull(storeName);
        this.ifExists = ifExists;
    }

    @Override
    public AuditableEventType getAuditEventType()
    {
        return CoreAuditableEventType.DROP_BACKUP_STORE;
    }

    @Override
    public Single<? extends ResultMessage> execute(QueryState state, QueryOptions options, long queryStartNanoTime)
    {
        return Single.fromCallable(() -> {
            BackupsRepository repository = DatabaseDescriptor.getBackupsRepository();
            Optional<BackupDestinationMetadata> store = repository.getBackupStore(storeName);
            if (!store.isPresent())
            {
                RequestValidations.checkTrue(ifExists,
                          "Cannot drop backup store with name %s as it doesn't exist",
                          storeName);
            }
            else
            {
                // Must come before dropBackupStore: if any configuration refers to the store, the
                // thrown error ends the callable and the store is kept.
                checkBackupStoreNotReferred(storeName);

                repository.dropBackupStore(storeName);
            }
            return new ResultMessage.Void();
        });
    }

    private void checkBackupStoreNotReferred(String storeName)
    {
        // Every referring configuration is named in the error. For example, store s1 used by c1
        // and c2 gives "Cannot drop backup store with name s1 as it's used by some configurations
        // (c1, c2)".
        List<BackupConfiguration> configurations = DatabaseDescriptor.getBackupsRepository().findBackupConfigurationsByStore(storeName);
        if (!configurations.isEmpty())
            throw RequestValidations.invalidRequest("Cannot drop backup store with name %s as it's used by some configurations (%s)",
                                 storeName,
                                 configurations.stream()
                                               .map(BackupConfiguration::getName)
                                               .collect(Collectors.joining(", ")));
    }
}
