/*
 * Reads records stored as chains of blocks in a Cassandra super column family through Hector,
 * either whole or by a byte range, and passes block contents to a BlobBean built around the
 * caller's OutputStream. getBlockAndFillToBlobBean fetches each block: it builds a row key from
 * the business key, a three-digit chunk index and a version string, and tries the query up to 12
 * times, registering the key with the common module's load-balancing hook around each attempt. It
 * then parses the "values" super column into meta, version, timestamp, blob and last-chunk fields.
 * The whole-record reader walks blocks until a last-chunk flag appears. The ranged reader sums the
 * ffs_s block sizes from meta to find the starting block, then copies slices while checking the
 * ffs_v record version on each block.
 */
package org.apache.cassandra.extend.client;

import me.prettyprint.cassandra.serializers.BytesArraySerializer;
import me.prettyprint.cassandra.serializers.StringSerializer;
import me.prettyprint.hector.api.Serializer;
import me.prettyprint.hector.api.beans.HColumn;
import me.prettyprint.hector.api.beans.HSuperColumn;
import me.prettyprint.hector.api.beans.SuperSlice;
import me.prettyprint.hector.api.factory.HFactory;
import me.prettyprint.hector.api.query.QueryResult;
import me.prettyprint.hector.api.query.SuperSliceQuery;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cassandra.extend.midlayer.common.BlockIndex;
import org.apache.cassandra.extend.midlayer.common.KeyEntity;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Its only state is the two final fields, and each read method creates its own BlobBean, so
 * successive reads do not share results.
 */
class FFSClientReadModule {

	private static final Log logger = LogFactory.getLog(FFSClientReadModule.class);

	private final FFSClientCommonModule commonModule;

	/**
	 * Charset used to decode the meta column; null means UTF-8, while the version and record-size
	 * columns are always decoded with the platform default charset.
	 */
	private final String charsetName;

	/**
	 * Leaves charsetName null, so meta text is decoded as UTF-8.
	 */
	FFSClientReadModule(FFSClientCommonModule commonModule) {
		this.charsetName = null;
		this.commonModule = commonModule;
	}

	FFSClientReadModule(FFSClientCommonModule commonModule, String charsetName) {
		this.charsetName = charsetName;
		this.commonModule = commonModule;
	}

	/**
	 * Starts at chunk "001" with the fixed first-block version string and requests the meta,
	 * version and blob columns of each block with no trimming (start 0, length Integer.MAX_VALUE).
	 */
	BlobBean getBlobBean(String cfName, String key, OutputStream blobOS) throws FFSException, IOException {
		BlobBean blobBean = new BlobBean(blobOS);
		String chunkIndex = "001";
		String version = "0000000000000000000";

		while (true) {
			/*
			 * 读取当前block
			 */
			getBlockAndFillToBlobBean(cfName, key, version, chunkIndex, new String[] { "meta", "version", "blob" },
					blobBean, 0, Integer.MAX_VALUE);
			// The loop ends when a block carries the last-chunk flag; a missing block instead
			// makes getBlockAndFillToBlobBean throw FFSException.
			if (blobBean.attendLastBlock()) {
				break;
			}

			/*
			 * 获取下一个block
			 */
			chunkIndex = BlockIndex.getNextIndexOfSplitedByString(chunkIndex);
			// Each later block is looked up under the version read from the version column of the
			// block before it.
			version = blobBean.getVersion() + "";
		}

		return blobBean;
	}

