package org.apache.cassandra.extend.midlayer.common;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FFSCalculatePartitionIdUtils {

	/**
	 * The MD5 of the business key, as a non-negative decimal number, so every chunk of a record
	 * falls in the same partition.
	 */
	public static String calculatePartitionId(KeyEntity key) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBussinessKey().getBytes(StandardCharsets.UTF_8));
			return new BigInteger(1, md5).toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
