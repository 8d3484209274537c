/*
 * Maps each datacenter name to its partition groups by partition id, each group holding an ordered
 * list of nodes that carry a status. Lookups scan these maps to find a node's DC, a node by IP, or
 * a node to write to for a partition. For writes, a writable node is preferred, then any node that
 * is not invalid. flushPartitionTables brings a new table in while keeping the status of nodes
 * already known. Status writes and that merge share one static lock.
 */
package org.apache.cassandra.extend.midlayer.common;

import me.prettyprint.hector.api.exceptions.HectorException;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PartitionTable implements Serializable {

	private static final long serialVersionUID = 5848291843185325018L;

	/**
	 * Outer key is the DC name, inner key is the partition id.
	 */
	private ConcurrentHashMap<String, ConcurrentHashMap<String, PartitionGroup>> partitionTables = new ConcurrentHashMap<String, ConcurrentHashMap<String, PartitionGroup>>();

	public void setPartitonTable(String dc, ConcurrentHashMap<String, PartitionGroup> pt) {
		partitionTables.put(dc, pt);
	}

	ConcurrentHashMap<String, ConcurrentHashMap<String, PartitionGroup>> getPartitionTables() {
		return partitionTables;
	}

	public void clearPartitionTable() {
		partitionTables.clear();
	}

	public boolean isEmpty() {
		return partitionTables == null || partitionTables.size() == 0;
	}

	/**
	 * Static, so it is one lock for every PartitionTable and Node in the JVM.
	 */
	private static final Object synChangeNodeStatus = new Object();

	/**
	 * Takes over the new table; when a table already exists, each node's status is
	 * carried over from the old table, under the same lock used by setNodeStatus.
	 */
	public void flushPartitionTables(PartitionTable newPartitionTable) {
		// putAll replaces the whole group map of each DC present in the new table. DCs found only
		// in the old table stay.
		if (partitionTables.isEmpty()) {
			partitionTables.putAll(newPartitionTable.getPartitionTables());
		} else {
			// Old nodes are gathered before putAll, so their statuses are read from the old Node
			// objects.
			Set<Node> oldNodes = getAllPartitionTableHost();
			Set<Node> newNodes = newPartitionTable.getAllPartitionTableHost();
			synchronized (synChangeNodeStatus) {
				partitionTables.putAll(newPartitionTable.getPartitionTables());
				// Node equality compares addresses only, so a new node takes the status of the old
				// node at the same address; new nodes with no match keep the default readable.
				for (Node newNode : newNodes) {
					for (Node oldNode : oldNodes) {
						if (newNode.equals(oldNode)) {
							newNode.setNodeStatus(oldNode.getNodeStatus());
						}
					}
				}
			}
		}

	}

	public Set<Node> getAllPartitionTableHost() {
		Set<Node> result = new HashSet<Node>();
		for (ConcurrentHashMap<String, PartitionGroup> dcPerPartitionTables : partitionTables.values()) {
			for (PartitionGroup group : dcPerPartitionTables.values()) {
				result.addAll(group.getNodesInGroup());
			}
		}
		return result;
	}

	/**
	 * The DC must be in the table; get returns null for an unknown one and the loop then fails.
	 */
	public Set<Node> getAllPartitionTableHost(String dc) {
		Set<Node> result = new HashSet<Node>();
		for (PartitionGroup group : partitionTables.get(dc).values())
			result.addAll(group.getNodesInGroup());
		return result;
	}

	private List<Node> getNodesInPartitionGroup(String dc, String partitionId) {
		// Both the DC and the partition id must exist, or the chained get fails.
		return partitionTables.get(dc).get(partitionId).getNodesInGroup();
	}

	/**
	 * Matches the IP string against each node's textual host address and returns the first DC in
	 * map iteration order. Throws if no node matches.
	 */
	public String belongWhichDC(String ip) {
		for (String dc : partitionTables.keySet()) {
			for (PartitionGroup group : partitionTables.get(dc).values()) {
				for (Node node : group.getNodesInGroup()) {
					if (node.getAddress().getHostAddress().equals(ip)) {
						return dc;
					}
				}
			}
		}
		throw new RuntimeException("not contain this node:" + ip);
	}

	/**
	 * Picks the first writable node in list order, then the first node that is not invalid. With
	 * statuses [readable, writable] it returns the second; with [invalid, readable] the second;
	 * with all invalid it throws.
	 */
	public Node getWritableNode(String dc, String partitionId) {
		List<Node> partitionNodes = getNodesInPartitionGroup(dc, partitionId);
		for (Node node : partitionNodes) {
			if (Status.writable.equals(node.getNodeStatus())) {
				return node;
			}
		}

		if (getValidNode(dc, partitionId).size() > 0)
			return getValidNode(dc, partitionId).get(0);
		else {
			throw new HectorException("999::getWritableNode error caused by all the node is invalid for group. Retry burden pushed out to client.");
		}
	}

	public List<Node> getValidNode(String dc, String partitionId) {
		List<Node> partitionNodes = new ArrayList<Node>();
		for (Node node : getNodesInPartitionGroup(dc, partitionId)) {
			if (!Status.invalid.equals(node.getNodeStatus())) {
				partitionNodes.add(node);
			}
		}
		return partitionNodes;
	}

	/**
	 * Same scan as belongWhichDC, but returns null instead of throwing when no node matches.
	 */
	public Node getNodeWithHosts(String hosts) {
		for (String dc : partitionTables.keySet()) {
			for (PartitionGroup group : partitionTables.get(dc).values()) {
				for (Node node : group.getNodesInGroup()) {
					if (node.getAddress().getHostAddress().equals(hosts)) {
						return node;
					}
				}
			}
		}

		return null;
	}

	public enum Status {
		invalid, writable, readable;
	}

	public static class PartitionGroup implements Serializable {

		private static final long serialVersionUID = -2478475744837879057L;

		private List<Node> nodesInGroup = new ArrayList<Node>();

		public List<Node> getNodesInGroup() {
			return nodesInGroup;
		}

		public void addNode(Node node) {
			nodesInGroup.add(node);
		}

	}

	public static class Node implements Serializable {

		private static final long serialVersionUID = -8049820995878255612L;

		private InetAddress address;
		/**
		 * New nodes start as readable, which getWritableNode accepts only as a fallback.
		 */
		private Status nodeStatus = Status.readable;

		/**
		 * Status is ignored; hashCode also uses only the address, so Nodes work as HashSet members
		 * by address.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj == null || obj instanceof Node == false) {
				return false;
			}

			Node node = (Node) obj;
			return node.getAddress().equals(this.getAddress());
		}
		@Override
		public int hashCode() {
			return address.hashCode();
		}
		
		public Node(InetAddress address) {
			this.address = address;
		}

		public String getHostAddress() {
			return address.getHostAddress();
		}

		public InetAddress getAddress() {
			return address;
		}

		public void setAddress(InetAddress address) {
			this.address = address;
		}

		public Status getNodeStatus() {
			return nodeStatus;
		}

		public void setNodeStatus(Status nodeStatus) {
			// Writes take the shared static lock so they do not interleave with the status copy in
			// flushPartitionTables; getNodeStatus reads without the lock.
			synchronized (synChangeNodeStatus) {
				this.nodeStatus = nodeStatus;
			}
		}

	}
}
