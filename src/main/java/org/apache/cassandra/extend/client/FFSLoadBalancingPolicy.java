/*
 * Hector load-balancing policy that sends each request to the connection pool of a node chosen
 * from a PartitionTable. Before a query, a caller registers a LoadBalanceRequestBean (key,
 * operation type, data centre) under its thread id, and removes it afterwards. getPool must
 * therefore run on that same thread: it reads the bean, derives a partition id from the key, and
 * picks a node. Reads take one of the partition's valid nodes, chosen by partition id modulo node
 * count; writes take the partition's writable node. The matching pool is returned; if none
 * matches, the node is marked invalid and a HectorException is thrown.
 */
package org.apache.cassandra.extend.client;

import me.prettyprint.cassandra.connection.ConcurrentHClientPool;
import me.prettyprint.cassandra.connection.HClientPool;
import me.prettyprint.cassandra.connection.LoadBalancingPolicy;
import me.prettyprint.cassandra.connection.factory.HClientFactory;
import me.prettyprint.cassandra.service.CassandraHost;
import me.prettyprint.hector.api.exceptions.HectorException;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cassandra.extend.midlayer.common.FFSCalculatePartitionIdUtils;
import org.apache.cassandra.extend.midlayer.common.KeyEntity;
import org.apache.cassandra.extend.midlayer.common.PartitionTable;
import org.apache.cassandra.extend.midlayer.common.PartitionTable.Node;
import org.apache.cassandra.extend.midlayer.common.PartitionTable.Status;

class FFSLoadBalancingPolicy implements LoadBalancingPolicy {

	private static final long serialVersionUID = 775724707278900044L;

	/**
	 * May be null or empty, in which case partition routing is skipped.
	 */
	private final PartitionTable partitionTable;

	protected enum OperationType {
		WRITE, READ
	}

	FFSLoadBalancingPolicy(PartitionTable partitionTable) {
		this.partitionTable = partitionTable;
	}

	public HClientPool getPool(Collection<HClientPool> pools, Set<CassandraHost> excludeHosts) {
		// With no partition table, every request goes to the first pool whose host is not excluded,
		// or to the first pool when all are.
		if (partitionTable == null || partitionTable.isEmpty()) {
			for (HClientPool pool : pools) {
				if (excludeHosts == null || !excludeHosts.contains(pool.getCassandraHost())) {
					return pool;
				}
			}
			return pools.iterator().next();
		}

		// 根据当前线程登记的请求（key、操作类型、dc）选择目标节点的连接池
		LoadBalanceRequestBean loadBalanceRequestBean = threadSafedOperateKey.get(String.valueOf(Thread
				.currentThread().getId()));

		// Partition used when the registered key is null.
		String partitionId = "1";// 普通分区

		if (loadBalanceRequestBean.getKey() != null) {
			partitionId = FFSCalculatePartitionIdUtils.calculatePartitionId(loadBalanceRequestBean.getKey());
		}
		Node node = null;
		// A read may go to any valid node of the partition in the request's data centre; any other
		// operation type goes to the single writable node.
		if (OperationType.READ.equals(loadBalanceRequestBean.getOperationType())) {
			node = loadBalanceStrategy(partitionId, partitionTable.getValidNode(loadBalanceRequestBean.getDc(),
					partitionId));
		} else {
			node = tryGetWritableNode(loadBalanceRequestBean.getDc(), partitionId);
		}
		
		// Pools are matched by comparing the pool host's address text with the node's host
		// address.
		for (HClientPool pool : pools) {
			if (pool.getCassandraHost().getHost().equals(node.getHostAddress())) {
				return pool;
			}
		}
		// 如果没找到
		node.setNodeStatus(Status.invalid);
		// Before failing, the chosen Node object is marked invalid; the message starts with the
		// "201::" code.
		throw new HectorException("201::" + String.format("node:%s is invalid current,please try again!", node.getAddress()));
	}

	/**
	 * Also sets the returned node's status to writable.
	 */
	private Node tryGetWritableNode(String dc, String partitionId) {
		Node result = partitionTable.getWritableNode(dc, partitionId);
		result.setNodeStatus(Status.writable);
		return result;
	}

	private Comparator<Node> comparatorByAddress = new Comparator<Node>() {

		@Override
		public int compare(Node o1, Node o2) {
			// Orders nodes by descending address hashCode, then by descending address text, so
			// every client sorts the same node list the same way.
			if (o1.getAddress().hashCode() < o2.getAddress().hashCode())
				return 1;
			else if (o1.getAddress().hashCode() > o2.getAddress().hashCode())
				return -1;
			else
				return o2.getHostAddress().compareTo(o1.getHostAddress());
		}
	};

	/**
	 * Sorts the given list in place, then indexes it by partition id mod node count; the id must
	 * be a decimal integer string. Example: id "17" with 3 nodes picks index 2.
	 */
	private Node loadBalanceStrategy(String partitionId, List<Node> nodes) {
		if (nodes == null || nodes.size() == 0) {
			throw new HectorException("201::" + String.format("ALL node is valid for this group,please try again later!"));
		}

		Collections.sort(nodes, comparatorByAddress);
		// 根据可用的服务器个数，对partitionId求余数，来决定入哪个服务器
		BigInteger md5Key = new BigInteger(partitionId);
		int index = md5Key.mod(new BigInteger(nodes.size() + "")).intValue();

		return nodes.get(index);
	}

	/**
	 * 每次都会产生一个新的ConcurrentHClientPool
	 */
	public HClientPool createConnection(HClientFactory clientFactory, CassandraHost host) {
		return new ConcurrentHClientPool(clientFactory, host);
	}

	/**
	 * Stored under the current thread id, replacing any earlier bean of that thread;
	 * removeThreadSafedOperateKey must be called on the same thread to clear it.
	 */
	void addThreadSafedOperateKey(LoadBalanceRequestBean loadBalanceRequestBean) {
		threadSafedOperateKey.put(String.valueOf(Thread.currentThread().getId()), loadBalanceRequestBean);
	}

	LoadBalanceRequestBean removeThreadSafedOperateKey() {
		return threadSafedOperateKey.remove(String.valueOf(Thread.currentThread().getId()));
	}

	/**
	 * Mutable holder of one request's routing inputs; a null key sends the request to partition
	 * "1".
	 */
	protected static class LoadBalanceRequestBean {
		private KeyEntity key;
		private OperationType operationType;
		private String dc;

		protected LoadBalanceRequestBean(KeyEntity key, OperationType operationType, String dc) {
			this.key = key;
			this.operationType = operationType;
			this.dc = dc;
		}

		public String getDc() {
			return dc;
		}

		public void setDc(String dc) {
			this.dc = dc;
		}

		public KeyEntity getKey() {
			return key;
		}

		public void setKey(KeyEntity key) {
			this.key = key;
		}

		public OperationType getOperationType() {
			return operationType;
		}

		public void setOperationType(OperationType operationType) {
			this.operationType = operationType;
		}
	}

	// 以线程ID为键，保存各线程当前的负载均衡请求
	private static ConcurrentHashMap<String, LoadBalanceRequestBean> threadSafedOperateKey = new ConcurrentHashMap<String, LoadBalanceRequestBean>();

}
