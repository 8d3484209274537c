package org.apache.cassandra.extend.monitor.mbean;

import java.beans.ConstructorProperties;

/**
 * A node's address and name, as listed through AllInfoMXBean.
 */
public class BasicInfoDTO {
	private final String ip;
	private final String nodeName;

	@ConstructorProperties({ "ip", "nodeName" })
	public BasicInfoDTO(String ip, String nodeName) {
		this.ip = ip;
		this.nodeName = nodeName;
	}

	public String getIp() {
		return ip;
	}

	public String getNodeName() {
		return nodeName;
	}
}
