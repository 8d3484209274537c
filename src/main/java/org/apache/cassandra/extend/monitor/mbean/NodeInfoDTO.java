/*
 * Carries one node's monitoring snapshot as a plain JavaBean: storage capacity and usage, request
 * counts and latencies, migration progress, disk IO and cache statistics, load weights, and the
 * paging and concurrency settings for replication and rebalance fetching. Values get in through
 * the all-arguments constructor, whose @ConstructorProperties lets the JMX MXBean mapping rebuild
 * an instance from a CompositeData, or through the no-argument constructor followed by setters.
 * Nothing is computed here: percentages, latencies and capacities are stored exactly as the
 * producer supplies them, and each getter returns its field unchanged. The class has no
 * synchronization, so filling an instance on one thread and reading it on another needs
 * coordination outside it.
 */
package org.apache.cassandra.extend.monitor.mbean;

import java.beans.ConstructorProperties;

public class NodeInfoDTO {

	/** 节点存储空间最大值  */
	private String maxCapaction;
	/** 节点空闲存储空间  */
	private String freeCapaction;
	
	/**  节点主从状态 */
	private String nodeMasterOrReplicaFlag;
	/**  已使用存储空间的百分比  */
	private String storedArea;
	/**  待变更的存储空间的百分比  */
	private String changeStoreArea;

	/**  节点读Request流量  */
	private long readRequests;
	/**  节点写Request流量  */
	private long writeRequests;
	/**  节点读Request时延  */
	private String readRequestLatency;
	/**  节点写Request时延  */
	private String writeRequestLatency;
	/**  迁移进度  */
	private String migrationSchedule;
	/**  IDC间迁移进度  */
	private String migrationIDCSchedule;
	/**  节点网卡流量  */
	private String networkTraffic;

	/**  随机读IO流量总数  */
	private long numRandomReads;
	/**  随机写IO流量总数  */
	private long numRandomWrites;
	/**  顺序写IO流量总数  */
	private long numSeqWrites;
	/**  顺序读IO流量总数  */
	private long numSeqReads;
	/**  顺序读流量总数：bytes  */
	private long numSeqReadBytes;
	/**  顺序写流量总数：bytes  */
	private long numSeqWriteBytes;
	/**  随机读流量数：bytes 总数   */
	private long numRandomReadBytes;
	/**  随机写流量数：bytes 总数   */
	private long numRandomWriteBytes;
	/**  缓存失效数   */
	private long numCacheMiss;
	/**  写请求总数   */
	private long numWritesTotal;
	/**  随机写请求占比:百分比   */
	private double percentRandomWrites;
	/**  写请求流量中随机写流量占比:百分比   */
	private double percentageRandomWriteBytes;
	/**  读请求总数   */
	private long numReadsTotal;
	/**  随机读请求占比:百分比   */
	private double percentageRandomReads;
	/**  读请求流量中随机读流量占比:百分比   */
	private double percentageRandomReadBytes;
	
	/**  读缓存命中率:百分比   */
	private double percentageCacheHits;
	/**  读缓存失效率:百分比   */
	private double percentageCacheMisses;
	/**  待设置的节点负载权重  */
	private int tobeLoadWeight;
	/**  节点负载权重  */
	private int loadWeight;
	/**  replication副本同步抓取 分页请求 请求一次时，现在的集合大小  */
	private int replicationCollectionSizeOfOnePath;
	/**  replication副本同步抓取 分页请求 请求一次时，返回数据的最大值  */
	private int replicationMaxRowNum;
	/**  rebalance副本数据迁移抓取 分页请求 请求一次时，现在的集合大小  */
	private int rebalanceCollectionSizeOfOnePath;
	/**  rebalance副本数据迁移抓取 分页请求 请求一次时，返回数据的最大值  */
	private int rebalanceMaxRowNum;

	/**  清理线程True：stopped false:not stopped  */
	private boolean cleanerIsStopped;

	/**  replication的发送端 允许同时启动接收的最大值  */
	private int replicationConcurrentFetchingTaskNum;
	/**  rebalance的发送端 允许同时启动接收的最大值  */
	private int rebalanceConcurrentFetchingTaskNum;
	/**  存储进程名称  */
	private String keystoreName;

