/*
 * Holds the six paging and concurrency settings for replication and rebalance data fetching as a
 * mutable value object. Instances come only from the six-argument constructor, whose
 * @ConstructorProperties lets the JMX MXBean mapping rebuild one from a CompositeData; there is no
 * no-argument constructor. Setters change fields in place, and equals and hashCode both compare
 * all six fields, so two instances with the same settings act as the same value.
 */
package org.apache.cassandra.extend.monitor.mbean;

import java.beans.ConstructorProperties;
import java.util.Objects;

/**
 * 数据传送参数配置DTO
 * 
 *
 */
public class SystemPropertiesDTO {

	/**  replication同步processor 分页请求 请求一次时，现在的集合大小  */
	private int replicationCollectionSizeOfOnePath;
	/**  replication同步processor 分页请求 请求一次时，返回数据的最大值  */
	private int replicationMaxRowNum;
	/**  rebalance迁移processor 分页请求 请求一次时，现在的集合大小  */
	private int rebalanceCollectionSizeOfOnePath;
	/**  rebalance迁移processor 分页请求 请求一次时，返回数据的最大值  */
	private int rebalanceMaxRowNum;
	/**  replication的发送端 允许同时启动接收的最大值  */
	private int replicationConcurrentFetchingTaskNum;
	/**  rebalance的发送端 允许同时启动接收的最大值  */
	private int rebalanceConcurrentFetchingTaskNum;

    /**
     * 数据传送参数配置DTO
     * @param replicationCollectionSizeOfOnePath replication同步processor 分页请求 请求一次时，现在的集合大小
     * @param replicationMaxRowNum replication同步processor 分页请求 请求一次时，返回数据的最大值
     * @param rebalanceCollectionSizeOfOnePath rebalance迁移processor 分页请求 请求一次时，现在的集合大小
     * @param rebalanceMaxRowNum rebalance迁移processor 分页请求 请求一次时，返回数据的最大值
     * @param replicationConcurrentFetchingTaskNum replication的发送端 允许同时启动接收的最大值
     * @param rebalanceConcurrentFetchingTaskNum rebalance的发送端 允许同时启动接收的最大值
     */
    @ConstructorProperties({"replicationCollectionSizeOfOnePath",
            "replicationMaxRowNum", "rebalanceCollectionSizeOfOnePath",
            "rebalanceMaxRowNum", "replicationConcurrentFetchingTaskNum",
            "rebalanceConcurrentFetchingTaskNum"})
	public SystemPropertiesDTO(int replicationCollectionSizeOfOnePath,
			int replicationMaxRowNum, int rebalanceCollectionSizeOfOnePath,
			int rebalanceMaxRowNum, int replicationConcurrentFetchingTaskNum,
			int rebalanceConcurrentFetchingTaskNum) {
		// Stores each argument as given; zero or negative sizes and limits are accepted without
		// checks.
		this.replicationCollectionSizeOfOnePath = replicationCollectionSizeOfOnePath;
		this.replicationMaxRowNum = replicationMaxRowNum;
		this.rebalanceCollectionSizeOfOnePath = rebalanceCollectionSizeOfOnePath;
		this.rebalanceMaxRowNum = rebalanceMaxRowNum;
		this.replicationConcurrentFetchingTaskNum = replicationConcurrentFetchingTaskNum;
		this.rebalanceConcurrentFetchingTaskNum = rebalanceConcurrentFetchingTaskNum;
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
	/**
	 * The paging values here and the concurrency limits above carry the same names and types as
	 * the matching properties of NodeInfoDTO.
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
	 * Two instances are equal when all six int fields match; null and any object that is not a
	 * SystemPropertiesDTO give false. Because the check uses instanceof, a subclass instance can
	 * compare equal to a base instance. For example two objects built with (100, 1000, 100, 1000,
	 * 4, 4) are equal until setRebalanceMaxRowNum(2000) is called on one of them.
	 */
	@Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj instanceof SystemPropertiesDTO) {
            final SystemPropertiesDTO systemPropertiesDTO = (SystemPropertiesDTO) obj;
            
			return (systemPropertiesDTO.getRebalanceCollectionSizeOfOnePath() == this
					.getRebalanceCollectionSizeOfOnePath())
					&& (systemPropertiesDTO.getRebalanceConcurrentFetchingTaskNum() == this
							.getRebalanceConcurrentFetchingTaskNum())
					&& (systemPropertiesDTO.getRebalanceMaxRowNum() == this
							.getRebalanceMaxRowNum())
					&& (systemPropertiesDTO.getReplicationCollectionSizeOfOnePath() == this
							.getReplicationCollectionSizeOfOnePath())
					&& (systemPropertiesDTO.getReplicationConcurrentFetchingTaskNum() == this
							.getReplicationConcurrentFetchingTaskNum())
					&& (systemPropertiesDTO.getReplicationMaxRowNum() == this
							.getReplicationMaxRowNum());
        } else {
            return false;
        }
    }

	@Override
	public int hashCode() {
		// Hashes the same six fields that equals compares, so equal objects get equal hashes, and
		// any field added to equals must be added here too. Since the setters change these fields,
		// an instance changed after it is put in a HashMap or HashSet will no longer be found
		// under its new hash.
		return Objects.hash(rebalanceCollectionSizeOfOnePath, rebalanceConcurrentFetchingTaskNum, rebalanceMaxRowNum,
				replicationCollectionSizeOfOnePath, replicationConcurrentFetchingTaskNum, replicationMaxRowNum);
	}
	
	
}
