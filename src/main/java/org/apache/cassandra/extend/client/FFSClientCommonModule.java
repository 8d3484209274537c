/*
 * Shared helper for the FFS client modules: it builds Hector queries and mutations against one
 * keyspace and wraps failures in FFSException. Each remote operation here calls
 * addLoadBalanceRequestBean before the call and removeCurrentLoadBalanceRequestBean in a finally
 * block, so the routing data held by the policy is cleared even when the call fails. Callers that
 * retry loop a fixed number of times and pass each failure to dealOperationException. That method
 * either throws for errors it will not retry, or sleeps and returns a message for the next
 * attempt. Client-wide data (data center number, partition table, replication flags) is read from
 * the SYSTEM_TABLE_NAME_USED_BY_CLIENT column family. initPartitionTable refreshes the shared
 * PartitionTable that toggleWritableNode later edits.
 */
package org.apache.cassandra.extend.client;

import me.prettyprint.cassandra.serializers.BytesArraySerializer;
import me.prettyprint.cassandra.serializers.StringSerializer;
import me.prettyprint.cassandra.service.CassandraHost;
import me.prettyprint.hector.api.Cluster;
import me.prettyprint.hector.api.Keyspace;
import me.prettyprint.hector.api.Serializer;
import me.prettyprint.hector.api.beans.ColumnSlice;
import me.prettyprint.hector.api.beans.HColumn;
import me.prettyprint.hector.api.beans.HSuperColumn;
import me.prettyprint.hector.api.exceptions.HInvalidRequestException;
import me.prettyprint.hector.api.exceptions.HTimedOutException;
import me.prettyprint.hector.api.factory.HFactory;
import me.prettyprint.hector.api.mutation.Mutator;
import me.prettyprint.hector.api.query.QueryResult;
import me.prettyprint.hector.api.query.SliceQuery;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.cassandra.extend.midlayer.common.ErrorCodeConstants;
import org.apache.cassandra.extend.midlayer.common.FFSCalculatePartitionIdUtils;
import org.apache.cassandra.extend.midlayer.common.FFSSerializableSerializer;
import org.apache.cassandra.extend.midlayer.common.KeyEntity;
import org.apache.cassandra.extend.midlayer.common.PartitionTable;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ffs 客户端抽取公共方法
 */
class FFSClientCommonModule {
    private final static Log log = LogFactory.getLog(FFSClientCommonModule.class);

    public final static String metasSplitor = "~~";

    public final static String meta_version_name = "ffs_v";

    public final static String meta_size_name = "ffs_s";

    public final static String meta_sumsize_name = "ffs_sum";

    public final static String meta_digitsign_name = "ffs_sign";

    /**
     * Gathers the four metadata names declared above in one set, filled once by the static block
     * below, so a caller can test whether a name is one of them.
     */
    public final static Set<String> meta_names_protected = new HashSet<String>();

    static {
        meta_names_protected.add(meta_version_name);
        meta_names_protected.add(meta_size_name);
        meta_names_protected.add(meta_sumsize_name);
        meta_names_protected.add(meta_digitsign_name);
    }

    /**
     * Default of 2 * 1024 * 1024 = 2,097,152 bytes; the constructor always replaces it with the
     * caller's value.
     */
    private int chunkMaxSize = 2 * 1024 * 1024;

    /**
     * Keyspace that every query and mutation in this class runs against.
     */
    private Keyspace keyspace = null;

    private final Cluster cluster;

    /**
     * Shared partition map: initPartitionTable refills it in place and toggleWritableNode flips
     * node states in it, so every holder of this instance sees both changes.
     */
    private final PartitionTable partitionTable;

    private static final int DEF_AUTO_DISCOVERY_DELAY = 30;

    private final FFSLoadBalancingPolicy policy;
    private final String defaultHost;

    FFSClientCommonModule(Keyspace keyspace, int chunkMaxSize, Cluster cluster,
            PartitionTable partitionTable, FFSLoadBalancingPolicy policy, String defaultHosts) {
        this.keyspace = keyspace;
        this.chunkMaxSize = chunkMaxSize;
        this.cluster = cluster;
        this.partitionTable = partitionTable;
        this.policy = policy;
        // Keeps only the host part before the first colon, so "hostA:9160,hostB:9160" becomes
        // "hostA"; a null argument fails here with NullPointerException.
        this.defaultHost = defaultHosts.trim().split(":")[0];

    }