	/**
	 * 按字节区间读取记录，用于断点续传。
	 * 
	 * @param begin
	 *            取数的起点（以字节为单位，0-based）
	 * @param end
	 *            取数的终点（以字节为单位，0-based），Long.MAX_VALUE表示读到记录末尾
	 */
	BlobBean getBlobBean(String cfName, String key, long recordVersionFromUser, long begin, long end,
			OutputStream blobOS) throws FFSException, IOException {
		// Rejects bounded ranges whose length does not fit in an int, because the block lengths
		// below are ints; an open-ended read (end == Long.MAX_VALUE) is exempt. Example: begin 0,
		// end 3000000000 gives a difference above 2147483647 and throws.
		if (end < Long.MAX_VALUE && end - begin > Integer.MAX_VALUE) {
			throw new IOException(String.format("endPosition is too big:%d", end));
		}

		BlobBean blobBean = new BlobBean(blobOS);
		String chunkIndex = "001";
		String version = "0000000000000000000";

		// skipLength accumulates the sizes of the blocks visited so far, so after each block it is
		// the byte offset just past that block.
		long skipLength = 0;
		int currentBlockSize = 0;
		/*
		 * 粗糙遍历块，逐块读取meta信息直到找到起点所在的块。
		 */
		while (true) {
			/*
			 * 获取当前block的meta信息
			 */
			Map<String, String> metas = getMetaOfOneChunk(cfName, key, version, chunkIndex);

			// The ffs_v meta value of the block must equal the version the caller supplied,
			// otherwise FFSException tells the caller to download again from the start.
			checkRecordVersionFromUserAndRecordVersionFromBlock(recordVersionFromUser,
					getRecordVersion(metas, cfName, key), cfName, key);

			// After the version check passes, the following block keys use the caller's version
			// instead of the fixed first-block version string.
			version = recordVersionFromUser + "";

			currentBlockSize = getBlockSize(metas, cfName, key);
			skipLength += currentBlockSize;
			// The first block whose end passes begin holds the start byte. Example: two blocks of
			// 100 bytes and begin 150; after block one skipLength is 100, not above 150; after
			// block two it is 200, so reading starts in block two.
			if (skipLength > begin) {
				// The range is inclusive, so its length is end - begin + 1; begin 150 and end 179
				// give 30.
				int lengthRequired = end == Long.MAX_VALUE ? Integer.MAX_VALUE : (int) (end - begin) + 1;

				// Bytes taken from the starting block are what remains of it after begin, capped
				// by lengthRequired: with skipLength 200 and begin 150, min(50, 30) = 30.
				int lengthOfBlockShouldBeWriteToBlobBeanOutput = Math.min((int) (skipLength - begin), lengthRequired);

				// Offset of begin inside the current block: size 100 - (200 - 150) = 50.
				int startPositionRequiredOfSpecialBlock = currentBlockSize - (int) (skipLength - begin);
				// Copies blocks from the starting one onward until the last block, or until the
				// requested length is used up; only the first pass uses a non-zero start offset.
				while (true) {
					/*
					 * 获取block所对应的数据
					 */
					getBlockAndFillToBlobBean(cfName, key, version, chunkIndex, new String[] { "meta", "blob" },
							blobBean, startPositionRequiredOfSpecialBlock,
							lengthOfBlockShouldBeWriteToBlobBeanOutput);

					/*
					 * 再次做校验，预防在读取过程中开始切换版本号，导致老版本号与新版本号的数据拼接。
					 */
					checkRecordVersionFromUserAndRecordVersionFromBlock(recordVersionFromUser,
							getRecordVersion(blobBean.getMeta(), cfName, key), cfName, key);

					if (blobBean.attendLastBlock()) {
						break;
					}

					// The next block is looked up under the version from this block's meta, which
					// the check above has just matched to the caller's version.
					version = (getRecordVersion(blobBean.getMeta(), cfName, key)) + "";

					/*
					 * 获取下一个block
					 */
					chunkIndex = BlockIndex.getNextIndexOfSplitedByString(chunkIndex);

					// Remaining bytes = end + 1 - (begin + bytes written so far, as BlobBean sums
					// them). Example: begin 150, end 249, and 50 bytes taken from block two give
					// 250 - 200 = 50 bytes wanted from block three.
					lengthOfBlockShouldBeWriteToBlobBeanOutput = end == Long.MAX_VALUE ? Integer.MAX_VALUE : (int) (end
							+ 1 - (begin + blobBean.getSumSizeOfCurrentContent()));

					// Zero or less means the range ended inside the block just copied, so the next
					// block is never fetched.
					if (lengthOfBlockShouldBeWriteToBlobBeanOutput <= 0) {
						return blobBean;
					}

					// Blocks after the starting one are read from their first byte.
					startPositionRequiredOfSpecialBlock = 0;
				}
				// Leaves the outer search loop once the copy loop has reached the last block.
				break;
			}

			// The start byte lies beyond this block, so only the meta of the next chunk index is
			// read on the next pass.
			chunkIndex = BlockIndex.getNextIndexOfSplitedByString(chunkIndex);
		}

		return blobBean;
	}

