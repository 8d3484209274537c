/*
 * Starts a backup from a named backup configuration and returns its id as a one-row, one-column
 * result. execute looks up the configuration synchronously, so an unknown name fails before any
 * Single is built, and the rest runs when the Single is subscribed. runBackup builds the run
 * message with the local host id and refuses to go on if any token owner is unreachable. Otherwise
 * it sends the message to the live token owners. The returned backup id comes from the message
 * created locally, not from any reply.
 */
package com.datastax.bdp.db.backups.statements;

import com.datastax.bdp.db.audit.AuditableEventType;
import com.datastax.bdp.db.audit.CoreAuditableEventType;
import com.datastax.bdp.db.backups.BackupConfiguration;
import com.datastax.bdp.db.backups.net.RunBackupMessage;

import io.reactivex.Single;

import java.net.InetAddress;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.cql3.ColumnIdentifier;
import org.apache.cassandra.cql3.ColumnSpecification;
import org.apache.cassandra.cql3.QueryOptions;
import org.apache.cassandra.cql3.ResultSet;
import org.apache.cassandra.cql3.statements.RequestValidations;
import org.apache.cassandra.db.marshal.UTF8Type;
import org.apache.cassandra.exceptions.RequestExecutionException;
import org.apache.cassandra.exceptions.RequestValidationException;
import org.apache.cassandra.gms.Gossiper;
import org.apache.cassandra.net.MessagingService;
import org.apache.cassandra.net.Verbs;
import org.apache.cassandra.service.QueryState;
import org.apache.cassandra.service.StorageService;
import org.apache.cassandra.transport.messages.ResultMessage;
import org.apache.cassandra.utils.UnmodifiableArrayList;

public class RunBackupStatement extends AbstractBackupStatement
{
    private static final ColumnIdentifier BACKUP_ID = new ColumnIdentifier("backup_id", true);
    /**
     * A single backup_id text column with empty keyspace and table names, because the value is not
     * read from any table.
     */
    private static final List<ColumnSpecification> METADATA = UnmodifiableArrayList.of(new ColumnSpecification("", "", BACKUP_ID, UTF8Type.instance));
    private final String backupName;

    public RunBackupStatement(String backupName) {
        this.backupName = backupName;
    }

    @Override
    public AuditableEventType getAuditEventType() {
        return CoreAuditableEventType.RUN_BACKUP;
    }

    @Override
    public Single<? extends ResultMessage> execute(QueryState state, QueryOptions options, long queryStartNanoTime) throws RequestValidationException, RequestExecutionException {
        // Called outside the Single, so a missing configuration throws its validation error
        // directly from execute.
        BackupConfiguration configuration = checkAndGetBackupConfig(backupName);

        return Single.fromCallable(() -> {
            RunBackupMessage command = runBackup(configuration);

            ResultSet.ResultMetadata resultMetadata = new ResultSet.ResultMetadata(METADATA);
            ResultSet result = new ResultSet(resultMetadata);
            result.addColumnValue(UTF8Type.instance.decompose(command.getBackupId()));
            return new ResultMessage.Rows(result);
        });
    }

    private RunBackupMessage runBackup(BackupConfiguration configuration) {
        // The message, and with it the backup id, is created before the reachability check. If
        // that check fails, the message is never sent.
        RunBackupMessage command = RunBackupMessage.createNew(configuration, StorageService.instance.getLocalHostUUID());

        Set<InetAddress> unreachableTokenOwners = Gossiper.instance.getUnreachableTokenOwners();
        // checkTrue throws a request validation error when any token owner is unreachable, listing
        // those addresses comma-separated. The list string is built even when the set is empty.
        RequestValidations.checkTrue(unreachableTokenOwners.isEmpty(),
                                     "The backup can't be performed as some nodes are unreachable: %s",
                                     unreachableTokenOwners.stream().map(Object::toString).collect(Collectors.joining(", ")));


        // The message goes only to the token owners that gossip currently sees as live, and the id
        // is returned right after this send call.
        MessagingService.instance().send(Verbs.BACKUP.RUN_BACKUP.newDispatcher(Gossiper.instance.getLiveTokenOwners(), command));
        return command;
    }

    private BackupConfiguration checkAndGetBackupConfig(String backupName) {
        // An empty Optional from the repository becomes a validation error naming the
        // configuration, so get is only reached when a value is present.
        Optional<BackupConfiguration> configuration = DatabaseDescriptor.getBackupsRepository().getBackupConfiguration(backupName);
        RequestValidations.checkTrue(configuration.isPresent(),
                                     "Cannot run the backup as the configuration with name %s doesn't exist",
                                     backupName);
        return configuration.get();
    }
}
