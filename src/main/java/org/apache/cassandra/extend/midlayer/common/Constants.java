/*
 * Extends ClientContants with server-side names: replay log types, partition distribution keys,
 * table comment keys, logger names and wait or scan intervals. Most ByteBuffer fields are the
 * ByteBufferUtil.bytes form of an inherited _STR name. They are built once when the class loads,
 * and every user shares the same buffer object.
 */
package org.apache.cassandra.extend.midlayer.common;

import java.nio.ByteBuffer;

import org.apache.cassandra.extend.midlayer.utils.ByteBufferUtil;

public class Constants extends ClientContants {
	public static final String OPERATION_MESSAGE = "operation_message";

    public static final String REPLAY_LOG_TYPE                          = "replay_log_type";
    public static final String REPLAY_LOG_TYPE_REPLICATION = "replay_log_type_replication";
    public static final String REPLAY_LOG_TYPE_REBALANCE = "replay_log_type_rebalance";

    public static final String REMOTE_PARTITION_DISTRIBUTION = "remote_partition_distribution";

    public static final String PARTITION_DISTRIBUTION_VERSION_ON_SOURCE = "partition_distribution_version_on_source";

    /**
     * Each buffer is built from the _STR constant of the same name in ClientContants, so changing
     * a string there changes the buffer here too.
     */
    public static final ByteBuffer VALUE_RECORD_LENGTH = ByteBufferUtil.bytes(VALUE_RECORD_LENGTH_STR);
    public static final ByteBuffer               VALUE_SUPER                = ByteBufferUtil.bytes(VALUE_SUPER_STR);
    public static final ByteBuffer VALUE_COPY_RECORD = ByteBufferUtil.bytes(VALUE_COPY_RECORD_STR);
    public static final ByteBuffer VALUE_CUT_RECORD = ByteBufferUtil.bytes(VALUE_CUT_RECORD_STR);
    public static final ByteBuffer VALUE_TOP_RECORD = ByteBufferUtil.bytes(VALUE_TOP_RECORD_STR);
    public static final ByteBuffer               VALUE_TIMESTAMP            = ByteBufferUtil.bytes(VALUE_TIMESTAMP_STR);
    public static final ByteBuffer               VALUE_VERSION              = ByteBufferUtil.bytes(VALUE_VERSION_STR);
    public static final ByteBuffer               VALUE_META                 = ByteBufferUtil.bytes(VALUE_META_STR);
    public static final ByteBuffer               VALUE_BLOB                 = ByteBufferUtil.bytes(VALUE_BLOB_STR);    
    public static final ByteBuffer               VALUE_PUTWITHCLIENTTIME   = ByteBufferUtil.bytes(VALUE_PUTWITHCLIENTTIME_STR);
    public static final ByteBuffer              VALUE_IS_LAST_CHUNK       = ByteBufferUtil.bytes(VALUE_IS_LAST_CHUNK_STR);

    /**
     * Buffer form of the inherited DC_NAME column name.
     */
    public static final ByteBuffer          SYSTEM_COLUMN_DC_NAME_BYTEBUFFER   = ByteBufferUtil.bytes(SYSTEM_COLUMN_DC_NAME_STR);
    /**
     * These two keys make up table comments: FFSManagerClient.tableComment writes
     * serializer=<class>;replicate_dcs=dc1,dc2, and getCfReplicateDcFromCfnameComment finds the DC
     * list after replicate_dcs=. That parser needs only the DC key, so changing replicate_dcs
     * stops it from finding DCs in comments that are already stored.
     */
    public static final String PREFIX_FAULT_FOR_SERIALIZER_CLASS = "serializer";
    //add dc names ,split by ,
    public static final String PREFIX_FAULT_FOR_REPLICATED_DC = "replicate_dcs";
    
    // server constant
    public static final long              SLEEP_FINISHING_REPLAING               = 10 * 1000;
    public static final long              SLEEP_ALL_TARGET_NODE_DEAD_WAITING               = 1 * 1000;
    public static final long              SLEEP_SCAN_TIME_FOR_TRY_START_REPLICATION_TASK = 10 * 1000;
    public static final long              SLEEP_SCAN_TIME_FOR_TRY_START_REBLANCE_TASK = 10 * 1000;
    public static final long SLEEP_SCAN_TIME_FOR_TRY_RELOAD_HOST_MAPPING_TASK = 10 * 1000;    
    //bdb log
    
    public static final String LOGGER_NAME_FAILED_WRITING_REPLICATE_OPERATIONS_TO_BDB = "failedWritingReplicateOperationLoggerToBdb";
    public static final String LOGGER_NAME_USE_CLIENT_OPERATION = "clientOperationLogger";
    public static final String LOGGER_NAME_REPLAY_PROCESS = "replayProcessLogger";
    public static final String LOGGER_NAME_REPLAY_RESPONSE = "replayResponseLogger";
    public static final String LOGGER_NAME_FAILED_OBSOLETING_RECORD_OPERATION = "failedObsoletingRecordLogger";
    public static final String LOGGER_NAME_STATUS_MORNITOR = "statsMonitor";
    public static final String LOGGER_NAME_OPERATION_ERROR = "operationErrorLogger";


    public static final String MESSAGE_USER_OPERATION_FOR_REFRESH_PARTITION = "REFRESH_PARTITION";

    public static final String UNIT_TEST_FLAG = "UNIT_TEST_FLAG";
    public static final String UNIT_TEST_FLAG_YES = "YES";
}