	/**
	 * 根据请求的column列表读取一个block的相关列。
	 */
	BlobBean getOneBlock(String cfName, String key, String recordVersion, String chunkIndex, String[] columnNames)
			throws FFSException, IOException {
		// The BlobBean gets no output stream; in this file the method is called only to fetch the
		// meta column.
		BlobBean blobBean = new BlobBean(null);
		getBlockAndFillToBlobBean(cfName, key, recordVersion, chunkIndex, columnNames, blobBean, 0, Integer.MAX_VALUE);

		return blobBean;
	}

	/**
	 * 获取记录的版本号
	 * 
	 * @throws FFSException
	 */
	long getRecordVersion(String cfName, String key) throws FFSException {
		// Reads the version from the meta of chunk "001" under the fixed first-block version
		// string; FFSException follows if ffs_v is absent.
		Map<String, String> metas = getMetaOfOneChunk(cfName, key, "0000000000000000000", "001");
		return getRecordVersion(metas, cfName, key);
	}

	private void checkRecordVersionFromUserAndRecordVersionFromBlock(long recordVersionFromUser,
			long recordVersionFromBlock, String cfName, String key) throws FFSException {
		/*
		 * 校验版本
		 */
		if (recordVersionFromUser != recordVersionFromBlock) {
			// Raised when the record's version differs from the one the caller holds, so bytes
			// from two versions are never joined.
			throw new FFSException(String.format(
					"record %s %s has been updated,you must download it from start point!", cfName, key));
		}

	}

	/**
	 * 获取一遍meta信息
	 */
	private Map<String, String> getMetaOfOneChunk(String cfName, String key, String version, String chunkIndex)
			throws FFSException {
		try {
			BlobBean blobBean = this.getOneBlock(cfName, key, version, chunkIndex, new String[] { "meta" });
			return blobBean.getMeta();
		} catch (IOException e) {
			// An unsupported charsetName surfaces here, because decoding meta with it throws
			// UnsupportedEncodingException, which is an IOException.
			throw new RuntimeException("should not throw IOException in getBlobMeta()", e);
		}
	}

