/*
 * Checked exception raised by the FFS client for failed queries, missing blocks, missing meta and
 * version mismatches.
 */
package org.apache.cassandra.extend.client;

public class FFSException extends Exception {

	private static final long serialVersionUID = 7343108495611329480L;

	public FFSException(Exception e) {
		super(e);
	}

	public FFSException(String s) {
		super(s);
	}

	public FFSException(String message, Throwable cause) {
		super(message, cause);
	}

}
