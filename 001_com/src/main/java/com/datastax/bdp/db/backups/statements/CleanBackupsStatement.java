package com.datastax.bdp.db.backups.statements;

import com.datastax.bdp.db.audit.AuditableEventType;
import com.datastax.bdp.db.audit.CoreAuditableEventType;

import io.reactivex.Single;

import org.apache.cassandra.cql3.QueryOptions;
import org.apache.cassandra.exceptions.InvalidRequestException;
import org.apache.cassandra.service.QueryState;
import org.apache.cassandra.transport.messages.ResultMessage;

/**
 * {@code CLEAN BACKUPS} as the parser builds it; running it is not available on this node yet.
 */
public final class CleanBackupsStatement extends AbstractBackupStatement
{
    private final String configName;
    private final String storeName;

    public CleanBackupsStatement(String configName, String storeName)
    {
        this.configName = configName;
        this.storeName = storeName;
    }

    @Override
    public AuditableEventType getAuditEventType()
    {
        return CoreAuditableEventType.CLEAN_BACKUPS;
    }

    @Override
    public Single<? extends ResultMessage> execute(QueryState state, QueryOptions options, long queryStartNanoTime)
    {
        return Single.error(new InvalidRequestException("CLEAN BACKUPS is not available on this node yet"));
    }
}
