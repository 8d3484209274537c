/*
 * Turns strings into byte buffers; bytes() wraps a new UTF-8 array, at position 0 with limit equal
 * to its length.
 */
package org.apache.cassandra.extend.midlayer.utils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class ByteBufferUtil {

	/**
	 * The UTF-8 bytes of s.
	 */
	public static ByteBuffer bytes(String s) {
		return ByteBuffer.wrap(s.getBytes(StandardCharsets.UTF_8));
	}
}
