/*
 * Holds a three-character base-62 block index and produces its successor like an odometer, with
 * digits first, then uppercase, then lowercase letters. Characters are stored least significant
 * first and printed in reverse, so the printed string reads most significant first. Equality and
 * hashing use that printed form, and string callers go through getNextIndexOfSplitedByString.
 */
package org.apache.cassandra.extend.midlayer.common;

public class BlockIndex {
	/**
	 * Element 0 is the least significant position; toString prints from element 2 down to element
	 * 0.
	 */
	private char[] blockIndexDate = new char[3];
	private final static int BLOCK_INDEX_SIZE = 3;

	public BlockIndex(char... chars) {
		if (BLOCK_INDEX_SIZE != chars.length) {
			throw new RuntimeException("BolbIndex char size is not "
					+ BLOCK_INDEX_SIZE);
		}
		for (int i = 0; i < chars.length; i++) {
			checkGivenIndex(chars[i]);
			blockIndexDate[i] = chars[i];
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = (BLOCK_INDEX_SIZE - 1); i >= 0; i--) {
			sb.append(blockIndexDate[i]);
		}
		return sb.toString();
	}

	public BlockIndex getNextBlockIndex() {
		// Works on a copy, so this index stays unchanged, and positions above the one that stops
		// the carry keep their old characters.
		char[] nextBlockIndexDate = blockIndexDate.clone();
		for (int i = 0; i < blockIndexDate.length; i++) {
			// Refuses to step past the configured maximum printed index; the condition does not
			// depend on i.
			if (ClientContants.MAX_INDEX_OF_USE_SPLITED_OBJECT
					.equals(this.toString())) {
				throw new RuntimeException("maxIndexOfSplitedObject:"
						+ ClientContants.MAX_INDEX_OF_USE_SPLITED_OBJECT);
			}
			char nextValidChar = getNextValidChar(blockIndexDate[i], i);
			nextBlockIndexDate[i] = nextValidChar;
			// A '0' result means this position wrapped from 'z', so the carry moves on to the next
			// position; for example, printed "00z" becomes "010".
			if (nextValidChar != '0') {
				break;
			}
		}
		return new BlockIndex(nextBlockIndexDate);
	}

	/**
	 * @param chunkIndex
	 *            长度为3的字符串 作为block的index来使用
	 * @return
	 */
	public static String getNextIndexOfSplitedByString(String chunkIndex) {
		if (BLOCK_INDEX_SIZE != chunkIndex.length()) {
			throw new RuntimeException("BolbIndex String length is not "
					+ BLOCK_INDEX_SIZE + " ,chunkIndex String is " + chunkIndex);
		}
		// Passes the characters in reverse so the last string character becomes the least
		// significant position, and toString restores string order; for example, "0z9" gives
		// "0zA".
		return new BlockIndex(chunkIndex.charAt(2), chunkIndex.charAt(1),
				chunkIndex.charAt(0)).getNextBlockIndex().toString();
	}

	private static char getNextValidChar(char currentIndexOfSplitedObject,
			int position) {
		int currentIndexOfSplitedObjectAsInt = currentIndexOfSplitedObject;

		// Each range counts up by one; '9' jumps to 'A' and 'Z' jumps to 'a'.
		if (currentIndexOfSplitedObjectAsInt >= 48
				&& currentIndexOfSplitedObjectAsInt < 57) {
			return (char) (currentIndexOfSplitedObjectAsInt + 1);
		} else if (currentIndexOfSplitedObjectAsInt == 57) {
			return 65;
		} else if (currentIndexOfSplitedObjectAsInt >= 65
				&& currentIndexOfSplitedObjectAsInt < 90) {
			return (char) (currentIndexOfSplitedObjectAsInt + 1);
		} else if (currentIndexOfSplitedObjectAsInt == 90) {
			return 97;
		} else if (currentIndexOfSplitedObjectAsInt >= 97
				&& currentIndexOfSplitedObjectAsInt < 122) {
			return (char) (currentIndexOfSplitedObjectAsInt + 1);
		} else if (currentIndexOfSplitedObjectAsInt == 122) {// z
			// 'z' wraps to '0' only below the top position; 'z' at the top, or any character
			// outside the ranges, falls through to the exception.
			if (position < BLOCK_INDEX_SIZE - 1) {
				return '0';
			}
		}
		throw new RuntimeException("illegal currentIndexOfSplitedObject or maxIndexOfSplitedObject:"
				+ currentIndexOfSplitedObject + " at " + position);
	}

	private static void checkGivenIndex(char currentIndexOfSplitedObject) {
		if ((currentIndexOfSplitedObject >= '0' && (currentIndexOfSplitedObject <= '9'))
				|| (currentIndexOfSplitedObject >= 'A' && currentIndexOfSplitedObject <= 'Z')
				|| (currentIndexOfSplitedObject >= 'a' && currentIndexOfSplitedObject <= 'z')) {
			return;
		}
		throw new RuntimeException("illegal indexOfSplitedObject:"
				+ currentIndexOfSplitedObject);
	}

	public boolean chunkIndexOfSplitingObjectIsDefault() {
		return ClientContants.DEFAULT_INDEX_OF_SPLITED_OBJECT.equals(this
				.toString());
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj instanceof BlockIndex) {
			BlockIndex bi = (BlockIndex) obj;
			// Indexes are equal when their printed forms match, which keeps hashCode consistent
			// with equals.
			if (bi.toString().equals(this.toString())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

}
