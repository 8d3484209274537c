/*
 * Reads a stored record back from a Cassandra super column family through Hector, one block at a
 * time, and writes each block's bytes into a BlobBean that wraps the caller's output stream. Each
 * block's row key combines the business key, a chunk index starting at "001" and a record version,
 * and the first block is always looked up with an all-zero version. The ranged read first walks
 * block metadata, adding up block sizes until it reaches the start offset, then fetches blob data
 * from that block onward and trims each block to the bytes still needed. Every fetch is tried up
 * to three times, and each attempt is registered with the common module's load-balance tracking
 * and then removed.
 */
package org.apache.cassandra.extend.client;

import me.prettyprint.cassandra.serializers.BytesArraySerializer;
import me.prettyprint.cassandra.serializers.StringSerializer;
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

class FFSClientReadBackupModule
{

    private final static Log logger = LogFactory.getLog(FFSClientReadBackupModule.class);

    /**
     * Supplies the keyspace, the business key check, the load-balance request hooks and the
     * handling of failed attempts for every fetch.
     */
    private final FFSClientCommonModule commonModule;

    FFSClientReadBackupModule(FFSClientCommonModule commonModule)
    {
        this.commonModule = commonModule;
    }

    /**
     * Reads whole blocks until one reports that it is the last. Each later block's key uses the
     * version column read from the previous block, and the chunk index is advanced by BlockIndex.
     */
    BlobBean getBlobBean(String cfName, String key, OutputStream blobOS) throws FFSException, IOException
    {
        BlobBean blobBean = new BlobBean(blobOS);
        String chunkIndex = "001";
        String version = "0000000000000000000";
        while (true)
        {
            this.getBlockAndFillToBlobBean(cfName, key, version, chunkIndex, new String[] { "meta", "version", "blob", "BACKUP_RECORD" },
                    blobBean, 0, Integer.MAX_VALUE);
            if (blobBean.attendLastBlock())
                return blobBean;
            chunkIndex = BlockIndex.getNextIndexOfSplitedByString(chunkIndex);
            version = String.valueOf(blobBean.getVersion());
        }

    }

    /**
     * Offsets are inclusive byte positions in the whole record, and an endPosition of
     * Long.MAX_VALUE means read to the end. Every block's ffs_v meta must equal
     * recordVersionFromUser, otherwise an FFSException is thrown.
     */
    BlobBean getBlobBean(String cfName, String key, long recordVersionFromUser, long startPosition, long endPosition, OutputStream blobOS)
            throws FFSException, IOException
    {
        // The per-block lengths below are ints, so a bounded range must fit in an int. An open end
        // skips this check.
        if (endPosition < Long.MAX_VALUE && (endPosition - startPosition) > Integer.MAX_VALUE)
        {
            throw new IOException(String.format("endPosition is too big:%d", endPosition));
        }
        BlobBean blobBean = new BlobBean(blobOS);
        String chunkIndex = "001";
        String version = "0000000000000000000";
        long skipLength = 0;
        int currentBlockSize = 0;
        while (true)
        {
            // get block meta
            Map<String, String> metas = this.getMetaOfOneChunk(cfName, key, version, chunkIndex);
            // check the current version and versionFromBlock
            checkRecordVersionFromUserAndRecordVersionFromBlock(recordVersionFromUser, getRecordVersion(metas, cfName, key), cfName, key);
            // From the second block on, keys use the caller's version, which has just been checked
            // against the block's own ffs_v.
            version = (recordVersionFromUser) + "";
            currentBlockSize = this.getBlockSize(metas, cfName, key);
            skipLength += currentBlockSize;
            // skipLength is the total size of all blocks so far. With 100-byte blocks and
            // startPosition 250, blocks 1 and 2 give 200, which is not past the start. Block 3
            // gives 300, so the read starts at offset 100 - (300 - 250) = 50 in block 3 and takes
            // at most 50 bytes from it.
            if (skipLength > startPosition)
            {
                // get the requird length,which may be cross-blocks
                int lengthRequired = endPosition == Long.MAX_VALUE ? Integer.MAX_VALUE : (int) (endPosition - startPosition) + 1;
                // get length of required part in current blocks
                int lengthOfBlockShouldBeWriteToBlobBeanOutput = Math.min((int) (skipLength - startPosition), lengthRequired);
                // get the start position of the block required
                int startPositionRequiredOfSpecialBlock = currentBlockSize - (int) (skipLength - startPosition);

                // write the BlobBean
                while (true)
                {
                    // write the current
                    // block
                    this.getBlockAndFillToBlobBean(cfName, key, version, chunkIndex, new String[] { "meta", "blob", "BACKUP_RECORD" }, blobBean,
                            startPositionRequiredOfSpecialBlock, lengthOfBlockShouldBeWriteToBlobBeanOutput);
                    // check the current version and versionFromBlock
                    checkRecordVersionFromUserAndRecordVersionFromBlock(recordVersionFromUser,
                            getRecordVersion(blobBean.getMeta(), cfName, key), cfName, key);

                    // Reaching the last block returns at once, even if the requested range runs
                    // past the record's end.
                    if (blobBean.attendLastBlock())
                        return blobBean;

                    // The next block's key uses this block's ffs_v meta value.
                    version = getRecordVersion(blobBean.getMeta(), cfName, key) + "";
                    chunkIndex = BlockIndex.getNextIndexOfSplitedByString(chunkIndex);
                    // the initial position of normal block is 0
                    startPositionRequiredOfSpecialBlock = 0;
                    // the endPosition may be infinitive,if so it means that user don't want
                    // to read end postion but write the stream in the blob
                    lengthOfBlockShouldBeWriteToBlobBeanOutput = (endPosition == Long.MAX_VALUE) ? Integer.MAX_VALUE : (int) (endPosition + 1 - (startPosition + blobBean
                            .getSumSizeOfCurrentContent()));
                    // The remaining length is endPosition + 1 - (startPosition + bytes already
                    // written). For start 250 and end 349, after 50 bytes from block 3 the
                    // remaining length is 50, so the next block is cut to 50 bytes. After that the
                    // remaining length is 0 and the method returns.
                    if (lengthOfBlockShouldBeWriteToBlobBeanOutput <= 0)
                    {
                        return blobBean;
                    }
                }

            }
            // This block lies wholly before startPosition, so only its meta was fetched and the
            // loop moves to the next chunk.
            chunkIndex = BlockIndex.getNextIndexOfSplitedByString(chunkIndex);
        }
    }

