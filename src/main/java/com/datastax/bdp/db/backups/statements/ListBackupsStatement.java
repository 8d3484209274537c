/*
 * Answers a CQL request to list the backups of one keyspace and returns them as rows of eleven
 * columns described under system_backups.backups. The keyspace comes from the constructor. execute
 * defers the repository read into a Single, and resultMessage filters the returned list and
 * encodes each remaining backup in the same column order as the static metadata. Every deleted
 * backup is left out, and so is an in-progress backup when it is the first one met for its store.
 */
package com.datastax.bdp.db.backups.statements;

import com.datastax.bdp.db.audit.AuditableEventType;
import com.datastax.bdp.db.audit.CoreAuditableEventType;
import com.datastax.bdp.db.backups.BackupInfo;
import com.google.common.collect.Maps;

import io.reactivex.Single;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.cql3.ColumnIdentifier;
import org.apache.cassandra.cql3.ColumnSpecification;
import org.apache.cassandra.cql3.QueryOptions;
import org.apache.cassandra.cql3.ResultSet;
import org.apache.cassandra.db.marshal.MapType;
import org.apache.cassandra.db.marshal.SetType;
import org.apache.cassandra.db.marshal.TimestampType;
import org.apache.cassandra.db.marshal.UTF8Type;
import org.apache.cassandra.db.marshal.UUIDType;
import org.apache.cassandra.service.QueryState;
import org.apache.cassandra.transport.messages.ResultMessage;
import org.apache.cassandra.utils.Pair;
import org.apache.cassandra.utils.UnmodifiableArrayList;

public class ListBackupsStatement extends AbstractBackupStatement {
  private static final String KS = "system_backups";
  private static final String CF = "backups";
  /**
   * Collection types shared by the column metadata and the encoders below, so each collection
   * column is serialized with the same type it is declared with.
   */
  public static final SetType<String> SET_STRING_TYPE = SetType.getInstance(UTF8Type.instance, true);
  public static final SetType<UUID> SET_UUID_TYPE = SetType.getInstance(UUIDType.instance, true);
  public static final MapType<String, String> MAP_STRING_STRING_TYPE = MapType.getInstance(UTF8Type.instance, UTF8Type.instance, true);

  /**
   * The column order here is the order in which resultMessage must add values. There are eleven
   * columns, so every row takes exactly eleven addColumnValue calls, and adding or moving a column
   * means changing both places together.
   */
  private final static List<ColumnSpecification> metadata =
  UnmodifiableArrayList.of(
  new ColumnSpecification(KS, CF, new ColumnIdentifier("id", true), UTF8Type.instance),
  new ColumnSpecification(KS, CF, new ColumnIdentifier("backup_time", true), TimestampType.instance),
  new ColumnSpecification(KS, CF, new ColumnIdentifier("store", true), UTF8Type.instance),
  new ColumnSpecification(KS, CF, new ColumnIdentifier("keyspace", true), UTF8Type.instance),
  new ColumnSpecification(KS, CF, new ColumnIdentifier("tables", true), SET_STRING_TYPE),
  new ColumnSpecification(KS, CF, new ColumnIdentifier("nodes", true), SET_UUID_TYPE),
  new ColumnSpecification(KS, CF, new ColumnIdentifier("schema_versions", true), UTF8Type.instance),
  new ColumnSpecification(KS, CF, new ColumnIdentifier("status", true), UTF8Type.instance),
  new ColumnSpecification(KS, CF, new ColumnIdentifier("details", true), UTF8Type.instance),
  new ColumnSpecification(KS, CF, new ColumnIdentifier("per_dc_status", true), MAP_STRING_STRING_TYPE),
  new ColumnSpecification(KS, CF, new ColumnIdentifier("per_dc_details", true), MAP_STRING_STRING_TYPE)
  );

  /**
   * Keyspace whose backups are listed; it is passed unchanged to the repository.
   */
  private final String keyspace;

