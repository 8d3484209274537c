package com.datastax.bdp.db.backups.statements;

import com.datastax.bdp.db.audit.AuditableEventType;
import com.datastax.bdp.db.audit.CoreAuditableEventType;

import io.reactivex.Single;

import org.apache.cassandra.cql3.QueryOptions;
import org.apache.cassandra.exceptions.InvalidRequestException;
import org.apache.cassandra.service.QueryState;
import org.apache.cassandra.transport.messages.ResultMessage;

/**
 * {@code CANCEL RESTORE} as the parser builds it; running it is not available on this node yet.
 */
public final class CancelRestoreStatement extends AbstractBackupStatement
{
    private final String restoreId;

    public CancelRestoreStatement(String restoreId)
    {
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
        return Single.error(new InvalidRequestException("CANCEL RESTORE is not available on this node yet"));
    }
}