	/**
	 * Leaves every long, int and double at 0, cleanerIsStopped at false and every String at null;
	 * a caller using this constructor must set each field it needs through the setters.
	 */
	public NodeInfoDTO() {}
	
	/**
	 * Each name in this list pairs by position with the constructor parameter in the same place
	 * and by name with a getter, and the MXBean mapping uses that pairing to pass each item's
	 * value to the right parameter. Reordering the parameters without reordering these names sends
	 * values into the wrong fields with no error whenever the types agree, for example swapping
	 * numSeqReads and numSeqWrites, which are both long. The order here does not need to follow
	 * the field declarations.
	 */
	@ConstructorProperties({
		"nodeMasterOrReplicaFlag", "storedArea", "changeStoreArea", "readRequests", 
		"writeRequests", "readRequestLatency", "writeRequestLatency", "migrationSchedule", 
		"migrationIDCSchedule", "networkTraffic","numRandomReads", 
		"numRandomWrites", "numSeqWrites", "numSeqReads", 
		"numSeqReadBytes", "numSeqWriteBytes", "numRandomReadBytes", 
		"numRandomWriteBytes", "numCacheMiss", "numWritesTotal", 
		"percentRandomWrites", "percentageRandomWriteBytes", "numReadsTotal", 
		"percentageRandomReads", "percentageRandomReadBytes", "percentageCacheHits", 
		"percentageCacheMisses", "loadWeight", "replicationCollectionSizeOfOnePath", 
		"replicationMaxRowNum", "rebalanceCollectionSizeOfOnePath", "rebalanceMaxRowNum", 
		"cleanerIsStopped", "replicationConcurrentFetchingTaskNum", "rebalanceConcurrentFetchingTaskNum",
		"keystoreName", "maxCapaction", "freeCapaction","tobeLoadWeight"
	})
	public NodeInfoDTO(String nodeMasterOrReplicaFlag,
			String storedArea,String changeStoreArea, long readRequests, long writeRequests,
			String readRequestLatency, String writeRequestLatency,
			String migrationSchedule, String migrationIDCSchedule,
			String networkTraffic, long numRandomReads,
			long numRandomWrites, long numSeqWrites, long numSeqReads,
			long numSeqReadBytes, long numSeqWriteBytes,
			long numRandomReadBytes, long numRandomWriteBytes,
			long numCacheMiss, long numWritesTotal,
			double percentRandomWrites, double percentageRandomWriteBytes,
			long numReadsTotal, double percentageRandomReads,
			double percentageRandomReadBytes, double percentageCacheHits,
			double percentageCacheMisses, int loadWeight,
			int replicationCollectionSizeOfOnePath, int replicationMaxRowNum,
			int rebalanceCollectionSizeOfOnePath, int rebalanceMaxRowNum,
			boolean cleanerIsStopped,int replicationConcurrentFetchingTaskNum, int rebalanceConcurrentFetchingTaskNum,
			String keystoreName,String maxCapaction, String freeCapaction,int tobeLoadWeight) {

		// Assigns each argument to the field of the same name with no validation: null Strings,
		// negative counts and percentages outside 0 to 100 are all kept as given. The order of
		// these assignments differs from both the parameter list and the field list and has no
		// effect on the result.
		this.maxCapaction = maxCapaction;
		
		this.nodeMasterOrReplicaFlag = nodeMasterOrReplicaFlag;
		this.storedArea = storedArea;
		this.changeStoreArea = changeStoreArea;
		this.readRequests = readRequests;
		this.writeRequests = writeRequests;
		this.readRequestLatency = readRequestLatency;
		this.writeRequestLatency = writeRequestLatency;
		this.migrationSchedule = migrationSchedule;
		this.migrationIDCSchedule = migrationIDCSchedule;
		this.networkTraffic = networkTraffic;
		this.numRandomReads = numRandomReads;
		this.numRandomWrites = numRandomWrites;
		this.numSeqWrites = numSeqWrites;
		this.numSeqReads = numSeqReads;
		this.numSeqReadBytes = numSeqReadBytes;
		this.numSeqWriteBytes = numSeqWriteBytes;
		this.numRandomReadBytes = numRandomReadBytes;
		this.numRandomWriteBytes = numRandomWriteBytes;
		this.numCacheMiss = numCacheMiss;
		this.numWritesTotal = numWritesTotal;
		this.percentRandomWrites = percentRandomWrites;
		this.percentageRandomWriteBytes = percentageRandomWriteBytes;
		this.numReadsTotal = numReadsTotal;
		this.percentageRandomReads = percentageRandomReads;
		this.percentageRandomReadBytes = percentageRandomReadBytes;
		this.percentageCacheHits = percentageCacheHits;
		this.percentageCacheMisses = percentageCacheMisses;
		this.loadWeight = loadWeight;
		// tobeLoadWeight and loadWeight are separate fields; neither is derived from the other
		// here.
		this.tobeLoadWeight = tobeLoadWeight;
		this.replicationCollectionSizeOfOnePath =replicationCollectionSizeOfOnePath;
		this.replicationMaxRowNum = replicationMaxRowNum;
		this.rebalanceCollectionSizeOfOnePath = rebalanceCollectionSizeOfOnePath;
		this.rebalanceMaxRowNum = rebalanceMaxRowNum;
		this.cleanerIsStopped = cleanerIsStopped;
		// The two task limits are assigned in the reverse of their parameter order, but each still
		// goes to the field of its own name.
		this.rebalanceConcurrentFetchingTaskNum = rebalanceConcurrentFetchingTaskNum;
		this.replicationConcurrentFetchingTaskNum = replicationConcurrentFetchingTaskNum;
		this.keystoreName = keystoreName;
		this.freeCapaction = freeCapaction;
		this.tobeLoadWeight = tobeLoadWeight;

	}


