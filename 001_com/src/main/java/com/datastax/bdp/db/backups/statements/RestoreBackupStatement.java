package com.datastax.bdp.db.backups.statements;

import com.datastax.bdp.db.audit.AuditableEventType;
import com.datastax.bdp.db.audit.CoreAuditableEventType;
import com.datastax.bdp.db.backups.SchemaElement;

import java.util.List;

import io.reactivex.Single;

import org.apache.cassandra.cql3.QueryOptions;
import org.apache.cassandra.exceptions.InvalidRequestException;
import org.apache.cassandra.service.QueryState;
import org.apache.cassandra.transport.messages.ResultMessage;

/**
 * {@code RESTORE} as the parser builds it; running it is not available on this node yet.
 */
public final class RestoreBackupStatement extends AbstractBackupStatement
{
    private final String backupId;
    private final String targetKeyspace;
    private final List<SchemaElement> elements;
    private final String storeName;
    private final String blobStoreClassName;
    private final StoreProperties storeProperties;
    private final boolean forced;

    private RestoreBackupStatement(String backupId, String targetKeyspace, List<SchemaElement> elements, String storeName,
                                   String blobStoreClassName, StoreProperties storeProperties, boolean forced)
    {
        this.backupId = backupId;
        this.targetKeyspace = targetKeyspace;
        this.elements = elements;
        this.storeName = storeName;
        this.blobStoreClassName = blobStoreClassName;
        this.storeProperties = storeProperties;
        this.forced = forced;
    }

    /** Restores from a registered store. */
    public static RestoreBackupStatement regular(String backupId, String targetKeyspace, List<SchemaElement> elements, String storeName, boolean forced)
    {
        return new RestoreBackupStatement(backupId, targetKeyspace, elements, storeName, null, null, forced);
    }

    /** Restores from a store given by its class and settings. */
    public static RestoreBackupStatement fromStore(String backupId, String targetKeyspace, List<SchemaElement> elements,
                                                   String blobStoreClassName, StoreProperties storeProperties, boolean forced)
    {
        return new RestoreBackupStatement(backupId, targetKeyspace, elements, null, blobStoreClassName, storeProperties, forced);
    }

    @Override
    public AuditableEventType getAuditEventType()
    {
        return CoreAuditableEventType.RESTORE_BACKUP;
    }

    @Override
    public Single<? extends ResultMessage> execute(QueryState state, QueryOptions options, long queryStartNanoTime)
    {
        return Single.error(new InvalidRequestException("RESTORE is not available on this node yet"));
    }
}