  public ListBackupsStatement(String keyspace) {
    this.keyspace = keyspace;
  }

  @Override
  public AuditableEventType getAuditEventType() {
    return CoreAuditableEventType.LIST_BACKUPS;
  }

  @Override
  public Single<? extends ResultMessage> execute(QueryState state, QueryOptions options, long queryStartNanoTime) {
    // fromCallable delays the repository read until the Single is subscribed, and any exception
    // thrown inside it becomes the Single's error.
    return Single.fromCallable(() -> {
      List<BackupInfo> backups = DatabaseDescriptor.getBackupsRepository().getBackups(keyspace);
      return resultMessage(backups);
    });
  }

  private ResultMessage resultMessage(List<BackupInfo> backups) {
    ResultSet.ResultMetadata resultMetadata = new ResultSet.ResultMetadata(metadata);
    ResultSet result = new ResultSet(resultMetadata);

    // An empty list skips the loop but still returns a Rows message with the metadata and zero
    // rows.
    if (!backups.isEmpty()) {
      // The first backup seen for each store is skipped while it is still running
      Set<String> stores = new HashSet<>();
      for (BackupInfo backup : backups) {
        // Only the first backup met for a store goes through the running check, and the store is
        // marked as seen even when that backup is then skipped. Example: for store s with b1
        // (incomplete, still running) followed by b2 (incomplete), b1 is skipped and b2 is listed
        // unless it is deleted.
        if (!stores.contains(backup.getStore())) {
          stores.add(backup.getStore());

          if (backup.isIncomplete()) {
            // isStillRunning is asked only for incomplete backups, so a complete first backup is
            // listed without this extra repository lookup.
            if (DatabaseDescriptor.getBackupsRepository().isStillRunning(backup.getId()))
              continue;
          }
        }

        // A deleted backup is dropped whether or not it was the first one for its store.
        if (backup.isDeleted()) {
          continue;
        }

        // Values are appended in the metadata's column order, and the result set splits them into
        // rows by column count, so a missing or extra value would shift every later column.
        result.addColumnValue(UTF8Type.instance.decompose(backup.getId()));
        result.addColumnValue(TimestampType.instance.decompose(backup.getBackupTime()));
        result.addColumnValue(UTF8Type.instance.decompose(backup.getStore()));
        result.addColumnValue(UTF8Type.instance.decompose(backup.getKeyspace()));
        result.addColumnValue(SET_STRING_TYPE.decompose(backup.getTables()));
        result.addColumnValue(SET_UUID_TYPE.decompose(backup.getCompletedNodes()));
        // The schema_versions column holds a text verdict rather than versions: IN AGREEMENT when
        // hasStableSchema is true, MISMATCH otherwise.
        result.addColumnValue(UTF8Type.instance.decompose(backup.hasStableSchema() ? "IN AGREEMENT" : "MISMATCH"));
        result.addColumnValue(UTF8Type.instance.decompose(backup.getStatus().toString()));
        result.addColumnValue(UTF8Type.instance.decompose(backup.getDetails()));

        // Each datacenter's Pair is split across two maps with the same keys: the status enum's
        // name goes to per_dc_status and the detail text to per_dc_details. For example, dc1
        // mapped to (some status, "x") gives dc1 mapped to that status name in the first map and
        // to "x" in the second.
        Map<String, String> statusByDc = Maps.newHashMap();
        Map<String, String> detailsByDc = Maps.newHashMap();
        for (Map.Entry<String, Pair<BackupInfo.Status,String>> entry : backup.getStatusByDatacenter().entrySet()) {
          statusByDc.put(entry.getKey(), entry.getValue().left.name());
          detailsByDc.put(entry.getKey(), entry.getValue().right);
        }

        result.addColumnValue(MAP_STRING_STRING_TYPE.decompose(statusByDc));
        result.addColumnValue(MAP_STRING_STRING_TYPE.decompose(detailsByDc));
      }
    }
    return new ResultMessage.Rows(result);
  }
}