    /**
     * 关闭客户端
     */
    void shutdown() {
        // Closes the Hector connection pool that belongs to this cluster.
        cluster.getConnectionManager().shutdown();
    }

    /**
     * 给FFS loadBalance策略分配分区路由参数的入口，目前不做任何处理
     * 
     * @param key
     * @param type
     */
    void addLoadBalanceRequestBean(KeyEntity key, FFSLoadBalancingPolicy.OperationType type) {
    }

    /**
     * 删除FFS loadBalance策略的参数，用于分区路由 所有FFS客户端操作在结束后应该调用该方法
     * 
     * @ffs.tag midlayer
     */
    FFSLoadBalancingPolicy.LoadBalanceRequestBean removeCurrentLoadBalanceRequestBean() {
        // Clears the routing data the policy holds for the current operation and returns it;
        // callers run this in finally blocks, and toggleWritableNode uses the returned bean's data
        // center.
        return policy.removeThreadSafedOperateKey();
    }

    int getChunkMaxSize() {
        return chunkMaxSize;
    }

    Keyspace getKeyspace() {
        return keyspace;
    }

    /**
     * 将数据从一个表的一行拷贝或者剪切到另外一张表的一行
     * 
     * @param fromTableName
     * @param key
     * @param toDataBase
     * @param toTableName
     * @param isDeleteSourceData
     *            true:为剪切操作，将原始行的数据删除，false：为拷贝
     * @return 成功时返回true
     */
    boolean copyOrCutDataToOtherTable(String fromTableName, String key, String toDataBase,
            String toTableName, boolean isDeleteSourceData) throws FFSException {
        try {
            Mutator<String> mutator = HFactory.createMutator(getKeyspace(),
                    StringSerializer.get());
            List<HColumn<String, byte[]>> superColumn_value = new ArrayList<HColumn<String, byte[]>>();
            // Marker column whose name selects the operation (CUT_RECORD when the source is to be
            // removed, COPY_RECORD otherwise) and whose value is the target as "database~table" in
            // the platform default charset, written with a fixed clock of 100.
            HColumn<String, byte[]> copyOrCutColumn = HFactory.createColumn(isDeleteSourceData
                    ? "CUT_RECORD" : "COPY_RECORD", (toDataBase + '~' + toTableName).getBytes(),
                    100, StringSerializer.get(), BytesArraySerializer.get());

            // Routing key has the same layout as the row key written below but ends in 'b': for
            // key "k1" it is "k1~" followed by 22 zeros and 'b', while the row written ends in
            // 'a'.
            KeyEntity bussinessKey = new KeyEntity(key + '~' + "000" + "0000000000000000000"
                    + 'b');
            addLoadBalanceRequestBean(bussinessKey, FFSLoadBalancingPolicy.OperationType.WRITE);
            superColumn_value.add(copyOrCutColumn);
            // Wraps the marker in super column "values", so the insertion goes to a super column
            // family.
            HSuperColumn<String, String, byte[]> superColumn = HFactory.createSuperColumn("values",
                    superColumn_value, StringSerializer.get(), StringSerializer.get(),
                    BytesArraySerializer.get());
            mutator.addInsertion(key + '~' + "000" + "0000000000000000000"
                    + 'a', fromTableName, superColumn);
            // One round trip with no retry; any failure is wrapped in FFSException, and the
            // routing data is still cleared in finally.
            mutator.execute();
        } catch (Exception e) {
            throw new FFSException(e);
        } finally {
            removeCurrentLoadBalanceRequestBean();
        }
        return true;
    }