	/**
	 * Setting the pending weight leaves loadWeight untouched; the two agree or differ only as
	 * callers set them.
	 */
	public int getTobeLoadWeight() {
		return tobeLoadWeight;
	}

	public void setTobeLoadWeight(int tobeLoadWeight) {
		this.tobeLoadWeight = tobeLoadWeight;
	}

	/**
	 * Both capacity values are Strings, so no unit or arithmetic is applied, and freeCapaction is
	 * never checked against maxCapaction.
	 */
	public String getMaxCapaction() {
		return maxCapaction;
	}

	public void setMaxCapaction(String maxCapaction) {
		this.maxCapaction = maxCapaction;
	}

	public String getFreeCapaction() {
		return freeCapaction;
	}

	public void setFreeCapaction(String freeCapaction) {
		this.freeCapaction = freeCapaction;
	}

	public String getKeystoreName() {
		return keystoreName;
	}

	public void setKeystoreName(String keystoreName) {
		this.keystoreName = keystoreName;
	}

	public int getReplicationConcurrentFetchingTaskNum() {
		return replicationConcurrentFetchingTaskNum;
	}

	public void setReplicationConcurrentFetchingTaskNum(
			int replicationConcurrentFetchingTaskNum) {
		this.replicationConcurrentFetchingTaskNum = replicationConcurrentFetchingTaskNum;
	}

	public int getRebalanceConcurrentFetchingTaskNum() {
		return rebalanceConcurrentFetchingTaskNum;
	}

	public void setRebalanceConcurrentFetchingTaskNum(
			int rebalanceConcurrentFetchingTaskNum) {
		this.rebalanceConcurrentFetchingTaskNum = rebalanceConcurrentFetchingTaskNum;
	}

	public boolean isCleanerIsStopped() {
		return cleanerIsStopped;
	}

	public void setCleanerIsStopped(boolean cleanerIsStopped) {
		this.cleanerIsStopped = cleanerIsStopped;
	}

