/*
 * Accumulates storage sizes per database and per database-and-table pair, plus two block size
 * totals that are set directly rather than accumulated.
 */
package org.apache.cassandra.extend.monitor.mbean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 统计Table大小的DTO
 * 
 */
public class StatisticsTableSizeDTO implements Serializable {
    private static final long serialVersionUID = -1405168344108759709L;
    /** Master Table's block Size */
	private long blockSize;
	/** Master Table's block meta Size */
	private long blockMetaSize;
	/** Database's Size */
	private Map<String, Long> databaseSize = new HashMap<String, Long>();
	/** Table's Size */
	private Map<String, Long> tableSize = new HashMap<String, Long>();

	/**
	 * Returns the live map, not a copy, so changes a caller makes alter this object's totals.
	 */
	public Map<String, Long> getDatabaseSize() {
		return databaseSize;
	}

	public Map<String, Long> getTableSize() {
		return tableSize;
	}

	public long getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(long blockSize) {
		this.blockSize = blockSize;
	}

	public long getBlockMetaSize() {
		return blockMetaSize;
	}

	public void setBlockMetaSize(long blockMetaSize) {
		this.blockMetaSize = blockMetaSize;
	}

	/**
	 * Adds size to the database total and to the table total keyed as database~table; for example
	 * addSize("db","t",10) then addSize("db","u",5) leaves db at 15, db~t at 10 and db~u at 5.
	 * Sums are plain long additions with no overflow check.
	 */
	public void addSize(String database, String table, long size) {
		if (!databaseSize.containsKey(database)) {
			databaseSize.put(database, size);
		} else {
			databaseSize.put(database, databaseSize.get(database) + size);
		}
		if (!tableSize.containsKey(database + '~' + table)) {
			tableSize.put(database + '~' + table, size);
		} else {
			tableSize.put(database + '~' + table,
					tableSize.get(database + '~' + table) + size);
		}
	}
}