    int getDCNameConnected() throws FFSException {
        // Up to five attempts with a 5 s pause after each of the first four failures, so a lookup
        // that keeps failing takes at least 20 s before the last exception is thrown.
        int tryNum = 5;
        for (int i = 0; i < tryNum; i++) {
            try {
                SliceQuery<String, String, String> sliceQuery = createSliceQuery(
                        StringSerializer.get(), StringSerializer.get(), StringSerializer.get());
                // System row "0~" plus 22 zeros and 'a' holds client-wide settings; only the
                // column DC_NAME is fetched.
                sliceQuery.setKey(
                        "0~" + "000" + "0000000000000000000" + 'a').setColumnFamily(
                        "SYSTEM_TABLE_NAME_USED_BY_CLIENT").setColumnNames("DC_NAME");
                addLoadBalanceRequestBean(null, FFSLoadBalancingPolicy.OperationType.READ);
                QueryResult<ColumnSlice<String, String>> queryResult = sliceQuery.execute();
                ColumnSlice<String, String> columnSlice = queryResult.get();
                Iterator<HColumn<String, String>> iterator = columnSlice.getColumns().iterator();
                if (iterator.hasNext()) {
                    HColumn<String, String> dcColumn = iterator.next();
                    // The stored value must be a decimal integer; a non-numeric value raises
                    // NumberFormatException, which is caught below and retried like a network
                    // error.
                    return Integer.valueOf(dcColumn.getValue());
                } else {
                    // Thrown inside the try, so a missing column is also retried before it reaches
                    // the caller, wrapped in a second FFSException.
                    throw new FFSException("can not get dc name!");
                }
            } catch (Exception e) {
                if (i == tryNum - 1) {// 最后一次抛出异常
                    throw new FFSException(e);
                } else {
                    log.warn("ffs client execute error,tryNum=" + i + ",and exception:", e);
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e1) {
                        // Restores the interrupt flag; the loop still goes on to the next attempt.
                        Thread.currentThread().interrupt();
                    }
                }
            } finally {
                removeCurrentLoadBalanceRequestBean();
            }
        }
        // Satisfies the compiler; the final attempt always returns or throws before this point.
        throw new FFSException("can not get dc name!");
    }

    void initPartitionTable() throws FFSException {
        try {
            SliceQuery<String, String, byte[]> sliceQuery = createSliceQuery(StringSerializer.get(),
                    StringSerializer.get(), BytesArraySerializer.get());
            // Reads the serialized partition table from the same system row that holds the data
            // center number.
            sliceQuery.setKey("0~" + "000" + "0000000000000000000" + 'a').setColumnFamily(
                    "SYSTEM_TABLE_NAME_USED_BY_CLIENT").setColumnNames("PARTITION_TABLE");
            addLoadBalanceRequestBean(null, FFSLoadBalancingPolicy.OperationType.READ);
            QueryResult<ColumnSlice<String, byte[]>> queryResult = sliceQuery.execute();
            ColumnSlice<String, byte[]> columnSlice = queryResult.get();
            Iterator<HColumn<String, byte[]>> iterator = columnSlice.getColumns().iterator();
            if (iterator.hasNext()) {
                HColumn<String, byte[]> partitionTableColumn = iterator.next();
                // Deserializes the stored bytes into a PartitionTable; a failed cast or corrupt
                // bytes end in the catch block as FFSException, with no retry.
                PartitionTable initpartitionTable = (PartitionTable) FFSSerializableSerializer.deserialize(partitionTableColumn.getValue());
                // 重新设置分区和自动发现集群host
                partitionTable.flushPartitionTables(initpartitionTable);
                // Registers every node of the refreshed table as a pool host, reusing the port of
                // the first host the cluster already knows; with no known host, next() throws
                // NoSuchElementException and the whole call fails.
                for (PartitionTable.Node node : partitionTable.getAllPartitionTableHost()) {
                    int port = cluster.getKnownPoolHosts(true).iterator().next().getPort();
                    cluster.addHost(new CassandraHost(node.getHostAddress(), port), true);
                }
                return;
            } else {
                throw new FFSException("can not get dc name!");
            }
        } catch (Exception e) {
            throw new FFSException(e);
        } finally {
            removeCurrentLoadBalanceRequestBean();
        }

    }

    boolean forceReplicateData(String table, String bussinessKey) throws FFSException {
        // Replication flags live in a row whose key uses the "001" segment instead of "000":
        // "k1~001" plus 19 zeros and 'b'.
        KeyEntity key = new KeyEntity(bussinessKey + '~' + "001" + "0000000000000000000"
                + 'b');

        SliceQuery<String, String, String> sliceQuery = createSliceQuery(StringSerializer.get(),
                StringSerializer.get(), StringSerializer.get());
        // Asks for the single column "FOCUS_REPLICATE~<table>"; the query is built once and reused
        // by every attempt.
        sliceQuery.setKey(key.getFullKey()).setColumnFamily("SYSTEM_TABLE_NAME_USED_BY_CLIENT").setColumnNames(
                "FOCUS_REPLICATE~" + table);

        QueryResult<ColumnSlice<String, String>> queryResult = null;
        int tryNum = 5;
        // Each failure goes to dealOperationException, which throws at once for errors it will not
        // retry and otherwise sleeps 500 ms times the attempt index; the fifth failure is rethrown
        // with the message it built.
        for (int i = 0; i < tryNum; i++) {
            try {
                addLoadBalanceRequestBean(key, FFSLoadBalancingPolicy.OperationType.READ);
                queryResult = sliceQuery.execute();
                break;
            } catch (Exception e) {
                String errorMsg = dealOperationException(e, table, key, i);
                if (i == tryNum - 1) {
                    throw new FFSException(errorMsg, e);
                }
            } finally {
                removeCurrentLoadBalanceRequestBean();
            }
        }
        // Reached only after a successful execute, because every failed path either retries or
        // throws.
        ColumnSlice<String, String> columnSlice = queryResult.get();
        Iterator<HColumn<String, String>> iterator = columnSlice.getColumns().iterator();
        if (iterator.hasNext()) {
            HColumn<String, String> column = iterator.next();
            // Boolean.valueOf gives true only for "true" in any letter case; any other value, and
            // a missing column, give false.
            return Boolean.valueOf(column.getValue());
        }
        return false;
    }

    /**
     * 切换key所在分区节点的状态：readable与writable互换
     * 
     * @param key
     *            FFS业务Key
     * @ffs.tag midlayer
     */
    void toggleWritableNode(KeyEntity key) {
        // With an empty table there is nothing to flip, and the routing bean is left in place.
        if (!partitionTable.isEmpty()) {
            String partitionId = FFSCalculatePartitionIdUtils.calculatePartitionId(key);
            // The data center comes from the bean removed from the policy, so this call consumes
            // the current routing data; the nodes of the key's partition in that data center are
            // then switched.
            List<PartitionTable.Node> partitionNodes = partitionTable.getValidNode(removeCurrentLoadBalanceRequestBean().getDc(),
                    partitionId);
            for (PartitionTable.Node node : partitionNodes) {
                // Nodes in any other status are left unchanged.
                if (PartitionTable.Status.readable.equals(node.getNodeStatus())) {
                    node.setNodeStatus(PartitionTable.Status.writable);
                } else if (PartitionTable.Status.writable.equals(node.getNodeStatus())) {
                    node.setNodeStatus(PartitionTable.Status.readable);
                }
            }
        }

    }

    /**
     * 
     * 服务端异常解析 ，解析异常中是否包含errorCode错误码
     * 
     * @param e
     * @param errorCode
     * @return true:异常中包含errorCode，false:异常中不包含errorCode
     * @ffs.tag midlayer
     */
    boolean resolveException(Exception e, int errorCode) {
        // Accepts the error either on the exception itself or on its direct cause, and compares
        // the server's why text in both cases.
        if (e instanceof HInvalidRequestException) {
            String errorMessage = ((HInvalidRequestException) e).getWhy();
            String[] errorMessages = errorMessage.split("::");
            // Matches when the text contains "<code>::" anywhere, for example why "106::not exist"
            // with code 106; otherwise the text must pass isValidErrorCode and its part before the
            // first "::" must equal the code.
            if (errorMessage.contains(errorCode + "::")) {
                return true;
            } else if (ErrorCodeConstants.isValidErrorCode(errorMessage)
                    && errorMessages[0].equals(String.valueOf(errorCode))) {
                return true;
            }
        } else if (e.getCause() instanceof HInvalidRequestException) {
            String errorMessage = ((HInvalidRequestException) e.getCause()).getWhy();
            String[] errorMessages = errorMessage.split("::");
            if (errorMessage.contains(errorCode + "::")) {
                return true;
            } else if (ErrorCodeConstants.isValidErrorCode(errorMessage)
                    && errorMessages[0].equals(String.valueOf(errorCode))) {
                return true;
            }
        }
        return false;
    }

    String dealOperationException(Exception e, String table, KeyEntity key, int i)
            throws FFSException {
        // Message names keyspace, table and full row key, e.g. "client operation ks~t1~k1~...
        // error "; it is logged, then either returned or wrapped into the exception thrown.
        String errorMsg = String.format("client operation %s~%s~%s error ",
                keyspace.getKeyspaceName(), table, key.getFullKey());
        // 错误码106，不再重试
        if (resolveException(e, ErrorCodeConstants.READ_NOTEXIST_ERROR)) {
            log.warn(errorMsg, e);
            throw new FFSException(errorMsg, e);
        } else if (resolveException(e, ErrorCodeConstants.CANNOT_ACCEPT_WRITE_ERROR)) {
            log.warn(errorMsg
                    + "deal operation need retry,cased by CANNOT_ACCEPT_WRITE_ERROR for ffs server,tryNum="
                    + i, e);
            try {
                // Back-off grows linearly with the attempt index: 0 ms on the first failure, 500
                // ms on the second, 1500 ms on the fourth.
                Thread.sleep(i * 500);
            } catch (InterruptedException e1) {
                Thread.currentThread().interrupt();
            }
            return errorMsg;
        } else if (resolveException(e, ErrorCodeConstants.MISS_PARTITION_ERROR)) {
            log.warn(errorMsg
                    + "deal operation need retry,cased by MISS_PARTITION_ERROR for ffs server,tryNum="
                    + i, e);
            try {
                Thread.sleep(i * 500);
            } catch (InterruptedException e1) {
                Thread.currentThread().interrupt();
            }
            return errorMsg;
        } else if (isNeedRetryException(e)) {
            log.warn(errorMsg
                    + "deal operation need retry,cased by  retry exception from ffs server,tryNum="
                    + i, e);
            try {
                Thread.sleep(i * 500);
            } catch (InterruptedException e1) {
                Thread.currentThread().interrupt();
            }
            return errorMsg;
        } else {
            // 以下情况重试，不抛异常
            if (resolveException(e, ErrorCodeConstants.ALL_HOSTS_DOWN_ERROR_NEED_RETRY)
                    || String.valueOf(e.getMessage()).contains(". Retry burden pushed out to client.")
                    || (e instanceof HTimedOutException)) { // 超时异常
                log.warn(errorMsg + "deal operation need retry,tryNum=" + i, e);
                try {
                    Thread.sleep(i * 500);
                } catch (InterruptedException e1) {
                    Thread.currentThread().interrupt();
                }
                return errorMsg;
            } else {
                // 其他异常，不再重试
                log.error(errorMsg, e);
                // Anything not recognised above is logged at error level and thrown, which ends
                // the caller's retry loop early.
                throw new FFSException(errorMsg, e);
            }
        }
    }

    /**
     * 异常是否需要重试
     * 
     * @param e
     * @return true:需要重试，false：不需要重试
     */
    private boolean isNeedRetryException(Exception e) {
        // Invalid-request exceptions are judged by their why text, all others by getMessage, which
        // may be null.
        if (e instanceof HInvalidRequestException) {
            String errorMessage = ((HInvalidRequestException) e).getWhy();
            if (ErrorCodeConstants.isValidRetryErrorCode(errorMessage)) {
                return true;
            }
        } else if (ErrorCodeConstants.isValidRetryErrorCode(e.getMessage())) {
            return true;
        }
        return false;
    }

    /**
     * Every query in this module is built here, bound to the module's keyspace; being protected,
     * it can be overridden by a subclass.
     */
    protected <K, N, V> SliceQuery<K, N, V> createSliceQuery(Serializer<K> keySerializer,
            Serializer<N> nameSerializer, Serializer<V> valueSerializer) {
        return HFactory.createSliceQuery(keyspace, keySerializer, nameSerializer, valueSerializer);
    }

    /**
     * 检查BussinessKey，不能为空
     * 
     * @param bussinessKey
     * @ffs.tag midlayer
     */

    void checkBussinessKey(String bussinessKey) {
        // Rejects null, empty and whitespace-only keys with an unchecked RuntimeException rather
        // than FFSException, before any row key is built.
        if (bussinessKey == null || bussinessKey.trim().equals("")) {
            throw new RuntimeException("bussinessKey can not be empty");
        }
    }

}
