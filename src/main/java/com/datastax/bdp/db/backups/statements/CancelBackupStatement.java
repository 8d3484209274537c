/*
 * Runs CANCEL BACKUP lazily inside Single.fromCallable. It checks the repository for the backup id
 * and then sends one cancel message to all live token owners. It returns an empty result and
 * reports nothing of what each node did.
 */
package com.datastax.bdp.db.backups.statements;

import com.datastax.bdp.db.audit.AuditableEventType;
import com.datastax.bdp.db.audit.CoreAuditableEventType;
import com.datastax.bdp.db.backups.net.CancelBackupMessage;

import io.reactivex.Single;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.cql3.QueryOptions;
import org.apache.cassandra.cql3.statements.RequestValidations;
import org.apache.cassandra.gms.Gossiper;
import org.apache.cassandra.net.MessagingService;
import org.apache.cassandra.net.Verbs;
import org.apache.cassandra.service.QueryState;
import org.apache.cassandra.transport.messages.ResultMessage;

/**
 * {@code CANCEL BACKUP id}: asks every live token owner to stop its part of a known backup.
 */
public final class CancelBackupStatement extends AbstractBackupStatement
{
    private final String backupId;

    public CancelBackupStatement(String backupId)
    {
        this.backupId = backupId;
    }

    @Override
    public AuditableEventType getAuditEventType()
    {
        return CoreAuditableEventType.CANCEL_BACKUP;
    }

    @Override
    public Single<? extends ResultMessage> execute(QueryState state, QueryOptions options, long queryStartNanoTime)
    {
        return Single.fromCallable(() -> {
            // An unknown backup id is refused before any message is sent.
            RequestValidations.checkTrue(DatabaseDescriptor.getBackupsRepository().hasBackup(backupId),
                                         "Cannot cancel the backup as the backup with id %s doesn't exist",
                                         backupId);
            // Only the nodes Gossiper counts as live token owners at this moment are addressed; a
            // node that is down then gets no cancel.
            MessagingService.instance().send(Verbs.BACKUP.CANCEL_BACKUP.newDispatcher(Gossiper.instance.getLiveTokenOwners(), new CancelBackupMessage(backupId)));
            return new ResultMessage.Void();
        });
    }
}
