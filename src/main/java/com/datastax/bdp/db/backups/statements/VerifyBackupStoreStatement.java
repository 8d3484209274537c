/*
 * Checks that a named backup store can be used and answers with an empty result on success. The
 * store's metadata is looked up in the backups repository, a blob store is built from it through
 * the backup service's builder, and verify is called on that store. All of this happens when the
 * returned Single is subscribed, and the blob store is closed afterwards.
 */
package com.datastax.bdp.db.backups.statements;

import com.datastax.bdp.db.audit.AuditableEventType;
import com.datastax.bdp.db.audit.CoreAuditableEventType;
import com.datastax.bdp.db.backups.BackupService;
import com.datastax.bdp.db.backups.destinations.BackupDestinationMetadata;
import com.datastax.bdp.db.backups.destinations.BlobStore;
import com.datastax.bdp.db.backups.destinations.BlobStoreFactory;

import io.reactivex.Single;

import java.util.Objects;
import java.util.Optional;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.cql3.QueryOptions;
import org.apache.cassandra.cql3.statements.RequestValidations;
import org.apache.cassandra.exceptions.InvalidRequestException;
import org.apache.cassandra.service.QueryState;
import org.apache.cassandra.transport.messages.ResultMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerifyBackupStoreStatement extends AbstractBackupStatement {

    private final static Logger logger = LoggerFactory.getLogger(VerifyBackupStoreStatement.class);
    private final String storeName;

    public VerifyBackupStoreStatement(String storeName) {
        // A null name fails here, at construction, rather than later during the lookup.
        this.storeName = Objects.requireNonNull(storeName);
    }

    @Override
    public AuditableEventType getAuditEventType() {
        return CoreAuditableEventType.VALIDATE_BACKUP_STORE;
    }

    private BlobStore getBlobStore()
    {
        Optional<BackupDestinationMetadata> backupDestination = DatabaseDescriptor.getBackupsRepository().getBackupStore(storeName);
        // Missing store metadata becomes a validation error, which execute catches and rethrows
        // with the same message.
        RequestValidations.checkTrue(backupDestination.isPresent(), String.format("Backup store %s doesn't exists", storeName));

        BackupService service = DatabaseDescriptor.getBackupService();

        BlobStoreFactory storeFactory = service.builder().withMetadata(backupDestination.get()).build();

        return storeFactory.newBlobStore();
    }

    @Override
    public Single<? extends ResultMessage> execute(QueryState state, QueryOptions options, long queryStartNanoTime) {

      return Single.defer(() -> {
        // try-with-resources closes the blob store whether verify succeeds or throws.
        try (BlobStore blobStore = getBlobStore()) {
          blobStore.verify();
        } catch (Exception e) {
          logger.error("Couldn't verify the blob store with name " + storeName, e);
          throw new InvalidRequestException(e.getMessage(), e);
        }
        return Single.just(new ResultMessage.Void());
      });

    }
}
