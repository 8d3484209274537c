package org.apache.cassandra.extend.monitor.mbean;

import java.beans.ConstructorProperties;

/**
 * A node's version, as shown through AllInfoMXBean.
 */
public class VersionDTO {
	private final String version;

	@ConstructorProperties({ "version" })
	public VersionDTO(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}
}
