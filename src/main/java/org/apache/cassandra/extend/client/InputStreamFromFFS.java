/*
 * Streams one record's bytes by pulling blocks from the client in chunk order. fill() fetches a
 * new block only when the current one is used up, advances the chunk index, and passes the version
 * the block returned into the next request, until a block reports itself as the last.
 */
package org.apache.cassandra.extend.client;

import java.io.IOException;
import java.io.InputStream;

import org.apache.cassandra.extend.midlayer.common.BlockIndex;

/**
 * Reads a record block by block, fetching the next block only when the current one is used up.
 */
public class InputStreamFromFFS extends InputStream {
	private final String cfName;
	private final String key;
	private final FFSClient client;
	private String chunkIndex = "001";
	private String version = "0000000000000000000";
	private byte[] block = new byte[0];
	private int position;
	private boolean lastBlockRead;

	InputStreamFromFFS(String cfName, String key, FFSClient client) {
		this.cfName = cfName;
		this.key = key;
		this.client = client;
	}

	@Override
	public int read() throws IOException {
		if (!fill()) {
			return -1;
		}
		// Masks to 0..255 so that a stored byte 0xFF reads as 255 and not as the -1 end marker.
		return block[position++] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		if (!fill()) {
			return -1;
		}
		int n = Math.min(len, block.length - position);
		System.arraycopy(block, position, b, off, n);
		position += n;
		return n;
	}

	private boolean fill() throws IOException {
		// A loop and not an if, so an empty block that is not the last one just leads to fetching
		// the next block.
		while (position == block.length) {
			if (lastBlockRead) {
				return false;
			}
			try {
				BlobBean blobBean = client.getOneBlock(cfName, key, chunkIndex, version);
				block = blobBean.getBlob();
				position = 0;
				lastBlockRead = blobBean.attendLastBlock();
				chunkIndex = BlockIndex.getNextIndexOfSplitedByString(chunkIndex);
				version = blobBean.getVersion();
			} catch (FFSException e) {
				throw new IOException(e);
			}
		}
		return true;
	}
}
