/*
 * Runs CANCEL RESTORE lazily inside Single.fromCallable by sending one cancel message, carrying
 * the restore id as a UUID, to all live token owners. The id is not checked against any repository
 * first. It returns an empty result.
 */
package com.datastax.bdp.db.backups.statements;

import com.datastax.bdp.db.audit.AuditableEventType;
import com.datastax.bdp.db.audit.CoreAuditableEventType;

import com.datastax.bdp.db.backups.net.CancelRestoreMessage;

import java.util.UUID;

import io.reactivex.Single;

import org.apache.cassandra.cql3.QueryOptions;
import org.apache.cassandra.gms.Gossiper;
import org.apache.cassandra.net.MessagingService;
import org.apache.cassandra.net.Verbs;
import org.apache.cassandra.service.QueryState;
import org.apache.cassandra.transport.messages.ResultMessage;

/**
 * {@code CANCEL RESTORE id}: asks every live token owner to stop its part of the restore.
 */
public final class CancelRestoreStatement extends AbstractBackupStatement
{
    private final String restoreId;

    public CancelRestoreStatement(String restoreId)
    {
        // Kept as text; it is parsed as a UUID only when the statement runs.
        this.restoreId = restoreId;
    }

    @Override
    public AuditableEventType getAuditEventType()
    {
        return CoreAuditableEventType.CANCEL_RESTORE;
    }

    @Override
    public Single<? extends ResultMessage> execute(QueryState state, QueryOptions options, long queryStartNanoTime)
    {
        return Single.fromCallable(() -> {
            // A restoreId that is not a UUID string makes UUID.fromString throw
            // IllegalArgumentException, which fails the Single before anything is sent.
            MessagingService.instance().send(Verbs.BACKUP.CANCEL_RESTORE.newDispatcher(Gossiper.instance.getLiveTokenOwners(), new CancelRestoreMessage(UUID.fromString(restoreId))));
            return new ResultMessage.Void();
        });
    }
}
