/*
 * Lists the audited event kinds for backup store, backup configuration, backup run and restore
 * statements, plus one for management API operations.
 */
package com.datastax.bdp.db.audit;

/**
 * The audited kinds of the node's own statements.
 */
public enum CoreAuditableEventType implements AuditableEventType
{
    CREATE_BACKUP_STORE,
    ALTER_BACKUP_STORE,
    DROP_BACKUP_STORE,
    LIST_BACKUP_STORES,
    VALIDATE_BACKUP_STORE,
    CREATE_BACKUP_CONFIG,
    ALTER_BACKUP_CONFIG,
    DROP_BACKUP_CONFIG,
    LIST_BACKUP_CONFIGS,
    RUN_BACKUP,
    LIST_BACKUPS,
    CANCEL_BACKUP,
    CLEAN_BACKUPS,
    RESTORE_BACKUP,
    CANCEL_RESTORE,
    MANAGEMENT_API_OP
}
