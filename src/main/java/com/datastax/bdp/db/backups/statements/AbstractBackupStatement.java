package com.datastax.bdp.db.backups.statements;

import com.datastax.bdp.db.audit.AuditableEventType;

import org.apache.cassandra.cql3.CQLStatement;
import org.apache.cassandra.service.ClientState;
import org.apache.cassandra.service.QueryState;

/**
 * Base of the backup statements: each is its own prepared statement, with no bind variables and
 * no check beyond those its execution makes.
 */
public abstract class AbstractBackupStatement extends CQLStatement.Raw implements CQLStatement
{
    public abstract AuditableEventType getAuditEventType();

    @Override
    public CQLStatement prepare(ClientState state)
    {
        return this;
    }

    @Override
    public void authorize(QueryState state)
    {
    }

    @Override
    public void validate(QueryState state)
    {
    }
}
