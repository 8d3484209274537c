/*
 * Answers a CQL request that lists every backup configuration as result rows. execute reads all
 * configurations from the backups repository inside a Single, and resultMessage turns each one
 * into a row. The columns follow the fixed metadata list: name, target keyspace, store names,
 * frequency as text, enabled flag and next execution time. Each value is serialized with the
 * marshal type declared for its column. The column specs are labelled with the system_backups
 * keyspace and the backup_configurations table. The next execution time is not read from storage;
 * it is computed from the frequency when the request runs, and it is null for disabled
 * configurations.
 */
package com.datastax.bdp.db.backups.statements;

import com.datastax.bdp.db.audit.AuditableEventType;
import com.datastax.bdp.db.audit.CoreAuditableEventType;
import com.datastax.bdp.db.backups.BackupConfiguration;

import io.reactivex.Single;

import java.nio.ByteBuffer;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.cql3.ColumnIdentifier;
import org.apache.cassandra.cql3.ColumnSpecification;
import org.apache.cassandra.cql3.QueryOptions;
import org.apache.cassandra.cql3.ResultSet;
import org.apache.cassandra.db.marshal.BooleanType;
import org.apache.cassandra.db.marshal.ListType;
import org.apache.cassandra.db.marshal.TimestampType;
import org.apache.cassandra.db.marshal.UTF8Type;
import org.apache.cassandra.exceptions.RequestExecutionException;
import org.apache.cassandra.exceptions.RequestValidationException;
import org.apache.cassandra.service.QueryState;
import org.apache.cassandra.transport.messages.ResultMessage;
import org.apache.cassandra.utils.UnmodifiableArrayList;

/**
 * {@code LIST BACKUP CONFIGS} statement parsed from a CQL query.
 */
public class ListBackupConfigurationsStatement extends AbstractBackupStatement
{
    /**
     * KS and CF are used here only to label the result columns. The rows themselves come from the
     * repository.
     */
    private static final String KS = "system_backups";
    private static final String CF = "backup_configurations";

    /**
     * A list of text that serves both to declare the stores column and to serialize each
     * configuration's store names.
     */
    public static final ListType< String > LIST_STRING_TYPE = ListType.getInstance( UTF8Type.instance, true );
    /**
     * ResultSet fills each row column by column, so this order must match the order of the
     * addColumnValue calls in resultMessage. Adding a column means adding a value in the same
     * position.
     */
    private static final List<ColumnSpecification> metadata = UnmodifiableArrayList.of(new ColumnSpecification(KS, CF, new ColumnIdentifier("name", true), UTF8Type.instance),
                                                                                       new ColumnSpecification(KS, CF, new ColumnIdentifier("target_keyspace", true), UTF8Type.instance),
                                                                                       new ColumnSpecification(KS, CF, new ColumnIdentifier("stores", true), LIST_STRING_TYPE),
                                                                                       new ColumnSpecification(KS, CF, new ColumnIdentifier("frequency", true), UTF8Type.instance),
                                                                                       new ColumnSpecification(KS, CF, new ColumnIdentifier("enabled", true), BooleanType.instance),
                                                                                       new ColumnSpecification(KS, CF, new ColumnIdentifier("next_execution_time", true), TimestampType.instance));

    @Override
    public AuditableEventType getAuditEventType()
    {
        return CoreAuditableEventType.LIST_BACKUP_CONFIGS;
    }

    @Override
    public Single<? extends ResultMessage> execute(QueryState state, QueryOptions options, long queryStartNanoTime) throws RequestValidationException, RequestExecutionException
    {
        return Single.fromCallable(() -> {
            List<BackupConfiguration> configurations = DatabaseDescriptor.getBackupsRepository().getBackupConfigurations();
            return resultMessage(configurations);
        });
    }

    private ResultMessage resultMessage(List<BackupConfiguration> configurations)
    {
        ResultSet.ResultMetadata resultMetadata = new ResultSet.ResultMetadata(metadata);
        ResultSet result = new ResultSet(resultMetadata);

        // Each configuration adds exactly six values, one per column spec. An empty list yields a
        // Rows message with full metadata and zero rows.
        for (BackupConfiguration configuration : configurations)
        {
            result.addColumnValue(UTF8Type.instance.decompose(configuration.getName()));
            result.addColumnValue(UTF8Type.instance.decompose(configuration.getTargetKeyspace()));
            result.addColumnValue(LIST_STRING_TYPE.decompose(configuration.getStoreNames()));
            result.addColumnValue(UTF8Type.instance.decompose(configuration.getFrequency().toString()));
            result.addColumnValue(BooleanType.instance.decompose(configuration.isEnabled()));
            result.addColumnValue(nextExecutionTime(configuration));
        }

        return new ResultMessage.Rows(result);
    }

    /**
     * Disabled configurations get a null cell. Otherwise the frequency's next deadline is
     * converted from ZonedDateTime to a Date through its instant, because TimestampType serializes
     * Date values.
     */
    private ByteBuffer nextExecutionTime(BackupConfiguration configuration)
    {
        if (!configuration.isEnabled())
            return null;

        ZonedDateTime nextDeadline = configuration.getFrequency().nextDeadline();
        Date date = Date.from(nextDeadline.toInstant());
        return TimestampType.instance.decompose(date);
    }
}
