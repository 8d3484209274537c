/*
 * Reacts to a table change before it is applied: when that change drops columns and the
 * configuration enables it, the table is snapshotted in its old form. The dropped set is the
 * columns in the new metadata's dropped map that the old metadata's map lacks. A tag built from
 * the most recently dropped of these columns names the snapshot. The snapshot call goes through a
 * one-method interface that callers can supply, while the default constructor routes it to the
 * storage service. A failed snapshot is only logged, so the schema change proceeds anyway.
 */
package org.apache.cassandra.service;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.schema.DroppedColumn;
import org.apache.cassandra.schema.SchemaChangeListener;
import org.apache.cassandra.schema.TableMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens on schema changes that may impose creation of a snapshot.
 */
public class SnapshotRequiringEventsListener implements SchemaChangeListener
{
    private static final Logger logger = LoggerFactory.getLogger(SnapshotRequiringEventsListener.class);
    private static final DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");

    private final StorageServiceApi storageServiceApi;

    public SnapshotRequiringEventsListener(StorageServiceApi storageServiceApi)
    {
        assert storageServiceApi != null;
        this.storageServiceApi = storageServiceApi;
    }

    public SnapshotRequiringEventsListener()
    {
        // A method reference to the storage service's table snapshot call satisfies the
        // single-method interface.
        this(StorageService.instance::takeTableSnapshot);
    }

    @Override
    public void onPreAlterTable(TableMetadata before, TableMetadata after)
    {
        if (!DatabaseDescriptor.isSnapshotBeforeDroppingColumn())
            return;

        final Set<DroppedColumn> droppedColumns = findDroppedColumns(before, after);

        if (droppedColumns.isEmpty())
            return;

        final String tag = createSnapshotTag(droppedColumns);

        logger.info("Creating snapshot {} of {}.{} because we received a schema update which drops these columns: {}, " +
                    "and automatic snapshotting before such an operation is enabled", tag, before.keyspace, before.name, droppedColumns);

        try
        {
            storageServiceApi.takeTableSnapshot(before.keyspace, before.name, tag);
        }
        catch (IOException | RuntimeException ex)
        {
            logger.error(String.format("Failed to create a snapshot %s of %s.%s before dropping columns: %s. " +
                                       "Note that we will continue with schema update regardless of this failure",
                                       tag, before.keyspace, before.name, droppedColumns), ex);
        }
    }

    private Set<DroppedColumn> findDroppedColumns(TableMetadata before, TableMetadata after)
    {
        // Starts from the dropped columns after the change and removes those already recorded
        // before it, leaving only the ones this change drops; for example, before {a} and after
        // {a, b} gives {b}.
        final HashSet<DroppedColumn> droppedColumns = new HashSet<>(after.droppedColumns.values());
        droppedColumns.removeAll(before.droppedColumns.values());

        return droppedColumns;
    }

    private String createSnapshotTag(Set<DroppedColumn> droppedColumns)
    {
        assert !droppedColumns.isEmpty();

        // Picks the column with the greatest droppedTime; get() cannot fail here because the
        // caller returns early on an empty set, as the assert states.
        final DroppedColumn col = droppedColumns.stream().max(Comparator.comparingLong(c -> c.droppedTime)).get();
        // droppedTime is in microseconds
        final LocalDateTime timestamp = LocalDateTime.ofInstant(Instant.ofEpochMilli(col.droppedTime / 1000), ZoneOffset.UTC);

        // The microsecond time is divided by 1000 with truncation, so 1000 and 1999 microseconds
        // map to the same millisecond; the tag reads auto-snapshot_drop-column-, then the column
        // name, then the UTC time as 17 digits.
        return String.format("auto-snapshot_drop-column-%s_%s",
                             col.column.name.toString(),
                             timestamp.format(TIMESTAMP_FORMAT));
    }

    interface StorageServiceApi
    {
        /**
         * A subset of {@link org.apache.cassandra.service.StorageServiceMBean} needed for this object.
         */
        void takeTableSnapshot(String keyspaceName, String tableName, String snapshotTag) throws IOException;
    }
}
