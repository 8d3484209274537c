/*
 * Parses a full key of the form business part, '~', meta into its parts, and rejects any other
 * shape when the object is built. The meta is either 21 chars (one index char, a 19-char version,
 * one last-chunk char) or 23 chars (three index chars, a 19-char version, one last-chunk char),
 * and newKey records which form was seen. The setters only assign, so values set later are not
 * checked again.
 */
package org.apache.cassandra.extend.midlayer.common;

import org.apache.commons.lang.StringUtils;

public class KeyEntity {

	/**
	 * Kept exactly as passed in, including the '~' separator.
	 */
	private String fullKey;

	/** pure key need to query from client */
	private String bussinessKey;

	/** the part of the key after the separator */
	private String splitingMete;

	private String version;

	/** spliting object's last chunk */
	private String lastChunkKey;

	private BlockIndex indexOfSplitingObject;

	/**
	 * True only for the 23-char meta form; false for the 21-char form.
	 */
	private boolean newKey;
	
	public boolean isNewKey() {
		return newKey;
	}

	public KeyEntity(String fullKey) {
		this.fullKey = fullKey;
		// StringUtils.split with a char merges adjacent separators and drops empty tokens, so
		// "a~~b" still yields two parts, while "~b" yields one part and is rejected below.
		String[] keypartitions = StringUtils.split(fullKey, '~');
		// 21-char form, e.g. meta "X" + 19 version chars + "Z": index char at 0, version is chars
		// 1..19, last chunk is char 20; the two other index digits are fixed to '0'.
		if (keypartitions.length == 2 && keypartitions[1].length() == 21) {

			setBussinessKey(keypartitions[0]);// pure key
			setSplitingMete(keypartitions[1]);// spliting mete

			setVersion(keypartitions[1].substring(1, 20));
			setLastChunkKey(keypartitions[1].substring(20));
			setIndexOfSplitingObject(new BlockIndex(keypartitions[1].charAt(0), '0', '0'));
			newKey = false;
		}else if (keypartitions.length == 2 &&keypartitions[1].length() == 23) {

			setBussinessKey(keypartitions[0]);// pure key
			setSplitingMete(keypartitions[1]);// spliting mete

			// 23-char form: version is chars 3..21 and last chunk is char 22, both shifted by the
			// two extra index chars.
			setVersion(keypartitions[1].substring(3, 22));
			setLastChunkKey(keypartitions[1].substring(22));
			//the first three chars hold the block index, in reverse order
			setIndexOfSplitingObject(new BlockIndex(keypartitions[1].charAt(2)
													,keypartitions[1].charAt(1)
													,keypartitions[1].charAt(0)));
			newKey = true;
		}else {
			throw new RuntimeException("illegal key:" + fullKey + ",should be purekey~byte3version(clientNanoTime+6random)byte2!");
		}
		try {
			// Only the first 18 of the 19 version chars must parse as a long: substring(1,19) for
			// length 21, substring(3,21) for length 23. The version's last char is not checked
			// here.
			Long.parseLong(keypartitions[1].substring(keypartitions[1].length()-20, keypartitions[1].length()-2));
		} catch (Exception e) {
			throw new RuntimeException("illegal key:" + fullKey + ",should be purekey~byte3version(clientNanoTime+6random)byte2!");
		}

		// The key's final char is the same char stored as lastChunkKey; it goes to Constants for
		// the flag check.
		Constants.checkGivenLastChunkOrNotFlagIllegal(fullKey.charAt(fullKey.length() - 1));
	}
	
	public String getFullKey() {
		return fullKey;
	}

	public void setFullKey(String fullKey) {
		this.fullKey = fullKey;
	}

	public String getBussinessKey() {
		return bussinessKey;
	}

	public void setBussinessKey(String bussinessKey) {
		this.bussinessKey = bussinessKey;
	}

	public String getSplitingMete() {
		return splitingMete;
	}

	public void setSplitingMete(String splitingMete) {
		this.splitingMete = splitingMete;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getLastChunkKey() {
		return lastChunkKey;
	}

	public void setLastChunkKey(String lastChunkKey) {
		this.lastChunkKey = lastChunkKey;
	}

	public BlockIndex getIndexOfSplitingObject() {
		return indexOfSplitingObject;
	}

	public void setIndexOfSplitingObject(BlockIndex indexOfSplitingObject) {
		this.indexOfSplitingObject = indexOfSplitingObject;
	}

}