    /**
     * Returns one full block with no output stream attached, holding only the requested columns.
     */
    BlobBean getOneBlock(String cfName, String key, String recordVersion, String chunkIndex, String[] columnNames) throws FFSException,
            IOException
    {
        BlobBean blobBean = new BlobBean(null);
        getBlockAndFillToBlobBean(cfName, key, recordVersion, chunkIndex, columnNames, blobBean, 0, Integer.MAX_VALUE);
        return blobBean;
    }

    /**
     * The record version is taken from the meta of block "001", looked up with the all-zero
     * version.
     */
    long getRecordVersion(String cfName, String key) throws FFSException
    {
        Map<String, String> metas = getMetaOfOneChunk(cfName, key, "0000000000000000000", "001");
        return this.getRecordVersion(metas, cfName, key);
    }

    /**
     * A mismatch means the record was rewritten after the caller got its version, so a read
     * resumed partway through would mix contents.
     */
    private void checkRecordVersionFromUserAndRecordVersionFromBlock(long recordVersionFromUser, long recordVersionFromBlock, String cfName,
            String key) throws FFSException
    {
        if (recordVersionFromUser != recordVersionFromBlock)
        {
            throw new FFSException(String.format("record %s %s has been updated,you must download it from start point!", cfName, key));
        }
    }

    /**
     * Fetches only the meta and BACKUP_RECORD columns, so no blob bytes are written. An
     * IOException is not expected here and is rethrown unchecked.
     */
    private Map<String, String> getMetaOfOneChunk(String cfName, String key, String version, String chunkIndex) throws FFSException
    {
        try
        {
            BlobBean blobBean = getOneBlock(cfName, key, version, chunkIndex, new String[] { "meta", "BACKUP_RECORD" });
            return blobBean.getMeta();
        }
        catch (IOException e)
        {
            throw new RuntimeException("should not throw IOException in getBlobMeta()", e);
        }
    }

