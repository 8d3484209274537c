package com.datastax.bdp.db.audit;

/**
 * The kind of an operation as the audit log records it.
 */
public interface AuditableEventType
{
}