	/**
	 * These four paging values and the two concurrency limits above carry the same names and types
	 * as the properties of SystemPropertiesDTO, but nothing in this class converts between the
	 * two.
	 */
	public int getReplicationCollectionSizeOfOnePath() {
		return replicationCollectionSizeOfOnePath;
	}
	public void setReplicationCollectionSizeOfOnePath(
			int replicationCollectionSizeOfOnePath) {
		this.replicationCollectionSizeOfOnePath = replicationCollectionSizeOfOnePath;
	}
	public int getReplicationMaxRowNum() {
		return replicationMaxRowNum;
	}
	public void setReplicationMaxRowNum(int replicationMaxRowNum) {
		this.replicationMaxRowNum = replicationMaxRowNum;
	}
	public int getRebalanceCollectionSizeOfOnePath() {
		return rebalanceCollectionSizeOfOnePath;
	}
	public void setRebalanceCollectionSizeOfOnePath(
			int rebalanceCollectionSizeOfOnePath) {
		this.rebalanceCollectionSizeOfOnePath = rebalanceCollectionSizeOfOnePath;
	}
	public int getRebalanceMaxRowNum() {
		return rebalanceMaxRowNum;
	}
	public void setRebalanceMaxRowNum(int rebalanceMaxRowNum) {
		this.rebalanceMaxRowNum = rebalanceMaxRowNum;
	}
	/**
	 * Returns the current weight as stored; no range is enforced, so zero or negative weights pass
	 * through.
	 */
	public int getLoadWeight() {
		return loadWeight;
	}
	public void setLoadWeight(int loadWeight) {
		this.loadWeight = loadWeight;
	}
	/**
	 * Stored as a free String; no set of allowed values is checked.
	 */
	public String getNodeMasterOrReplicaFlag() {
		return nodeMasterOrReplicaFlag;
	}
	public void setNodeMasterOrReplicaFlag(String nodeMasterOrReplicaFlag) {
		this.nodeMasterOrReplicaFlag = nodeMasterOrReplicaFlag;
	}