    /**
     * The row key is bussinessKey + '~' + chunkIndex + recordVersion + 'b', so key "k" with chunk
     * "001" and the all-zero version gives "k~0010000000000000000000b". The requested columns are
     * read from the super column "values".
     */
    private void getBlockAndFillToBlobBean(String cfName, String bussinessKey, String recordVersion, String chunkIndex, String[] columnNames,
            BlobBean blobBeanOutPut, int start, int lengthOfBlockShouldBeWriteToBlobBeanOutput) throws FFSException, IOException
    {
        commonModule.checkBussinessKey(bussinessKey);

        KeyEntity key = new KeyEntity(bussinessKey + '~' + chunkIndex + recordVersion + 'b');
        
        SuperSliceQuery<String, String, String, byte[]> supercolumnQuery = HFactory.createSuperSliceQuery(
                commonModule.getKeyspace(), StringSerializer.get(), StringSerializer.get(), StringSerializer.get(),
                BytesArraySerializer.get());

        supercolumnQuery.setKey(key.getFullKey()).setColumnFamily(cfName).setColumnNames(columnNames);

        QueryResult<SuperSlice<String, String, byte[]>> result = null;
        // Each failed attempt is passed to the common module with its attempt number, and the
        // third failure is rethrown as an FFSException. The finally block removes the load-balance
        // bean after every attempt, whether it succeeded or failed.
        int tryNum = 3;
        for (int i = 0; i < tryNum;i++){
        	try 
	        {
        		//add read load balance request bean
    	        commonModule.addLoadBalanceRequestBean(key, FFSLoadBalancingPolicy.OperationType.READ);  
    	        result = supercolumnQuery.execute();
    	        break;
	        } 
        	catch (Exception e) 
	        {
	        	commonModule.dealOperationException(e, cfName, key, i);
				//执行重试若还是不行那么抛FFSException
				if(i == tryNum - 1)
					throw new FFSException(e);
			} 
        	finally 
	        {
	        	//remove current load balance request bean
    	        commonModule.removeCurrentLoadBalanceRequestBean();
	        }
        }

        // result is always set here, because the loop either breaks after a successful execute or
        // throws.
        SuperSlice<String, String, byte[]> columns = result.get();

        HSuperColumn<String, String, byte[]> valuesAsSuperColumn = columns.getColumnByName("values");
        // A missing "values" super column is treated as a block that does not exist.
        if (valuesAsSuperColumn == null)
        {
            throw new FFSException(String.format("block %s of record %s %s does not exist", chunkIndex, cfName, bussinessKey));
        }

        List<HColumn<String, byte[]>> values = valuesAsSuperColumn.getColumns();

        for (HColumn<String, byte[]> column : values)
        {
            if ("meta".equals(column.getName()))
            {
                Map<String, String> metas = new HashMap<String, String>();

                // Meta is stored as "k1~v1~~k2~v2", decoded with the platform's default charset.
                // An entry with no '~' maps to an empty string, and any parts after a second '~'
                // are dropped.
                String metaStr = new String(column.getValue());
                if (metaStr != null && metaStr.length() > 0)
                {
                    String[] meta_key_values = metaStr.split("~~");

                    for (String meta_key_value : meta_key_values)
                    {
                        String[] key_value = meta_key_value.split("~");
                        if (key_value.length == 1)
                            metas.put(key_value[0], "");
                        else
                            metas.put(key_value[0], key_value[1]);
                    }
                }

                blobBeanOutPut.setMeta(metas);
            }
            else if ("timestamp".equals(column.getName()))
            {
                // The timestamp column must be exactly 8 bytes, decoded as a big-endian long.
                blobBeanOutPut.setTimestamp(makeLong(column.getValue()));
            }
            else if ("version".equals(column.getName()))
            {
                blobBeanOutPut.setVersion(new String(column.getValue()));
            }
            else if ("blob".equals(column.getName()))
            {
                byte[] blockValue = column.getValue();
                // A block is trimmed only when a real limit is smaller than its length, and only
                // then is start applied. Otherwise the whole block is added from offset 0.
                if (lengthOfBlockShouldBeWriteToBlobBeanOutput != Integer.MAX_VALUE
                        && (lengthOfBlockShouldBeWriteToBlobBeanOutput) < blockValue.length)
                {
                    byte[] blockValuePart = new byte[lengthOfBlockShouldBeWriteToBlobBeanOutput];
                    System.arraycopy(blockValue, start, blockValuePart, 0, lengthOfBlockShouldBeWriteToBlobBeanOutput);
                    blobBeanOutPut.addBlob(blockValuePart);
                }
                else
                    blobBeanOutPut.addBlob(blockValue);

            }
            else if ("is_last_chunk".equals(column.getName()))
            {
                // The last-chunk flag is handed over as raw bytes, and BlobBean decides from them
                // whether the block is the last.
                blobBeanOutPut.setLastChunkFlag(ByteBuffer.wrap(column.getValue()));
            }
        }
    }

    /**
     * Block size comes from the ffs_s meta value. Records written without it cannot be read by
     * range.
     */
    private int getBlockSize(Map<String, String> metas, String cfName, String key) throws FFSException
    {
        String blockSize = metas.get("ffs_s");
        if (blockSize == null)
            throw new FFSException(
                    String.format(
                            "In old FFS version we did not write block size and version in meta,so you can not download this record %s %s by broken point!",
                            cfName, key));
        else
            return Integer.parseInt(blockSize);
    }

    /**
     * Record version comes from the ffs_v meta value, and a missing value blocks resumed reads in
     * the same way.
     */
    private long getRecordVersion(Map<String, String> metas, String cfName, String key) throws FFSException
    {
        String recordVersion = metas.get("ffs_v");
        if (recordVersion == null)
        {
            throw new FFSException(
                    String.format(
                            "In old FFS version we did not write block size and version in meta,so you can not download this record %s %s by broken point!",
                            cfName, key));
        }
        else
        {
            return Long.parseLong(recordVersion);
        }
    }

    /**
     * Decodes 8 bytes as a big-endian long, so bytes 00 00 00 00 00 00 01 2C give 300. Any other
     * length throws.
     */
    private static long makeLong(byte[] bytes)
    {
        if (bytes.length != 8)
        {
            throw new RuntimeException("illegal bytes length:" + bytes.length);
        }
        return ((((long) bytes[0] & 0xff) << 56) | (((long) bytes[1] & 0xff) << 48) | (((long) bytes[2] & 0xff) << 40)
                | (((long) bytes[3] & 0xff) << 32) | (((long) bytes[4] & 0xff) << 24) | (((long) bytes[5] & 0xff) << 16)
                | (((long) bytes[6] & 0xff) << 8) | (((long) bytes[7] & 0xff) << 0));
    }
}
