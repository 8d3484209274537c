/*
 * Handles a CQL request to register a named backup store, described by a blob store class name and
 * its settings. The constructor rejects null arguments and builds the destination metadata once.
 * execute defers its work into a Single. An existing name succeeds only with IF NOT EXISTS.
 * Otherwise, a BlobStoreFactory is built from the metadata through the backup service and
 * validated before the store is written, so a store that fails validation is never recorded.
 */
package com.datastax.bdp.db.backups.statements;

import com.datastax.bdp.db.audit.AuditableEventType;
import com.datastax.bdp.db.audit.CoreAuditableEventType;
import com.datastax.bdp.db.backups.BackupService;
import com.datastax.bdp.db.backups.BackupsRepository;
import com.datastax.bdp.db.backups.destinations.BackupDestinationMetadata;
import com.datastax.bdp.db.backups.destinations.BlobStoreFactory;

import io.reactivex.Single;

import java.util.Objects;
import java.util.Optional;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.cql3.QueryOptions;
import org.apache.cassandra.cql3.statements.RequestValidations;
import org.apache.cassandra.service.QueryState;
import org.apache.cassandra.transport.messages.ResultMessage;

/**
 * {@code CREATE BACKUP STORE} statement parsed from a CQL query.
 */
public final class CreateBackupStoreStatement extends AbstractBackupStatement
{
    private final String name;
    /**
     * Built from the properties' destination settings. The same object is used for the factory
     * validation and for the repository write, so what is validated is exactly what gets stored.
     */
    private final BackupDestinationMetadata destination;
    private boolean ifNotExists;

    public CreateBackupStoreStatement(String name,
                                      String blobStoreClassName,
                                      StoreProperties properties,
                                      boolean ifNotExists)
    {
        Objects.requireNonNull(name);
        Objects.requireNonNull(blobStoreClassName);
        Objects.requireNonNull(properties);

        this.name = name;
        this.destination = new BackupDestinationMetadata(name, blobStoreClassName, properties.getDestinationSettings());
        this.ifNotExists = ifNotExists;
    }

    @Override
    public AuditableEventType getAuditEventType()
    {
        return CoreAuditableEventType.CREATE_BACKUP_STORE;
    }

    @Override
    public Single<? extends ResultMessage> execute(QueryState state, QueryOptions options, long queryStartNanoTime)
    {
        return Single.fromCallable(() -> {
            BackupsRepository backupsRepository = DatabaseDescriptor.getBackupsRepository();
            Optional<BackupDestinationMetadata> maybeDestination = backupsRepository.getBackupStore(name);
            if (maybeDestination.isPresent())
            {
                // With IF NOT EXISTS, the existing store remains, and the new class and settings
                // are neither validated nor saved.
                RequestValidations.checkTrue(ifNotExists, "A backup store with name %s already exists", name);
            }
            else
            {
                BackupService service = DatabaseDescriptor.getBackupService();

                BlobStoreFactory storeFactory = service.builder()
                                                       .withMetadata(destination)
                                                       .build();

                // Must precede createStore: a validation exception ends the callable before
                // anything is persisted.
                storeFactory.validate();
                backupsRepository.createStore(destination);
            }
            return new ResultMessage.Void();
        });
    }
}
