/*
 * Decodes an int token by decimal digit position into a DC name, a group name, an in-group flag
 * and a load weight, rejecting tokens with fewer than 8 digits or a flag other than 0 or 1; the
 * node name joins group and flag.
 */
package org.apache.cassandra.extend.midlayer.common;

public class NodeInfo {

	public static final String NODE_FLAG_IN_GROUP_1 = "1";

	public static final String NODE_FLAG_IN_GROUP_0 = "0";

	private String dcName;

	private int initToken;

	/**
	 * Must be "0" or "1"; the constructor throws for any other digit.
	 */
	private String nodeFlagInGroup;

	private String groupName;

	/**
	 * The default of 10 is always replaced by the constructor.
	 */
	private int loadWeight = 10;

	public NodeInfo(int initToken) {
		// The DC is the 8th digit from the right, so in a 9- or 10-digit token the higher digits
		// are ignored.
		if (initToken / 10000000 < 1) {// initToken must have at least 8 digits
			throw new RuntimeException(String.format("initToken:%d is illegal!", initToken));
		}
		this.initToken = initToken;
		// Example 10031010: DC 10031010/10^7%10 = 1, group 1003%1000 = 3, flag 10031%10 = 1,
		// weight 010 = 10.
		dcName = initToken / 10000000 % 10 + "";
		groupName = initToken / 10000 % 1000 + "";
		nodeFlagInGroup = initToken / 1000 % 10 + "";
		loadWeight = initToken % 1000;

		if (!NODE_FLAG_IN_GROUP_1.equals(nodeFlagInGroup) && !NODE_FLAG_IN_GROUP_0.equals(nodeFlagInGroup)) {
			throw new RuntimeException(String.format("nodeFlagInGroup:%s is illegal!", nodeFlagInGroup));
		}

		// initToken digits: dc name 1, group name 3, flag in group 1, load weight 3
		// so a datacenter has at most 999 groups and the weight is at most 999
	}

	public int getInitToken() {
		return initToken;
	}

	public String getNodeFlagInGroup() {
		return nodeFlagInGroup;
	}

	/**
	 * For example "3_1" for token 10031010, or "300_0" for 43000110.
	 */
	public String getNodeName() {
		return groupName+"_"+getNodeFlagInGroup();
	}

	public String getGroupName() {
		return groupName;
	}

	public int getLoadWeight() {
		return loadWeight;
	}

	public String getDcName() {
		return dcName;
	}
	
	/**
	 * Prints the decoded fields of two sample tokens, DC 1 / group 3 / flag 1 / weight 10 and DC 4
	 * / group 300 / flag 0 / weight 110.
	 */
	public static void main(String[] args) {
		NodeInfo nodeInfo_3_1_10 = new NodeInfo(10031010);
		NodeInfo nodeInfo_300_0_110 = new NodeInfo(43000110);
		
		System.out.println(nodeInfo_3_1_10.getDcName());
		System.out.println(nodeInfo_3_1_10.getNodeName());
		System.out.println(nodeInfo_3_1_10.getLoadWeight());
		
		System.out.println(nodeInfo_300_0_110.getDcName());
		System.out.println(nodeInfo_300_0_110.getGroupName());
		System.out.println(nodeInfo_300_0_110.getNodeName());
		System.out.println(nodeInfo_300_0_110.getLoadWeight());
	}
}
