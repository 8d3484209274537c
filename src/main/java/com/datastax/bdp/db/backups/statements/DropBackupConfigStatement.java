/*
 * Handles a CQL request to remove a backup configuration by name. The constructor rejects a null
 * name. execute runs lazily inside a Single, looking the name up in the backups repository and
 * dropping the configuration only when it is found. A missing name is an invalid-request error
 * unless IF EXISTS was given, in which case nothing happens. Either way the result is an empty
 * Void message.
 */
package com.datastax.bdp.db.backups.statements;

import com.datastax.bdp.db.audit.AuditableEventType;
import com.datastax.bdp.db.audit.CoreAuditableEventType;
import com.datastax.bdp.db.backups.BackupConfiguration;
import com.datastax.bdp.db.backups.BackupsRepository;

import io.reactivex.Single;

import java.util.Objects;
import java.util.Optional;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.cql3.QueryOptions;
import org.apache.cassandra.cql3.statements.RequestValidations;
import org.apache.cassandra.service.QueryState;
import org.apache.cassandra.transport.messages.ResultMessage;

/**
 * {@code DROP BACKUP CONFIG} statement parsed from a CQL query.
 */
public class DropBackupConfigStatement extends AbstractBackupStatement
{
    private final String backupName;
    private final boolean ifExists;

    public DropBackupConfigStatement(String backupName, boolean ifExists)
    {
        this.backupName = Objects.requireNonNull(backupName);
        this.ifExists = ifExists;
    }

    /**
     * Returns the name given at construction, which is never null.
     */
    public String getBackupName()
    {
        return backupName;
    }

    @Override
    public AuditableEventType getAuditEventType()
    {
        return CoreAuditableEventType.DROP_BACKUP_CONFIG;
    }

    @Override
    public Single<? extends ResultMessage> execute(QueryState state, QueryOptions options, long queryStartNanoTime)
    {
        return Single.fromCallable(() -> {
            BackupsRepository repository = DatabaseDescriptor.getBackupsRepository();
            Optional<BackupConfiguration> configuration = repository.getBackupConfiguration(backupName);
            if (!configuration.isPresent())
            {
                // With IF EXISTS, a missing configuration passes this check and no drop is
                // attempted.
                RequestValidations.checkTrue(ifExists,
                          "Cannot drop backup configuration with name %s as it doesn't exist",
                          backupName);
            }
            else
            {
                repository.dropBackupConfiguration(backupName);
            }
            return new ResultMessage.Void();
        });
    }
}
