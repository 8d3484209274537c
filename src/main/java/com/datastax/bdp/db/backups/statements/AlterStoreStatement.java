/*
 * Runs ALTER BACKUP STORE lazily inside Single.fromCallable. execute looks the store up by name
 * and refuses a missing one. It then merges the new settings and builds and validates a
 * destination from the result. Only after that does it write the store back. A failure at any step
 * leaves the stored store as it was.
 */
package com.datastax.bdp.db.backups.statements;

import com.datastax.bdp.db.audit.AuditableEventType;
import com.datastax.bdp.db.audit.CoreAuditableEventType;
import com.datastax.bdp.db.backups.BackupsRepository;
import com.datastax.bdp.db.backups.destinations.BackupDestinationMetadata;

import io.reactivex.Single;

import java.util.Objects;
import java.util.Optional;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.cql3.QueryOptions;
import org.apache.cassandra.cql3.statements.RequestValidations;
import org.apache.cassandra.service.QueryState;
import org.apache.cassandra.transport.messages.ResultMessage;

/**
 * {@code ALTER BACKUP STORE}: merges new settings into a store's settings, checked as a new store's
 * are, and puts the store in place (in the configurations that use it, too).
 */
public final class AlterStoreStatement extends AbstractBackupStatement
{
    private final String name;
    private final StoreProperties properties;

    public AlterStoreStatement(String name, StoreProperties properties)
    {
        // Both the name and the properties are required non-null when the statement is created.
        this.name = Objects.requireNonNull(name);
        this.properties = Objects.requireNonNull(properties);
    }

    @Override
    public AuditableEventType getAuditEventType()
    {
        return CoreAuditableEventType.ALTER_BACKUP_STORE;
    }

    @Override
    public Single<? extends ResultMessage> execute(QueryState state, QueryOptions options, long queryStartNanoTime)
    {
        return Single.fromCallable(() -> {
            BackupsRepository repository = DatabaseDescriptor.getBackupsRepository();
            Optional<BackupDestinationMetadata> store = repository.getBackupStore(name);
            RequestValidations.checkTrue(store.isPresent(), "Cannot alter backup store with name %s as it doesn't exist", name);

            // withNewSettings returns the altered metadata, and it is this copy that is validated
            // and saved.
            BackupDestinationMetadata altered = store.get().withNewSettings(properties.getDestinationSettings());
            // Built only to be validated; if validate throws, updateStore is never reached.
            DatabaseDescriptor.getBackupService().builder().withMetadata(altered).build().validate();
            repository.updateStore(altered);
            return new ResultMessage.Void();
        });
    }
}
