package org.apache.cassandra.extend.client;

import java.util.Map;

/**
 * A stored block of a record: its index and the metas read from it.
 */
class Block {
	private final String blockIndex;
	private final Map<String, String> metas;

	Block(String blockIndex, Map<String, String> metas) {
		this.blockIndex = blockIndex;
		this.metas = metas;
	}

	String getBlockIndex() {
		return blockIndex;
	}

	Map<String, String> getMetas() {
		return metas;
	}
}
