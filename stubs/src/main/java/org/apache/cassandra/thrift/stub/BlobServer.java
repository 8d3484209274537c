/*
 * Stand-in for the blob store server behind 007_extend's client: one node keeping records in
 * memory, served over Thrift (framed transport, binary protocol) on 127.0.0.1.
 */
package org.apache.cassandra.thrift.stub;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.cassandra.extend.midlayer.common.ClientContants;
import org.apache.cassandra.extend.midlayer.common.KeyEntity;
import org.apache.cassandra.thrift.AuthenticationRequest;
import org.apache.cassandra.thrift.Cassandra;
import org.apache.cassandra.thrift.CfDef;
import org.apache.cassandra.thrift.Column;
import org.apache.cassandra.thrift.ColumnOrSuperColumn;
import org.apache.cassandra.thrift.ColumnParent;
import org.apache.cassandra.thrift.ColumnPath;
import org.apache.cassandra.thrift.Compression;
import org.apache.cassandra.thrift.ConsistencyLevel;
import org.apache.cassandra.thrift.CounterColumn;
import org.apache.cassandra.thrift.CqlResult;
import org.apache.cassandra.thrift.IndexClause;
import org.apache.cassandra.thrift.InvalidRequestException;
import org.apache.cassandra.thrift.KeyRange;
import org.apache.cassandra.thrift.KeySlice;
import org.apache.cassandra.thrift.KsDef;
import org.apache.cassandra.thrift.Mutation;
import org.apache.cassandra.thrift.NotFoundException;
import org.apache.cassandra.thrift.SlicePredicate;
import org.apache.cassandra.thrift.SuperColumn;
import org.apache.cassandra.thrift.TokenRange;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TServerSocket;

/**
 * A record is a set of chunk rows "key~index version flag" per version; writing the chunk flagged
 * 'b' makes its version the current one, and the all-zero version reads the current one. Rows of
 * index 000 act on the whole record: a deletion removes it, a COPY_RECORD or CUT_RECORD column
 * copies or moves it to "keyspace~table" (an empty keyspace is the connection's). Reading a record
 * or chunk that is not there answers "106::". Tables need no definition; keyspace and table
 * definitions are kept for the schema calls only.
 */
public class BlobServer implements Cassandra.Iface {

	private static final String ZERO_VERSION = "0000000000000000000";

	/** One chunk row of a record version. */
	private static class Chunk {
		byte[] meta;
		byte[] blob;
		boolean last;
		long timestamp;
	}

	/** The versions of a record, each a map of chunk index to chunk, and the current version. */
	private static class Record {
		final Map<String, Map<String, Chunk>> versions = new HashMap<String, Map<String, Chunk>>();
		String current;
	}

	/** Records by "keyspace/table", each table in the order its records were last made current. */
	private final Map<String, LinkedHashMap<String, Record>> tables = new HashMap<String, LinkedHashMap<String, Record>>();

	private final Map<String, KsDef> keyspaces = new LinkedHashMap<String, KsDef>();

	private final ThreadLocal<String> keyspace = new ThreadLocal<String>();

	private final int dcNumber;

	private final TServerSocket serverSocket;

	private final TThreadPoolServer server;