	/**
	 * 根据info信息和index信息转化成块的key，并根据该key获取block的值。
	 * 值和meta信息装入blobBeanOutPut。
	 * 
	 * @throws FFSException
	 */
	private void getBlockAndFillToBlobBean(String cfName, String bussinessKey, String recordVersion, String chunkIndex,
			String[] columnNames, BlobBean blobBeanOutPut, int start, int lengthOfBlockShouldBeWriteToBlobBeanOutput)
			throws FFSException, IOException {

		// The business key is validated by the common module before any query is built.
		commonModule.checkBussinessKey(bussinessKey);

		// Row key = business key, '~', chunk index, record version, then 'b'; for example key "k",
		// chunk "002" and version "5" give "k~0025b".
		KeyEntity key = new KeyEntity(bussinessKey + '~' + chunkIndex + recordVersion + 'b');
		SuperSliceQuery<String, String, String, byte[]> supercolumnQuery = HFactory
				.createSuperSliceQuery(commonModule.getKeyspace(), StringSerializer.get(), StringSerializer.get(),
						StringSerializer.get(), BytesArraySerializer.get());

		supercolumnQuery.setKey(key.getFullKey()).setColumnFamily(cfName).setColumnNames(columnNames);

		QueryResult<SuperSlice<String, String, byte[]>> result = null;
		/*
		 * 失败时按次数重试，最后一次仍失败则抛出FFSException。
		 */
		int tryNum = 12;
		// Up to 12 attempts; each failure goes to dealOperationException with the attempt number,
		// and the last failure is rethrown as FFSException with that message. A success breaks the
		// loop, so result is set below.
		for (int i = 0; i < tryNum; i++) {
			try {
				// The key is registered for the load-balancing policy before execute so that pool
				// selection can see it; the finally block removes it after every attempt, whether
				// it succeeded or failed.
				commonModule.addLoadBalanceRequestBean(key, FFSLoadBalancingPolicy.OperationType.READ);
				result = supercolumnQuery.execute();
				break;
			} catch (Exception e) {
				String errorMsg = commonModule.dealOperationException(e, cfName, key, i);
				if (i == tryNum - 1) {
					throw new FFSException(errorMsg, e);
				}
			} finally {
				commonModule.removeCurrentLoadBalanceRequestBean();
			}
		}

		SuperSlice<String, String, byte[]> columns = result.get();
		// 获取super column
		HSuperColumn<String, String, byte[]> valuesAsSuperColumn = columns.getColumnByName("values");
		// A block row that was not found has no "values" super column.
		if (valuesAsSuperColumn == null) {
			throw new FFSException(String.format("block %s of record %s %s does not exist", chunkIndex, cfName,
					bussinessKey));
		}
		List<HColumn<String, byte[]>> values = valuesAsSuperColumn.getColumns();

		for (HColumn<String, byte[]> column : values) {
			/**
			 * store version info in META
			 */
			if ("meta".equals(column.getName())) {
				@SuppressWarnings("unchecked")
				Map<String, String> metas = new HashMap();
				// Meta text is a list of entries separated by "~~", each a name and a value
				// separated by "~". Example: "ffs_s~100~~ffs_v~7" gives {ffs_s=100, ffs_v=7}; an
				// entry without "~" maps to an empty string.
				String metaStr = charsetName == null ? new String(column.getValue(), "utf-8") : new String(
						column.getValue(), charsetName);
				if (metaStr != null && metaStr.length() > 0) {
					String[] meta_key_values = metaStr.split("~~");
					for (String meta_key_value : meta_key_values) {
						String[] key_value = meta_key_value.split("~");
						if (key_value.length == 1) {
							metas.put(key_value[0], "");
						} else {
							metas.put(key_value[0], key_value[1]);
						}
					}
				}
				blobBeanOutPut.setMeta(metas);
			} else if ("timestamp".equals(column.getName())) {
				// The timestamp must be an 8-byte big-endian long; any other length makes makeLong
				// throw RuntimeException.
				blobBeanOutPut.setTimestamp(makeLong(column.getValue()));
			} else if ("version".equals(column.getName())) {
				blobBeanOutPut.setVersion(new String(column.getValue()));
			} else if ("blob".equals(column.getName())) {
				byte[] blockValue = column.getValue();
				// Trims only when a finite length shorter than the stored block is requested,
				// copying that many bytes from offset start; for example a 100-byte block with
				// start 50 and length 30 yields bytes 50 to 79.
				if (lengthOfBlockShouldBeWriteToBlobBeanOutput != Integer.MAX_VALUE
						&& lengthOfBlockShouldBeWriteToBlobBeanOutput < blockValue.length) {
					byte[] blockValuePart = new byte[lengthOfBlockShouldBeWriteToBlobBeanOutput];

					System.arraycopy(blockValue, start, blockValuePart, 0, lengthOfBlockShouldBeWriteToBlobBeanOutput);

					blobBeanOutPut.addBlob(blockValuePart);
				} else {
					blobBeanOutPut.addBlob(blockValue);
				}
			} else if ("is_last_chunk".equals(column.getName())) {
				// The raw flag bytes go to BlobBean, which derives attendLastBlock from them.
				blobBeanOutPut.setLastChunkFlag(ByteBuffer.wrap(column.getValue()));
			}
		}
	}

	/**
	 * ffs_s holds the block size in bytes; a record whose meta lacks it cannot be read by byte
	 * range.
	 */
	private int getBlockSize(Map<String, String> metas, String cfName, String key) throws FFSException {
		String blockSize = metas.get("ffs_s");
		if (blockSize == null) {
			throw new FFSException(String.format(
					"In old FFS version we did not write block size and version in meta,so you can not download this record %s %s by broken point!",
					cfName, key));
		}
		return Integer.parseInt(blockSize);
	}

	/**
	 * ffs_v holds the record version as a decimal long.
	 */
	private long getRecordVersion(Map<String, String> metas, String cfName, String key) throws FFSException {
		String recordVersion = metas.get("ffs_v");
		if (recordVersion == null) {
			throw new FFSException(String.format(
					"In old FFS version we did not write block size and version in meta,so you can not download this record %s %s by broken point!",
					cfName, key));
		}
		return Long.parseLong(recordVersion);
	}

