package org.apache.cassandra.extend.client;

import java.io.InputStream;

/**
 * One piece of a record's bytes, from startPosition to endPosition (inclusive) of a record of
 * sumSize bytes. A record version of 0 starts a new upload; the put writes the version it gave the
 * record back into the piece, so the next piece can resume it.
 */
public class DataPiece {
	private long recordVersion;
	private final long sumSize;
	private final InputStream value;
	private final long startPosition;
	private final long endPosition;
	private final String digitSign = FFSClientPutModule.defalutDigitSign;

	/**
	 * The whole record in one piece, of unknown length.
	 */
	public DataPiece(InputStream value) {
		this(FFSClientPutModule.initRecordVersion, -1, value, 0, -1);
	}

	public DataPiece(long sumSize, InputStream value, long startPosition, long endPosition) {
		this(FFSClientPutModule.initRecordVersion, sumSize, value, startPosition, endPosition);
	}

	public DataPiece(long recordVersion, long sumSize, InputStream value, long startPosition, long endPosition) {
		this.recordVersion = recordVersion;
		this.sumSize = sumSize;
		this.value = value;
		this.startPosition = startPosition;
		this.endPosition = endPosition;
	}

	public long getRecordVersion() {
		return recordVersion;
	}

	void writebackRecordVersion(long recordVersion) {
		this.recordVersion = recordVersion;
	}

	public String getDigitSign() {
		return digitSign;
	}

	public long getStartPosition() {
		return startPosition;
	}

	InputStream getValue() {
		return value;
	}

	/**
	 * A piece of unknown record length is the whole record; otherwise the piece is the last when
	 * it ends on the record's last byte.
	 */
	boolean isLastPiece() {
		return sumSize < 0 || endPosition + 1 >= sumSize;
	}
}
