/*
 * Gives a facade over a Cassandra keyspace through Hector and caches one client per
 * hosts-and-keyspace pair. Each client builds a cluster, a keyspace with a zero-consistency policy
 * and a common module, then layers the delete, read and put modules on that common module; the put
 * module also gets the read module. Public calls check their inputs (protected metadata keys,
 * 19-digit record versions) and delegate to the modules. Batch copy and cut fan out over one
 * static thread pool that every instance shares. shutdown closes every cached client and empties
 * the cache, and a JVM shutdown hook closes each cluster's connection manager.
 */
package org.apache.cassandra.extend.client;

import me.prettyprint.cassandra.service.CassandraHostConfigurator;
import me.prettyprint.cassandra.service.FailoverPolicy;
import me.prettyprint.cassandra.service.ThriftCluster;
import me.prettyprint.hector.api.Cluster;
import me.prettyprint.hector.api.Keyspace;
import me.prettyprint.hector.api.factory.HFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.cassandra.extend.midlayer.common.ErrorCodeConstants;
import org.apache.cassandra.extend.midlayer.common.PartitionTable;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FFSClient {

	private static Log logger = LogFactory.getLog(FFSClient.class);

	private final String defaultClusterName = "defaultClusterName";

	private FFSClientCommonModule commonModule;
	private FFSClientPutModule putModule;
	private FFSClientDeleteModule deleteModule;
	private FFSClientReadModule readModule;

	/**
	 * Static and read only by the single-DC constructor, so a charset set through one overload
	 * stays in force for every single-DC client built after it in this JVM.
	 */
	private static String charSetName;

	/**
	 * Maps getInstanceKey values to clients; it is touched only inside static synchronized
	 * methods.
	 */
	private static Map<String, FFSClient> instances = new HashMap<String, FFSClient>();

	/**
	 * Empties the cache after closing the clients, so the next getInstance call builds a new
	 * client instead of returning a closed one.
	 */
	public static synchronized void shutdown() {
		for (FFSClient client : instances.values()) {
			client.shutdownConnAndTasks();
		}
		instances.clear();
	}

	/**
	 * Also empties the partition table that this client's load-balancing policy and common module
	 * share.
	 */
	private void shutdownConnAndTasks() {
		commonModule.shutdown();
		partitionTable.clearPartitionTable();
	}

	/**
	 * One table per client, handed to both the load-balancing policy and the common module so both
	 * see the same partition data.
	 */
	private final PartitionTable partitionTable = new PartitionTable();

	private void initPartitionTable() {
	}

	public static synchronized FFSClient getInstance(String hosts, String keyspaceName, IBlockSize blockSize,
			String username, String password) {
		// Single-DC overloads default to a pool of 100 active connections.
		return getInstance(hosts, keyspaceName, 100, blockSize, username, password);
	}

	public static synchronized FFSClient getInstance(String hosts, String keyspaceName, IBlockSize blockSize,
			String username, String password, String charsetName) {
		// Set before the cache lookup, so it reaches only clients constructed from now on; a
		// client already cached for these hosts and keyspace keeps its own read module.
		charSetName = charsetName;
		return getInstance(hosts, keyspaceName, 100, blockSize, username, password);
	}

	public static synchronized FFSClient getInstance(String hosts, String keyspaceName, IBlockSize blockSize) {
		return getInstance(hosts, keyspaceName, 100, blockSize, "", "");
	}

	/**
	 * for multi-dc
	 * 
	 * @param blockSize
	 * @return
	 */
	public static synchronized FFSClient getInstanceForRemoteDC(String hosts, String keyspaceName,
			IBlockSize blockSize, int retrySubmitDelayInSeconds, String username, String password) {
		// Remote-DC overloads default to a pool of 10 active connections.
		return getInstanceForRemoteDC(hosts, keyspaceName, 10, blockSize, retrySubmitDelayInSeconds, username,
				password);
	}

	public static synchronized FFSClient getInstanceForRemoteDC(String hosts, String keyspaceName,
			IBlockSize blockSize, int retrySubmitDelayInSeconds) {
		return getInstanceForRemoteDC(hosts, keyspaceName, 10, blockSize, retrySubmitDelayInSeconds, "", "");
	}

	/**
	 * for multi-dc
	 * 
	 * @param maxActive
	 * @param blockSize
	 * @return
	 */
	static synchronized FFSClient getInstanceForRemoteDC(String hosts, String keyspaceName, int maxActive,
			IBlockSize blockSize, int retrySubmitDelayInSeconds, String username, String password) {
		// The first call for a key fixes every setting. Later calls with another block size, retry
		// delay or credentials get the cached client unchanged, and a key also used by the
		// single-DC getInstance returns whichever kind was built first.
		String instanceKey = getInstanceKey(hosts, keyspaceName);
		FFSClient ret = instances.get(instanceKey);
		if (ret == null) {
			ret = new FFSClient(hosts, keyspaceName, maxActive, blockSize, retrySubmitDelayInSeconds, username,
					password);
			ret.initPartitionTable();
			// The client is cached only after its constructor returns, so a constructor that
			// throws leaves nothing in the cache.
			instances.put(instanceKey, ret);
		}
		return ret;
	}

	/**
	 * for single-dc
	 * 
	 * @param maxActive
	 * @param blockSize
	 * @return
	 */
	static synchronized FFSClient getInstance(String hosts, String keyspaceName, int maxActive, IBlockSize blockSize,
			String username, String password) {
		String instanceKey = getInstanceKey(hosts, keyspaceName);
		FFSClient ret = instances.get(instanceKey);
		if (ret == null) {
			ret = new FFSClient(hosts, keyspaceName, maxActive, blockSize, username, password);
			ret.initPartitionTable();
			instances.put(instanceKey, ret);
		}
		return ret;
	}

	private static String getInstanceKey(String hosts, String keyspaceName) {
		// For example, hosts "h1:9160,h2:9160" and keyspace "KS" give "h1:9160,h2:9160~KS".
		return hosts + "~" + keyspaceName;
	}

	/**
	 * Both constructors overwrite this with the chosen block size; BlockSize_1M, for example, sets
	 * it to 1048576.
	 */
	private int chunkMaxSize = 2097152;

	/**
	 * Exceptions here are logged and rethrown unchecked, so no half-built client is returned or
	 * cached.
	 */
	private FFSClient(String hosts, String keyspaceName, int maxActive, IBlockSize blockSize, String username,
			String password) {
		// Called before the try block, so an exception from getBlockSize propagates without being
		// logged or wrapped.
		chunkMaxSize = blockSize.getBlockSize();
		try {
			CassandraHostConfigurator config = null;
			config = new CassandraHostConfigurator(hosts);
			config.setMaxActive(maxActive);
			// Downed hosts are retried every 5 seconds here, against 1 second for remote-DC
			// clients.
			config.setRetryDownedHostsDelayInSeconds(5);

			// The policy shares this client's partition table; it is passed to the common module,
			// not to the host configurator.
			final FFSLoadBalancingPolicy policy = new FFSLoadBalancingPolicy(partitionTable);
			Map<String, String> credentials = new HashMap<String, String>();
			credentials.put("username", username);
			credentials.put("password", password);

			final Cluster cluster = new ThriftCluster(defaultClusterName, config, credentials);

			// No failover policy is given, so Hector's default failover applies;
			// ZeroConsistencyLevelPolicy supplies the consistency level for keyspace operations.
			Keyspace keyspace = HFactory.createKeyspace(keyspaceName, cluster, new ZeroConsistencyLevelPolicy());

			commonModule = new FFSClientCommonModule(keyspace, chunkMaxSize, cluster, partitionTable, policy, hosts);

			deleteModule = new FFSClientDeleteModule(commonModule);

			// The read module must exist before the put module, which takes it as an argument.
			readModule = new FFSClientReadModule(commonModule, charSetName);

			putModule = new FFSClientPutModule(commonModule, readModule);

			// One hook is registered per constructed client, and it closes that cluster's
			// connections at JVM exit even if shutdown() was never called.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					cluster.getConnectionManager().shutdown();
				}
			});
		} catch (Exception e) {
			logger.error("init FFSClient error:", e);
			// Rethrown unchecked so that getInstance does not cache or return a half-built client.
			throw new RuntimeException("init FFSClient error:", e);
		}
	}

	private FFSClient(String hosts, String keyspaceName, int maxActive, IBlockSize blockSize,
			int retrySubmitDelayInSeconds, String username, String password) {
		chunkMaxSize = blockSize.getBlockSize();
		try {
			CassandraHostConfigurator config = null;
			config = new CassandraHostConfigurator(hosts);
			config.setMaxActive(maxActive);
			config.setRetryDownedHostsDelayInSeconds(1);

			final FFSLoadBalancingPolicy policy = new FFSLoadBalancingPolicy(partitionTable);
			Map<String, String> credentials = new HashMap<String, String>();
			credentials.put("username", username);
			credentials.put("password", password);

			final Cluster cluster = new ThriftCluster(defaultClusterName, config, credentials);

			// Hector's FailoverPolicy gets 3 retries, and the delay in seconds is turned into
			// milliseconds; for example, 120 becomes 120000.
			Keyspace keyspace = HFactory.createKeyspace(keyspaceName, cluster, new ZeroConsistencyLevelPolicy(),
					new FailoverPolicy(3, retrySubmitDelayInSeconds * 1000));

			commonModule = new FFSClientCommonModule(keyspace, chunkMaxSize, cluster, partitionTable, policy, hosts);

			deleteModule = new FFSClientDeleteModule(commonModule);

			// Unlike the single-DC constructor, no charset is passed to the read module.
			readModule = new FFSClientReadModule(commonModule);

			putModule = new FFSClientPutModule(commonModule, readModule);

			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					cluster.getConnectionManager().shutdown();
				}
			});
		} catch (Exception e) {
			logger.error("init FFSClient error:", e);
			throw new RuntimeException("init FFSClient error:", e);
		}

	}

	public void delete(String cfName, String key) throws FFSException {
		// Public delete uses INVAILABLE_RECORD_TIMESTAMP as its clock; the package-private
		// overload takes one from the caller.
		deleteModule.delete(cfName, key, INVAILABLE_RECORD_TIMESTAMP);
	}

	void delete(String cfName, String key, long clock) throws FFSException {
		deleteModule.delete(cfName, key, clock);
	}

	public void putBlob(String tableName, String key, byte[] value, Map<String, String> meta) throws FFSException {
		// Metadata is checked before any write, so a protected key rejects the whole put.
		checkMetas(meta);
		putModule.putBlob(tableName, key, value, meta, INVAILABLE_RECORD_TIMESTAMP);
	}

	public int putBlob(String tableName, String key, InputStream value, Map<String, String> meta) throws IOException,
			FFSException {
		checkMetas(meta);
		return putModule.putBlob(tableName, key, value, meta, INVAILABLE_RECORD_TIMESTAMP);
	}

	void putBlob(String tableName, String key, byte[] value, Map<String, String> meta, long clock) throws FFSException {
		checkMetas(meta);
		putModule.putBlob(tableName, key, value, meta, clock);
	}

	int putBlob(String tableName, String key, InputStream value, Map<String, String> meta, long clock)
			throws IOException, FFSException {
		checkMetas(meta);
		return putModule.putBlob(tableName, key, value, meta, clock);
	}

	/**
	 * A null or empty map passes. The first protected key found aborts with an unchecked exception
	 * that names it.
	 */
	private void checkMetas(Map<String, String> metas) {
		if (metas != null) {
			for (String meta_key : metas.keySet()) {
				if (FFSClientCommonModule.meta_names_protected.contains(meta_key)) {
					throw new RuntimeException(String.format("word:%s is prtected", meta_key));
				}
			}

		}
	}

	private void checkRecordVersion(long recordVersion) {
		// Accepts only values whose decimal text is exactly 19 characters long; for example,
		// 1367917606487144165 passes and 12345 throws.
		if ((recordVersion + "").length() != "0000000000000000000".length()) {
			throw new RuntimeException("illegal recordVersion:" + recordVersion);
		}
	}

	public int putBlob(String tableName, String key, DataPiece dataPiece, Map<String, String> meta) throws IOException,
			FFSException {
		checkMetas(meta);
		// In testUpload the piece's record version is read after this call and reused for the next
		// piece of the same record.
		return putModule.putBlob(tableName, key, dataPiece, meta, INVAILABLE_RECORD_TIMESTAMP);
	}

	public UploadingBrokenPoint getUploadingBrokenPoint(String tableName, String key, long recordVersion,
			String digitSignFromUser) throws FFSException, IOException {
		return putModule.getUploadingBrokenPoint(tableName, key, recordVersion, digitSignFromUser);
	}

	public UploadingBrokenPoint getUploadingBrokenPoint(String tableName, String key, long recordVersion)
			throws FFSException, IOException {
		// Uses the fixed sign string "defalutDigitSign" in place of a caller-supplied one.
		return putModule.getUploadingBrokenPoint(tableName, key, recordVersion, "defalutDigitSign");
	}

	public long getTimestamp(String cfName, String key) throws FFSException {
		try {
			// Reads one block with the fixed version string and chunk index "001", fetching only
			// the timestamp column. No output stream is given, so an IOException is not expected
			// and is rethrown unchecked.
			BlobBean blobBean = readModule.getOneBlock(cfName, key, "0000000000000000000", "001",
					new String[] { "timestamp" });
			return blobBean.getTimestamp();
		} catch (IOException e) {
			throw new RuntimeException("should not throw IOException in getTimestamp()", e);
		}
	}
	
	/**
	 * return record size in cassandra
	 * @param cfName
	 * @param key
	 * @return
	 * @throws FFSException
	 */
	public long getRecordSize(String cfName, String key) throws FFSException {
		String result = readModule.getRecordSize(cfName, key);
		// The read module returns the size as text; Long.valueOf throws NumberFormatException if
		// that text is not a number.
		return Long.valueOf(result).longValue();
	}

	public Map<String, String> getBlobMeta(String cfName, String key) throws FFSException {
		try {
			// Fetches only the meta column of the first chunk and returns the whole map, protected
			// attributes included.
			BlobBean blobBean = readModule.getOneBlock(cfName, key, "0000000000000000000", "001",
					new String[] { "meta" });
			return blobBean.getMeta();
		} catch (IOException e) {
			throw new RuntimeException("should not throw IOException in getBlobMeta()", e);
		}
	}
	
	public Map<String, String> getBlobMetaWithoutProtectedAttribute(String cfName, String key) throws FFSException {
		try {
			BlobBean blobBean = readModule.getOneBlock(cfName, key, "0000000000000000000", "001",
					new String[] { "meta" });
			// Same read as getBlobMeta, then protected keys are dropped through BlobBean's filter.
			return blobBean.getBlobMetaWithoutProtectedAttribute();
		} catch (IOException e) {
			throw new RuntimeException("should not throw IOException in getBlobMetaWithoutProtectedAttribute()", e);
		}
	}

	public BlobBean getBlobBean(String cfName, String key) throws FFSException {
		try {
			// A null stream makes the BlobBean keep chunks in memory, so getBlob works on the
			// result.
			return getBlobBean(cfName, key, null);
		} catch (IOException e) {
			throw new RuntimeException("should not throw IOException in getBlobBean without blobOS", e);
		}
	}

	public BlobBean getBlobBean(String cfName, String key, OutputStream blobOS) throws FFSException, IOException {
		// With a non-null stream the content is written to it, and getBlob on the returned bean
		// throws.
		return readModule.getBlobBean(cfName, key, blobOS);
				
	}

	public long getRecordVersion(String cfName, String key) throws FFSException {
		return readModule.getRecordVersion(cfName, key);
	}
	

	public BlobBean getBlobBean(String cfName, String key, long recordVersion, long startPosition, long endPosition,
			OutputStream blobOS) throws FFSException, IOException {
		// The version is checked before any read; the start and end positions are passed to the
		// read module unchanged.
		checkRecordVersion(recordVersion);
		return readModule.getBlobBean(cfName, key, recordVersion, startPosition, endPosition,
				 blobOS);
	}

	BlobBean getOneBlock(String cfName, String key, String chunkIndex, String version) throws FFSException, IOException {
		// The read module takes the version before the chunk index, the same order getTimestamp
		// uses, which is the reverse of this method's parameters.
		return readModule.getOneBlock(cfName, key, version, chunkIndex, new String[] {
				"meta", "version", "blob" });
	}

	public InputStreamFromFFS getBlobAsInputStreamFromFFS(String cfName, String key) {
		// Reading is left to InputStreamFromFFS, which is given this client, the table and the
		// key.
		return new InputStreamFromFFS(cfName, key, this);
	}

	public String[] topRecordKeys(long num, String cfName) throws FFSException {
		return readModule.topRecord(num, cfName);
	}

	/**
	 * Used as the clock by every public put and delete.
	 */
	public static final long INVAILABLE_RECORD_TIMESTAMP = 1;
	
	
	/**
	 * Static, so every client shares one pool: 48 core threads, up to 96 in all, extra threads
	 * ending after 10 idle seconds, and 100 queue slots. When threads and queue are all full,
	 * CallerRunsPolicy runs the handler on the submitting thread, which slows the caller instead
	 * of rejecting the task.
	 */
	private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(48, 96, 10, TimeUnit.SECONDS,
			new ArrayBlockingQueue<Runnable>(100), new ThreadPoolExecutor.CallerRunsPolicy());

	public boolean forceReplicate(String table, String key) throws FFSException {
		return commonModule.forceReplicateData(table, key);
	}

	/**
	 * Submits every key before waiting on any of them, then collects results in input order. Only
	 * keys whose handler reports success are returned; a timed-out key is logged and left out, and
	 * empty input gives an empty list. The last handler argument is false here and true in
	 * cutRecordToOtherTable.
	 */
	public List<String> copyRecordToOtherTable(String fromTableName, List<String> keys, String toTableName)
			throws FFSException {
		List<String> result = new ArrayList<String>();

		List<FFSClientExecuteHandler> executeHandlers = new ArrayList<FFSClientExecuteHandler>();
		for (String key : keys) {
			FFSClientExecuteHandler handler = new FFSClientExecuteHandler(commonModule, fromTableName, key, "",
					toTableName, false);
			executor.execute(handler);
			executeHandlers.add(handler);
		}

		for (FFSClientExecuteHandler handler : executeHandlers) {
			try {
				// Waits for this handler; a TimeoutException moves on to the next key and does not
				// abort the batch.
				handler.get();
				boolean isSuccOperation = handler.isOperateSucc();
				if (isSuccOperation) {
					result.add(handler.getKey());
				}
			} catch (TimeoutException e) {
				logger.warn("batchCopyRecordToOtherTable timeout by key:" + handler.getKey(), e);
			}
		}
		return result;
	}

	/**
	 * Works like copyRecordToOtherTable but passes true to each handler, and logs timeouts at
	 * error level.
	 */
	public List<String> cutRecordToOtherTable(String fromTableName, List<String> keys, String toTableName)
			throws FFSException {
		logger.info("start  cutRecordToOtherTable: fromTableName:" + fromTableName + ";toTableName:" + toTableName
				+ keys);
		List<String> result = new ArrayList<String>();

		List<FFSClientExecuteHandler> executeHandlers = new ArrayList<FFSClientExecuteHandler>();
		for (String key : keys) {
			FFSClientExecuteHandler handler = new FFSClientExecuteHandler(commonModule, fromTableName, key, "",
					toTableName, true);
			executor.execute(handler);
			executeHandlers.add(handler);
		}

		for (FFSClientExecuteHandler handler : executeHandlers) {
			try {
				handler.get();
				boolean isSuccOperation = handler.isOperateSucc();
				if (isSuccOperation) {
					result.add(handler.getKey());
				}

			} catch (TimeoutException e) {
				logger.error("batchCutRecordToOtherTable timeout by key:" + handler.getKey(), e);
			}
		}
		logger.info("end  cutRecordToOtherTable: fromTableName:" + fromTableName + ";toTableName:" + toTableName
				+ keys);
		return result;
	}

	public boolean isExist(String cfName, String key) throws FFSException {
		try {
			// The cheapest probe available: a timestamp-only read of the first chunk.
			getTimestamp(cfName, key);
			return true;
		} catch (FFSException e) {
			// Only the not-exist error code means false; any other failure is rethrown to the
			// caller.
			if (commonModule.resolveException(e, ErrorCodeConstants.READ_NOTEXIST_ERROR)) {
				return false;
			} else {
				throw e;
			}
		}
	}

	int getDCNameConnected() throws FFSException {
		return commonModule.getDCNameConnected();
	}

	/**
	 * 用枚举方法定义可用的块大小
	 * 
	 *
	 */
	public static interface IBlockSize {
		/**
		 * Callers may supply any block size in bytes by implementing this interface instead of
		 * using the BlockSize constants.
		 */
		public int getBlockSize();
	}

	public static enum BlockSize implements IBlockSize {

		BlockSize_1M {
			public int getBlockSize() {
				// 1048576 bytes is 1024 × 1024; the other constants are 2, 4 and 5 times that.
				return 1048576;
			}
		},
		BlockSize_2M {
			public int getBlockSize() {
				return 2097152;
			}
		},
		BlockSize_4M {
			public int getBlockSize() {
				return 4194304;
			}
		},
		BlockSize_5M {
			public int getBlockSize() {
				return 5242880;
			}
		}
	}

	public static void main(String[] args) throws FFSException, IOException, InterruptedException {

		FFSClient client = FFSClient.getInstanceForRemoteDC(System.getProperty("ffs.hosts", "127.0.0.1:9160"), "CROV",
				BlockSize.BlockSize_1M, 120, "", "");
		String tableName = "CROV_IMAGES";
		String key = "700";
		

		for (int i = 0; i < 1; i++) {
			String[] topKeys = client.topRecordKeys(1, tableName);
			System.out.println(Arrays.toString(topKeys));
		}
		// System.exit runs the registered shutdown hooks, which close the cluster connection
		// managers.
		System.exit(0);
	}

	private static void testSimpleUpload(FFSClient client, String tableName, String key) throws FFSException,
			IOException {
		Map<String, String> meta = new HashMap<String, String>();
		meta.put("name", "testuser");

		// A 1024000-byte array of zeros.
		byte[] value = new byte[1024000];
		client.putBlob(tableName, key, value, meta);
	}

	private static void testSimpleUploadByStream(FFSClient client, String tableName, String key) throws FFSException,
			IOException {
		File file = new File("E:\\ffs\\apache-cassandra-1.0.7-src.tar");
		FileInputStream fileIS = new FileInputStream(file);
		Map<String, String> meta = new HashMap<String, String>();
		meta.put("name", "testuser");
		client.putBlob(tableName, key, fileIS, meta);
		fileIS.close();
	}

	private static void testUpload(FFSClient client, String tableName, String key) throws FFSException, IOException {
		File file = new File("E:\\ffs\\apache-cassandra-1.0.7-src.tar");
		FileInputStream fileIS = new FileInputStream(file);
		Map<String, String> meta = new HashMap<String, String>();
		meta.put("name", "testuser");

		long recordVersion = 0;

		// The file is sent in pieces of up to 1048676 bytes; a read shorter than that is trimmed
		// and marks the last piece.
		int pieceMaxLength = 1048676;
		long startPosition = 0;
		long endPosition = 0;
		int pieceLength;
		do {
			byte[] piece = new byte[pieceMaxLength];
			pieceLength = fileIS.read(piece);
			if (pieceLength < piece.length) {
				piece = ArrayUtils.subarray(piece, 0, pieceLength);
			}
			ByteArrayInputStream bs = new ByteArrayInputStream(piece);
			// The end position is inclusive, so a full first piece spans 0 to 1048675.
			endPosition = startPosition + pieceLength - 1;
			DataPiece dataPiece = null;
			// The first piece has no record version yet; later pieces pass the version from the
			// first put so they join the same record.
			if (recordVersion == 0) {
				dataPiece = new DataPiece(file.length(), bs, startPosition, endPosition);
			} else {
				dataPiece = new DataPiece(recordVersion, file.length(), bs, startPosition, endPosition);
			}
			client.putBlob(tableName, key, dataPiece, meta);
			recordVersion = dataPiece.getRecordVersion();
			// The next start comes from the stored break point rather than from adding
			// pieceLength, so the upload resumes from what the server actually holds.
			startPosition = client.getUploadingBrokenPoint(tableName, key, recordVersion).getBrokenSize();
			bs.close();
		} while (pieceLength >= pieceMaxLength);

		System.out.println(recordVersion);
		fileIS.close();

		System.out.println(client.isExist(tableName, key));
		System.out.println(client.getTimestamp(tableName, key));
		System.out.println(client.getBlobMeta(tableName, key).get("name"));
		System.out.println("meta_version_name" + client.getBlobMeta(tableName, key).get("ffs_v"));
		System.out.println("record_version" + client.getRecordVersion(tableName, key));
		System.out.println("meta_digitsign_name" + client.getBlobMeta(tableName, key).get("ffs_sign"));
		System.out.println("meta_size_name" + client.getBlobMeta(tableName, key).get("ffs_s"));
		System.out.println("meta_sumsize_name" + client.getBlobMeta(tableName, key).get("ffs_sum"));
	}

	private static void testNormalDownload(FFSClient client, String tableName, String key) throws FFSException,
			IOException {
		BlobBean blobBean = client.getBlobBean(tableName, key);
		System.out.println("blob in memory siz:" + blobBean.getBlob().length);

		FileOutputStream fileOS_without_brokenpoint = new FileOutputStream(new File(
				"E:\\ffs\\apache-cassandra-1.0.7-src-downloaded.tar"));
		client.getBlobBean(tableName, key, fileOS_without_brokenpoint);
		fileOS_without_brokenpoint.close();
	}

	private static void testDownloadWithBrokenPoint(FFSClient client, String tableName, String key)
			throws FFSException, IOException {
		FileOutputStream fileOS_with_brokenpoint = new FileOutputStream(new File(
				"E:\\ffs\\apache-cassandra-1.0.7-src-downloaded.tar"), true);
		long sizeDownloaded = 0;
		BlobBean bean = null;
		do {
			long version = client.getRecordVersion(tableName, key);
			// Each pass asks for the range starting at sizeDownloaded and advances by the bytes
			// actually received, not by 200000. The loop ends only once the last-chunk flag is
			// seen and the total equals the ffs_sum metadata value.
			bean = client.getBlobBean(tableName, key, version, sizeDownloaded, sizeDownloaded + 200000,
					fileOS_with_brokenpoint);
			sizeDownloaded += bean.getSumSizeOfCurrentContent();
		} while (bean.attendLastBlock() == false
				|| Integer.parseInt(bean.getMeta().get("ffs_sum")) != sizeDownloaded);
		fileOS_with_brokenpoint.close();
	}

	private static void testDownloadWithBrokenPointAtOneTime(FFSClient client, String tableName, String key)
			throws FFSException, IOException {
		FileOutputStream fileOS_with_brokenpoint = new FileOutputStream(new File(
				"E:\\ffs\\apache-cassandra-1.0.7-src-downloaded.tar"), true);

		// Requests the whole record in one call, from offset 0 to Long.MAX_VALUE, with a fixed
		// 19-digit version that passes checkRecordVersion.
		client.getBlobBean(tableName, key, 1367917606487144165l, 0l, Long.MAX_VALUE, fileOS_with_brokenpoint);

		fileOS_with_brokenpoint.close();
	}

}