	/**
	 * Reads the RECORD_LENGTH sub-column from the first block's row and returns its bytes as text;
	 * unlike block reads it makes a single attempt and does not check the key.
	 */
	public String getRecordSize(String cfName, String bussinessKey) throws FFSException {
		KeyEntity key = new KeyEntity(bussinessKey + '~' + "001" + "0000000000000000000" + 'b');
		SuperSliceQuery<String, String, String, byte[]> supercolumnQuery = HFactory
				.createSuperSliceQuery(commonModule.getKeyspace(), StringSerializer.get(), StringSerializer.get(),
						StringSerializer.get(), BytesArraySerializer.get());

		supercolumnQuery.setKey(key.getFullKey()).setColumnFamily(cfName)
				.setColumnNames(new String[] { "RECORD_LENGTH" });

		QueryResult<SuperSlice<String, String, byte[]>> result = null;

		try {
			commonModule.addLoadBalanceRequestBean(key, FFSLoadBalancingPolicy.OperationType.READ);
			result = supercolumnQuery.execute();
		} catch (Exception e) {
			throw new FFSException(e);
		} finally {
			commonModule.removeCurrentLoadBalanceRequestBean();
		}
		SuperSlice<String, String, byte[]> columns = result.get();
		// Only RECORD_LENGTH was requested, so the first column in "values" is taken as the
		// length.
		HColumn<String, byte[]> hColumn = columns.getColumnByName("values").get(0);
		
		return new String(hColumn.getValue());
	}

	/**
	 * Queries one fixed index row for the TOP_RECORD sub-column and the one named by num's decimal
	 * text, then splits the first returned value on "~" into record keys; an empty value yields an
	 * empty array.
	 */
	public String[] topRecord(long num, String cfName) throws FFSException {
		String key = "0~0000000000000000000000a";
		SuperSliceQuery<String, String, String, byte[]> supercolumnQuery = HFactory
				.createSuperSliceQuery(commonModule.getKeyspace(), StringSerializer.get(), StringSerializer.get(),
						StringSerializer.get(), BytesArraySerializer.get());

		supercolumnQuery.setKey(key).setColumnFamily(cfName)
				.setColumnNames(new String[] { "TOP_RECORD", num + "" });

		QueryResult<SuperSlice<String, String, byte[]>> result = null;

		try {
			// The key is registered for load balancing as in the block reads and removed in
			// finally.
			commonModule.addLoadBalanceRequestBean(new KeyEntity(key), FFSLoadBalancingPolicy.OperationType.READ);
			result = supercolumnQuery.execute();
		} catch (Exception e) {
			throw new FFSException(e);
		} finally {
			commonModule.removeCurrentLoadBalanceRequestBean();
		}
		SuperSlice<String, String, byte[]> columns = result.get();
		// 获取super column
		HSuperColumn<String, String, byte[]> valuesAsSuperColumn = columns.getColumnByName("values");
		List<HColumn<String, byte[]>> values = valuesAsSuperColumn.getColumns();
		
		String keys = new String(values.get(0).getValue());
		
		if(keys != null && keys.length() > 0){
			return keys.split("~");
		}else{
			return new String[0];
		}
	}

	/**
	 * 
	 * @param bytes
	 *            Must be a byte array of 8 bytes
	 * @return
	 */
	private static long makeLong(byte[] bytes) {
		// Combines eight bytes big-endian, masking each with 0xff so negative bytes do not
		// sign-extend; for example {0,0,0,0,0,0,1,2} gives 258.
		if (bytes.length != 8)
			throw new RuntimeException("illegal bytes length:" + bytes.length);
		return (((long) bytes[0] & 0xff) << 56) | (((long) bytes[1] & 0xff) << 48) | (((long) bytes[2] & 0xff) << 40)
				| (((long) bytes[3] & 0xff) << 32) | (((long) bytes[4] & 0xff) << 24) | (((long) bytes[5] & 0xff) << 16)
				| (((long) bytes[6] & 0xff) << 8) | (((long) bytes[7] & 0xff) << 0);
	}

}
