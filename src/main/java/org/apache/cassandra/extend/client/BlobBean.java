/*
 * Holds the result of one read: timestamp, version, metadata and blob content. The constructor
 * fixes the content mode once: a null OutputStream keeps chunks in memory, and a non-null one
 * receives every chunk directly. addBlob counts bytes in both modes, and getBlob joins the chunks
 * only in memory mode. The reader sets a last-chunk flag so callers can tell when the final piece
 * of a split object has arrived.
 */
package org.apache.cassandra.extend.client;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cassandra.extend.midlayer.common.ClientContants;

/**
 * 一次获得一块数据时BlobBean中保存的数据
 * 
 *
 */
public class BlobBean {
	
	private long timestamp; //版本时间戳
	
	private Map<String, String> meta = new HashMap<String, String>();
	
	private OutputStream blobOS = null;
	
	private List<byte[]> blobs = new ArrayList<byte[]>();
	
	/**
	 * Null until setLastChunkFlag is called; null makes attendLastBlock return false.
	 */
	private ByteBuffer lastChunkFlag = null;
	
	/**
	 * Running total of every byte passed to addBlob in either mode; for example, chunks of 100 and
	 * 50 bytes give 150.
	 */
	private long sumSizeOfCurrentContent;
	
	private String version; //版本号
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public BlobBean(OutputStream blobOS){
		this.blobOS = blobOS;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setMeta(Map<String, String> meta) {
		this.meta = meta;
	}

	/**
	 * The size is added before the chunk is stored or written, so a failed stream write still
	 * counts it.
	 */
	public void addBlob(byte[] blob) throws IOException {
		this.sumSizeOfCurrentContent += blob.length;
		if (blobOS == null) {
			this.blobs.add(blob);
		} else {
			blobOS.write(blob);
		}
	}
	
	public long getTimestamp() {
		return timestamp;
	}

	public Map<String, String> getMeta() {
		return meta;
	}

	/**
	 * Builds a new map without the keys listed as protected by the common module; the stored meta
	 * map is left unchanged.
	 */
	public Map<String,String> getBlobMetaWithoutProtectedAttribute(){
		Map<String,String> ret=new HashMap<String,String>();
		for(Map.Entry<String,String> entry : this.meta.entrySet()){
			if (! FFSClientCommonModule.meta_names_protected.contains(entry.getKey())){
				ret.put(entry.getKey(), entry.getValue());
			}
		}
		return ret;
	}

	/**
	 * A single chunk is returned as the stored array itself, with no copy. Otherwise the chunks
	 * are copied end to end; for example, chunks of 3 and 2 bytes give a 5-byte array with the
	 * second chunk at offset 3. An empty list gives a zero-length array.
	 */
	public byte[] getBlob() throws FFSException {

		if (blobOS == null) {
			if (blobs.size() == 1) {
				return blobs.get(0);
			} else {
				int blobTotalSize = 0;
				for (int i = 0; i < blobs.size(); i++) {
					blobTotalSize += blobs.get(i).length;
				}
				byte[] ret = new byte[blobTotalSize];
				int desPos = 0;
				for (int i = 0; i < blobs.size(); i++) {
					System.arraycopy(blobs.get(i), 0, ret, desPos, blobs.get(i).length);
					desPos += blobs.get(i).length;
				}
				return ret;
			}
		} else {
			// In stream mode nothing is kept in memory, so there is no array to return.
			throw new FFSException("you should got blob from OutputStream src!");
		}
	}

	public void setLastChunkFlag(ByteBuffer lastChunkFlag) {
		this.lastChunkFlag = lastChunkFlag;
	}
	
	public boolean attendLastBlock(){
		// ByteBuffer.equals compares the remaining bytes, so the result is true only when the
		// flag's content matches the constant.
		return ClientContants.LAST_CHUNK_OF_SPLITED_OBJECT_AS_BYTEBUFFER.equals(lastChunkFlag);
	}

	public long getSumSizeOfCurrentContent() {
		return sumSizeOfCurrentContent;
	}
	
	
}
