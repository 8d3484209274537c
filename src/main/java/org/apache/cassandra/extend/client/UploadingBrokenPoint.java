/*
 * Holds a block index string and a size for an interrupted upload; isInit is true exactly when
 * that size is zero.
 */
package org.apache.cassandra.extend.client;

public class UploadingBrokenPoint {
	private int brokenSize;
	private String brokenBlockIndex;

	UploadingBrokenPoint(String brokenBlockIndex, int brokenSize) {
		this.brokenBlockIndex = brokenBlockIndex;
		this.brokenSize = brokenSize;
	}

	public int getBrokenSize() {
		return brokenSize;
	}

	public String getBrokenBlockIndex() {
		return brokenBlockIndex;
	}

	public boolean isInit() {
		return 0 == brokenSize;
	}
}