	/**
	 * Counts are kept as the producer gives them; none is summed here, so numReadsTotal is not
	 * computed from numRandomReads plus numSeqReads and the two may disagree.
	 */
	public long getNumRandomReads() {
		return numRandomReads;
	}
	public void setNumRandomReads(long numRandomReads) {
		this.numRandomReads = numRandomReads;
	}
	public long getNumRandomWrites() {
		return numRandomWrites;
	}
	public void setNumRandomWrites(long numRandomWrites) {
		this.numRandomWrites = numRandomWrites;
	}
	public long getNumSeqWrites() {
		return numSeqWrites;
	}
	public void setNumSeqWrites(long numSeqWrites) {
		this.numSeqWrites = numSeqWrites;
	}
	public long getNumSeqReads() {
		return numSeqReads;
	}
	public void setNumSeqReads(long numSeqReads) {
		this.numSeqReads = numSeqReads;
	}
	public long getNumSeqReadBytes() {
		return numSeqReadBytes;
	}
	public void setNumSeqReadBytes(long numSeqReadBytes) {
		this.numSeqReadBytes = numSeqReadBytes;
	}
	public long getNumSeqWriteBytes() {
		return numSeqWriteBytes;
	}
	public void setNumSeqWriteBytes(long numSeqWriteBytes) {
		this.numSeqWriteBytes = numSeqWriteBytes;
	}
	public long getNumRandomReadBytes() {
		return numRandomReadBytes;
	}
	public void setNumRandomReadBytes(long numRandomReadBytes) {
		this.numRandomReadBytes = numRandomReadBytes;
	}
	public long getNumRandomWriteBytes() {
		return numRandomWriteBytes;
	}
	public void setNumRandomWriteBytes(long numRandomWriteBytes) {
		this.numRandomWriteBytes = numRandomWriteBytes;
	}
	/**
	 * The miss count is independent of percentageCacheMisses; changing one does not update the
	 * other.
	 */
	public long getNumCacheMiss() {
		return numCacheMiss;
	}
	public void setNumCacheMiss(long numCacheMiss) {
		this.numCacheMiss = numCacheMiss;
	}
	public long getNumWritesTotal() {
		return numWritesTotal;
	}
	public void setNumWritesTotal(long numWritesTotal) {
		this.numWritesTotal = numWritesTotal;
	}
	/**
	 * Returned exactly as set, not derived from numRandomWrites and numWritesTotal: with 25 random
	 * writes out of 100 the field still holds whatever value the producer passed.
	 */
	public double getPercentRandomWrites() {
		return percentRandomWrites;
	}
	public void setPercentRandomWrites(double percentRandomWrites) {
		this.percentRandomWrites = percentRandomWrites;
	}
	public double getPercentageRandomWriteBytes() {
		return percentageRandomWriteBytes;
	}
	public void setPercentageRandomWriteBytes(double percentageRandomWriteBytes) {
		this.percentageRandomWriteBytes = percentageRandomWriteBytes;
	}
	public long getNumReadsTotal() {
		return numReadsTotal;
	}
	public void setNumReadsTotal(long numReadsTotal) {
		this.numReadsTotal = numReadsTotal;
	}
	public double getPercentageRandomReads() {
		return percentageRandomReads;
	}
	public void setPercentageRandomReads(double percentageRandomReads) {
		this.percentageRandomReads = percentageRandomReads;
	}
	public double getPercentageRandomReadBytes() {
		return percentageRandomReadBytes;
	}
	public void setPercentageRandomReadBytes(double percentageRandomReadBytes) {
		this.percentageRandomReadBytes = percentageRandomReadBytes;
	}
	/**
	 * Hits and misses are independent fields: if a producer sets 90.0 and 20.0, both come back
	 * unchanged even though they sum past 100.
	 */
	public double getPercentageCacheHits() {
		return percentageCacheHits;
	}
	public void setPercentageCacheHits(double percentageCacheHits) {
		this.percentageCacheHits = percentageCacheHits;
	}
	public double getPercentageCacheMisses() {
		return percentageCacheMisses;
	}
	public void setPercentageCacheMisses(double percentageCacheMisses) {
		this.percentageCacheMisses = percentageCacheMisses;
	}
	/**
	 * Both usage percentages are Strings, so nothing here parses them or checks their range.
	 */
	public String getStoredArea() {
		return storedArea;
	}
	public void setStoredArea(String storedArea) {
		this.storedArea = storedArea;
	}
	public String getChangeStoreArea() {
		return changeStoreArea;
	}
	public void setChangeStoreArea(String changeStoreArea) {
		this.changeStoreArea = changeStoreArea;
	}
	/**
	 * Request counts are long while the matching latencies below are Strings, so callers must not
	 * expect numeric latency values from this class.
	 */
	public long getReadRequests() {
		return readRequests;
	}
	public void setReadRequests(long readRequests) {
		this.readRequests = readRequests;
	}
	public long getWriteRequests() {
		return writeRequests;
	}
	public void setWriteRequests(long writeRequests) {
		this.writeRequests = writeRequests;
	}
	public String getReadRequestLatency() {
		return readRequestLatency;
	}
	public void setReadRequestLatency(String readRequestLatency) {
		this.readRequestLatency = readRequestLatency;
	}
	public String getWriteRequestLatency() {
		return writeRequestLatency;
	}
	public void setWriteRequestLatency(String writeRequestLatency) {
		this.writeRequestLatency = writeRequestLatency;
	}
	/**
	 * Migration progress is stored as text and returned as given; no parsing or ordering of
	 * progress values happens here.
	 */
	public String getMigrationSchedule() {
		return migrationSchedule;
	}
	public void setMigrationSchedule(String migrationSchedule) {
		this.migrationSchedule = migrationSchedule;
	}
	public String getMigrationIDCSchedule() {
		return migrationIDCSchedule;
	}
	public void setMigrationIDCSchedule(String migrationIDCSchedule) {
		this.migrationIDCSchedule = migrationIDCSchedule;
	}
	/**
	 * Returned unchanged; the format of the traffic text depends only on the producer that set it.
	 */
	public String getNetworkTraffic() {
		return networkTraffic;
	}
	public void setNetworkTraffic(String networkTraffic) {
		this.networkTraffic = networkTraffic;
	}


}