	/**
	 * Listens on 127.0.0.1:port (0 takes a free port); dcNumber is the data center number the
	 * server reports.
	 */
	public BlobServer(int port, int dcNumber) throws IOException {
		this.dcNumber = dcNumber;
		this.serverSocket = new TServerSocket(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
		TThreadPoolServer.Args args = new TThreadPoolServer.Args(serverSocket);
		args.processor(new Cassandra.Processor(this));
		args.transportFactory(new TFramedTransport.Factory());
		args.protocolFactory(new TBinaryProtocol.Factory());
		args.stopTimeoutVal = 1;
		this.server = new TThreadPoolServer(args);
	}

	public int getPort() {
		return serverSocket.getServerSocket().getLocalPort();
	}

	/** Serves on a background thread. */
	public BlobServer start() {
		Thread thread = new Thread(server::serve, "blob-server");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public void stop() {
		server.stop();
	}

	/** Arguments: port, and optionally the data center number (default 1). */
	public static void main(String[] args) throws IOException {
		BlobServer blobServer = new BlobServer(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 1);
		System.out.println("blob server listening on 127.0.0.1:" + blobServer.getPort());
		blobServer.server.serve();
	}

	private static InvalidRequestException notExist(String what) {
		return new InvalidRequestException("106::" + what + " does not exist");
	}

	private static InvalidRequestException unsupported() {
		return new InvalidRequestException("not supported by this server");
	}

	private static String string(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	private static Column column(String name, byte[] value, long timestamp) {
		return new Column(ByteBuffer.wrap(name.getBytes(StandardCharsets.UTF_8))).setValue(value).setTimestamp(timestamp);
	}

	/**
	 * A table is made on first use, so reads and writes on a column family that was never defined
	 * succeed here. A Cassandra Thrift server rejects an undefined column family with
	 * InvalidRequestException.
	 */
	private LinkedHashMap<String, Record> table(String keyspaceName, String cf) {
		String name = (keyspaceName == null || keyspaceName.isEmpty() ? keyspace.get() : keyspaceName) + "/" + cf;
		LinkedHashMap<String, Record> table = tables.get(name);
		if (table == null) {
			table = new LinkedHashMap<String, Record>();
			tables.put(name, table);
		}
		return table;
	}

	private static KeyEntity keyEntity(ByteBuffer key) throws InvalidRequestException {
		try {
			return new KeyEntity(StandardCharsets.UTF_8.decode(key.duplicate()).toString());
		} catch (RuntimeException e) {
			throw new InvalidRequestException(e.getMessage());
		}
	}

	/** The current record of a key, or a 106 error. */
	private static Record current(Map<String, Record> table, String key) throws InvalidRequestException {
		Record record = table.get(key);
		if (record == null || record.current == null) {
			throw notExist("record " + key);
		}
		return record;
	}

	/**
	 * Any credentials are accepted and no AuthenticationException is ever raised; a Cassandra
	 * Thrift server with a password authenticator rejects unknown users or wrong passwords.
	 */
	public void login(AuthenticationRequest authRequest) {
	}

	/**
	 * The name is stored for the calling thread without checking that the keyspace exists, while a
	 * Cassandra Thrift server answers an unknown keyspace with InvalidRequestException.
	 * TThreadPoolServer serves each connection on one thread, so the name holds for that
	 * connection.
	 */
	public void set_keyspace(String keyspaceName) {
		keyspace.set(keyspaceName);
	}

	/**
	 * The consistency level is ignored. A missing record or chunk fails with a "106::"
	 * InvalidRequestException, where a Cassandra Thrift server answers a missing row with an empty
	 * list.
	 */
	public synchronized List<ColumnOrSuperColumn> get_slice(ByteBuffer key, ColumnParent columnParent,
			SlicePredicate predicate, ConsistencyLevel level) throws InvalidRequestException {
		KeyEntity keyEntity = keyEntity(key);
		List<String> names = new ArrayList<String>();
		for (ByteBuffer name : predicate.getColumn_names()) {
			names.add(StandardCharsets.UTF_8.decode(name.duplicate()).toString());
		}
		List<ColumnOrSuperColumn> result = new ArrayList<ColumnOrSuperColumn>();
		if (ClientContants.SYSTEM_TABLE_NAME_USED_BY_CLIENT.equals(columnParent.getColumn_family())) {
			for (String name : names) {
				String value = null;
				if (ClientContants.SYSTEM_COLUMN_DC_NAME_STR.equals(name)) {
					value = String.valueOf(dcNumber);
				} else if (name.startsWith(ClientContants.SYSTEM_FORCE_REPLICATE_STR + "~")) {
					// A single node has no other data center to copy to: an existing record is done.
					String cf = name.substring(ClientContants.SYSTEM_FORCE_REPLICATE_STR.length() + 1);
					current(table(null, cf), keyEntity.getBussinessKey());
					value = "true";
				}
				if (value != null) {
					result.add(new ColumnOrSuperColumn().setColumn(
							column(name, value.getBytes(StandardCharsets.UTF_8), System.currentTimeMillis())));
				}
			}
			return result;
		}
		LinkedHashMap<String, Record> table = table(null, columnParent.getColumn_family());
		List<Column> columns = new ArrayList<Column>();
		if (names.contains(ClientContants.VALUE_TOP_RECORD_STR)) {
			// The other column name is the number of keys wanted, newest first.
			long num = 0;
			for (String name : names) {
				if (!ClientContants.VALUE_TOP_RECORD_STR.equals(name)) {
					num = Long.parseLong(name);
				}
			}
			List<String> keys = new ArrayList<String>();
			for (Map.Entry<String, Record> entry : table.entrySet()) {
				if (entry.getValue().current != null) {
					keys.add(0, entry.getKey());
				}
			}
			String top = String.join("~", keys.subList(0, (int) Math.min(num, keys.size())));
			columns.add(column(ClientContants.VALUE_TOP_RECORD_STR, top.getBytes(StandardCharsets.UTF_8), System.currentTimeMillis()));
		} else {
			String bussinessKey = keyEntity.getBussinessKey();
			Record record = table.get(bussinessKey);
			String version = ZERO_VERSION.equals(keyEntity.getVersion()) ? current(table, bussinessKey).current : keyEntity.getVersion();
			Map<String, Chunk> chunks = record == null ? null : record.versions.get(version);
			Chunk chunk = chunks == null ? null : chunks.get(keyEntity.getIndexOfSplitingObject().toString());
			if (chunk == null) {
				throw notExist("chunk " + keyEntity.getIndexOfSplitingObject() + " of record " + bussinessKey + " version " + version);
			}
			for (String name : names) {
				byte[] value = null;
				if (ClientContants.VALUE_META_STR.equals(name)) {
					value = chunk.meta;
				} else if (ClientContants.VALUE_BLOB_STR.equals(name)) {
					value = chunk.blob;
				} else if (ClientContants.VALUE_VERSION_STR.equals(name)) {
					value = version.getBytes(StandardCharsets.UTF_8);
				} else if (ClientContants.VALUE_TIMESTAMP_STR.equals(name)) {
					value = ByteBuffer.allocate(8).putLong(chunk.timestamp).array();
				} else if (ClientContants.VALUE_RECORD_LENGTH_STR.equals(name)) {
					long length = 0;
					for (Chunk each : chunks.values()) {
						length += each.blob.length;
					}
					value = String.valueOf(length).getBytes(StandardCharsets.UTF_8);
				}
				if (value != null) {
					columns.add(column(name, value, chunk.timestamp));
				}
			}
			columns.add(column(ClientContants.VALUE_IS_LAST_CHUNK_STR,
					new byte[] { (byte) (chunk.last ? ClientContants.LAST_CHUNK_OF_SPLITED_OBJECT
							: ClientContants.NOT_LAST_CHUNK_OF_SPLITED_OBJECT) }, chunk.timestamp));
		}
		SuperColumn values = new SuperColumn(ByteBuffer.wrap(ClientContants.VALUE_SUPER_STR.getBytes(StandardCharsets.UTF_8)), columns);
		result.add(new ColumnOrSuperColumn().setSuper_column(values));
		return result;
	}

	/**
	 * The consistency level is ignored, and only super column insertions and whole-record
	 * deletions are taken. Any other mutation fails with InvalidRequestException, where a
	 * Cassandra Thrift server applies plain columns, counters and slice deletions.
	 */
	public synchronized void batch_mutate(Map<ByteBuffer, Map<String, List<Mutation>>> mutationMap,
			ConsistencyLevel level) throws InvalidRequestException {
		for (Map.Entry<ByteBuffer, Map<String, List<Mutation>>> row : mutationMap.entrySet()) {
			KeyEntity keyEntity = keyEntity(row.getKey());
			String bussinessKey = keyEntity.getBussinessKey();
			boolean wholeRecord = keyEntity.getIndexOfSplitingObject().chunkIndexOfSplitingObjectIsDefault();
			for (Map.Entry<String, List<Mutation>> cf : row.getValue().entrySet()) {
				LinkedHashMap<String, Record> table = table(null, cf.getKey());
				for (Mutation mutation : cf.getValue()) {
					if (mutation.isSetDeletion() && wholeRecord) {
						table.remove(bussinessKey);
						continue;
					}
					if (!mutation.isSetColumn_or_supercolumn() || !mutation.getColumn_or_supercolumn().isSetSuper_column()) {
						throw unsupported();
					}
					Map<String, Column> columns = new HashMap<String, Column>();
					for (Column column : mutation.getColumn_or_supercolumn().getSuper_column().getColumns()) {
						columns.put(string(column.getName()), column);
					}
					if (wholeRecord) {
						copyOrCut(table, bussinessKey, columns);
					} else {
						putChunk(table, keyEntity, columns);
					}
				}
			}
		}
	}

	private void copyOrCut(LinkedHashMap<String, Record> table, String bussinessKey, Map<String, Column> columns)
			throws InvalidRequestException {
		Column copy = columns.get(ClientContants.VALUE_COPY_RECORD_STR);
		Column cut = columns.get(ClientContants.VALUE_CUT_RECORD_STR);
		if (copy == null && cut == null) {
			throw unsupported();
		}
		Record source = current(table, bussinessKey);
		String[] target = string((cut != null ? cut : copy).getValue()).split("~", 2);
		Record record = new Record();
		record.current = source.current;
		record.versions.put(source.current, new HashMap<String, Chunk>(source.versions.get(source.current)));
		LinkedHashMap<String, Record> targetTable = table(target[0], target[1]);
		targetTable.remove(bussinessKey);
		targetTable.put(bussinessKey, record);
		if (cut != null) {
			table.remove(bussinessKey);
		}
	}

	private void putChunk(LinkedHashMap<String, Record> table, KeyEntity keyEntity, Map<String, Column> columns) {
		String bussinessKey = keyEntity.getBussinessKey();
		Record record = table.get(bussinessKey);
		if (record == null) {
			record = new Record();
			table.put(bussinessKey, record);
		}
		Map<String, Chunk> chunks = record.versions.get(keyEntity.getVersion());
		if (chunks == null) {
			chunks = new HashMap<String, Chunk>();
			record.versions.put(keyEntity.getVersion(), chunks);
		}
		Chunk chunk = new Chunk();
		chunk.meta = columns.get(ClientContants.VALUE_META_STR).getValue();
		chunk.blob = columns.get(ClientContants.VALUE_BLOB_STR).getValue();
		chunk.last = ClientContants.LAST_CHUNK_OF_SPLITED_OBJECT == keyEntity.getLastChunkKey().charAt(0);
		Column clientTime = columns.get(ClientContants.VALUE_PUTWITHCLIENTTIME_STR);
		chunk.timestamp = clientTime != null ? clientTime.getTimestamp() : System.currentTimeMillis();
		chunks.put(keyEntity.getIndexOfSplitingObject().toString(), chunk);
		if (chunk.last) {
			// The finished version replaces the one read so far, and the record becomes the newest.
			if (record.current != null && !record.current.equals(keyEntity.getVersion())) {
				record.versions.remove(record.current);
			}
			record.current = keyEntity.getVersion();
			table.remove(bussinessKey);
			table.put(bussinessKey, record);
		}
	}

	private static CfDef withComment(CfDef cfDef) {
		return cfDef.isSetComment() ? cfDef : cfDef.setComment("");
	}

	/**
	 * Only the keyspaces added through system_add_keyspace are listed; a Cassandra Thrift server
	 * also lists its system keyspaces.
	 */
	public synchronized List<KsDef> describe_keyspaces() {
		return new ArrayList<KsDef>(keyspaces.values());
	}

	public synchronized KsDef describe_keyspace(String name) throws NotFoundException {
		KsDef ksDef = keyspaces.get(name);
		if (ksDef == null) {
			throw new NotFoundException();
		}
		return ksDef;
	}

	/**
	 * The returned id is a fresh random UUID on each call rather than a schema version the cluster
	 * agrees on, and the definition is kept as given apart from an empty comment filled in.
	 */
	public synchronized String system_add_keyspace(KsDef ksDef) throws InvalidRequestException {
		if (keyspaces.containsKey(ksDef.getName())) {
			throw new InvalidRequestException("keyspace " + ksDef.getName() + " already exists");
		}
		for (CfDef cfDef : ksDef.getCf_defs()) {
			withComment(cfDef);
		}
		keyspaces.put(ksDef.getName(), ksDef);
		return UUID.randomUUID().toString();
	}

	public synchronized String system_add_column_family(CfDef cfDef) throws InvalidRequestException {
		KsDef ksDef = keyspaces.get(cfDef.getKeyspace());
		if (ksDef == null) {
			throw new InvalidRequestException("keyspace " + cfDef.getKeyspace() + " does not exist");
		}
		for (CfDef each : ksDef.getCf_defs()) {
			if (each.getName().equals(cfDef.getName())) {
				throw new InvalidRequestException("table " + cfDef.getName() + " already exists");
			}
		}
		ksDef.addToCf_defs(withComment(cfDef));
		return UUID.randomUUID().toString();
	}

	public synchronized String system_update_column_family(CfDef cfDef) throws InvalidRequestException {
		KsDef ksDef = keyspaces.get(cfDef.getKeyspace());
		List<CfDef> cfDefs = ksDef == null ? new ArrayList<CfDef>() : ksDef.getCf_defs();
		for (int i = 0; i < cfDefs.size(); i++) {
			if (cfDefs.get(i).getName().equals(cfDef.getName())) {
				cfDefs.set(i, withComment(cfDef));
				return UUID.randomUUID().toString();
			}
		}
		throw new InvalidRequestException("table " + cfDef.getKeyspace() + "." + cfDef.getName() + " does not exist");
	}

	/**
	 * From here to the end every call fails, with InvalidRequestException or TException. A
	 * Cassandra Thrift server serves single reads, counts, multigets, range and index scans,
	 * single inserts and removals, counters, truncation, cluster, ring, partitioner and snitch
	 * descriptions, drops, keyspace updates and CQL.
	 */
	public ColumnOrSuperColumn get(ByteBuffer key, ColumnPath columnPath, ConsistencyLevel level) throws InvalidRequestException {
		throw unsupported();
	}

	public int get_count(ByteBuffer key, ColumnParent columnParent, SlicePredicate predicate, ConsistencyLevel level)
			throws InvalidRequestException {
		throw unsupported();
	}

	public Map<ByteBuffer, List<ColumnOrSuperColumn>> multiget_slice(List<ByteBuffer> keys, ColumnParent columnParent,
			SlicePredicate predicate, ConsistencyLevel level) throws InvalidRequestException {
		throw unsupported();
	}

	public Map<ByteBuffer, Integer> multiget_count(List<ByteBuffer> keys, ColumnParent columnParent,
			SlicePredicate predicate, ConsistencyLevel level) throws InvalidRequestException {
		throw unsupported();
	}

	public List<KeySlice> get_range_slices(ColumnParent columnParent, SlicePredicate predicate, KeyRange range,
			ConsistencyLevel level) throws InvalidRequestException {
		throw unsupported();
	}

	public List<KeySlice> get_indexed_slices(ColumnParent columnParent, IndexClause indexClause,
			SlicePredicate predicate, ConsistencyLevel level) throws InvalidRequestException {
		throw unsupported();
	}

	public void insert(ByteBuffer key, ColumnParent columnParent, Column column, ConsistencyLevel level)
			throws InvalidRequestException {
		throw unsupported();
	}

	public void add(ByteBuffer key, ColumnParent columnParent, CounterColumn column, ConsistencyLevel level)
			throws InvalidRequestException {
		throw unsupported();
	}

	public void remove(ByteBuffer key, ColumnPath columnPath, long timestamp, ConsistencyLevel level)
			throws InvalidRequestException {
		throw unsupported();
	}

	public void remove_counter(ByteBuffer key, ColumnPath path, ConsistencyLevel level) throws InvalidRequestException {
		throw unsupported();
	}

	public void truncate(String cfname) throws InvalidRequestException {
		throw unsupported();
	}

	public Map<String, List<String>> describe_schema_versions() throws InvalidRequestException {
		throw unsupported();
	}

	public String describe_cluster_name() throws TException {
		throw new TException("not supported by this server");
	}

	public String describe_version() throws TException {
		throw new TException("not supported by this server");
	}

	public List<TokenRange> describe_ring(String keyspace) throws InvalidRequestException {
		throw unsupported();
	}

	public String describe_partitioner() throws TException {
		throw new TException("not supported by this server");
	}

	public String describe_snitch() throws TException {
		throw new TException("not supported by this server");
	}

	public List<String> describe_splits(String cfName, String startToken, String endToken, int keysPerSplit)
			throws InvalidRequestException {
		throw unsupported();
	}

	public String system_drop_column_family(String columnFamily) throws InvalidRequestException {
		throw unsupported();
	}

	public String system_drop_keyspace(String keyspace) throws InvalidRequestException {
		throw unsupported();
	}

	public String system_update_keyspace(KsDef ksDef) throws InvalidRequestException {
		throw unsupported();
	}

	public CqlResult execute_cql_query(ByteBuffer query, Compression compression) throws InvalidRequestException {
		throw unsupported();
	}
}
