/*
 * Answers a CQL request that lists every registered backup store as rows holding its name, blob
 * store class name and settings map. execute reads the stores from the backups repository inside a
 * Single. resultMessage then serializes each store into three column values, in the order of the
 * metadata list. The column specs are labelled with the system_backups keyspace and the
 * backup_stores table, while the data itself comes from the repository.
 */
package com.datastax.bdp.db.backups.statements;

import com.datastax.bdp.db.audit.AuditableEventType;
import com.datastax.bdp.db.audit.CoreAuditableEventType;
import com.datastax.bdp.db.backups.destinations.BackupDestinationMetadata;

import io.reactivex.Single;

import java.util.List;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.cql3.ColumnIdentifier;
import org.apache.cassandra.cql3.ColumnSpecification;
import org.apache.cassandra.cql3.QueryOptions;
import org.apache.cassandra.cql3.ResultSet;
import org.apache.cassandra.db.marshal.MapType;
import org.apache.cassandra.db.marshal.UTF8Type;
import org.apache.cassandra.exceptions.RequestExecutionException;
import org.apache.cassandra.exceptions.RequestValidationException;
import org.apache.cassandra.service.QueryState;
import org.apache.cassandra.transport.messages.ResultMessage;
import org.apache.cassandra.utils.UnmodifiableArrayList;

/**
 * {@code LIST BACKUP STORES} statement parsed from a CQL query.
 */
public class ListBackupStoresStatement extends AbstractBackupStatement
{
    private static final String KS = "system_backups";
    private static final String CF = "backup_stores";

    /**
     * A map of text to text that serves both to declare the settings column and to serialize each
     * store's settings.
     */
    private static final MapType<String, String> MAP_TYPE_INSTANCE = MapType.getInstance( UTF8Type.instance, UTF8Type.instance, true );
    /**
     * Column order must match the three addColumnValue calls per store in resultMessage. Otherwise
     * values land under the wrong column names and types.
     */
    private static final List<ColumnSpecification> metadata = UnmodifiableArrayList.of(new ColumnSpecification(KS, CF, new ColumnIdentifier("name", true), UTF8Type.instance),
                                                                                       new ColumnSpecification(KS, CF, new ColumnIdentifier("class", true), UTF8Type.instance),
                                                                                       new ColumnSpecification(KS, CF, new ColumnIdentifier("settings", true), MAP_TYPE_INSTANCE));

    @Override
    public AuditableEventType getAuditEventType()
    {
        return CoreAuditableEventType.LIST_BACKUP_STORES;
    }

    @Override
    public Single<? extends ResultMessage> execute(QueryState state, QueryOptions options, long queryStartNanoTime) throws RequestValidationException, RequestExecutionException
    {
        return Single.fromCallable(() -> {
            List<BackupDestinationMetadata> destinations = DatabaseDescriptor.getBackupsRepository().getBackupStores();
            return resultMessage(destinations);
        });
    }

    private ResultMessage resultMessage(List<BackupDestinationMetadata> stores)
    {
        ResultSet.ResultMetadata resultMetadata = new ResultSet.ResultMetadata(metadata);
        ResultSet result = new ResultSet(resultMetadata);

        // Each store adds exactly three values. An empty store list gives a Rows message with full
        // metadata and zero rows.
        for (BackupDestinationMetadata store : stores)
        {
            result.addColumnValue(UTF8Type.instance.decompose(store.getName()));
            result.addColumnValue(UTF8Type.instance.decompose(store.getBlobStoreClassName()));
            result.addColumnValue(MAP_TYPE_INSTANCE.decompose(store.getSettings()));
        }

        return new ResultMessage.Rows(result);
    }
}
