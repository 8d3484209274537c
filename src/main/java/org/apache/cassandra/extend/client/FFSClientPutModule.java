/*
 * Uploads blobs to a Cassandra super column family through Hector. Each stream is split into
 * chunks, and each chunk is stored under its own row key, built from the business key, a chunk
 * index, a record version and a last-chunk flag. Uploads can be resumed: a non-zero record version
 * makes the code find the last stored block of that version, check its signature, and continue
 * from its running byte total. Each chunk write is retried up to twelve times. New versions are
 * built from the clock, a data-centre number and a random part.
 */
package org.apache.cassandra.extend.client;

import me.prettyprint.cassandra.serializers.BytesArraySerializer;
import me.prettyprint.cassandra.serializers.StringSerializer;
import me.prettyprint.hector.api.beans.HColumn;
import me.prettyprint.hector.api.beans.HSuperColumn;
import me.prettyprint.hector.api.factory.HFactory;
import me.prettyprint.hector.api.mutation.Mutator;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.cassandra.extend.midlayer.common.BlockIndex;
import org.apache.cassandra.extend.midlayer.common.ClientContants;
import org.apache.cassandra.extend.midlayer.common.ErrorCodeConstants;
import org.apache.cassandra.extend.midlayer.common.KeyEntity;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class FFSClientPutModule {
	private static final Log logger= LogFactory.getLog(FFSClientPutModule.class);
	private  FFSClientCommonModule commonModule;
	private  FFSClientReadModule readModule;
	/**
	 * Seeded with the current time; supplies the low five digits of every generated version.
	 */
	private Random intRandomAsVersionPartion= new Random(System.currentTimeMillis());
	/**
	 * -1 means not yet resolved; tryToInitDC caches the first successful lookup here.
	 */
	private int dc=-1;
	/**
	 * A piece carrying this version starts a fresh upload with no broken point.
	 */
	final static long initRecordVersion=0l;
	final static String defalutDigitSign="defalutDigitSign";
	
	FFSClientPutModule(FFSClientCommonModule commonModule,FFSClientReadModule readModule){
		this.commonModule=commonModule;
		this.readModule=readModule;
	}
	
	public int  putBlob(String tableName,String key , InputStream value,Map<String,String>meta,long clock) throws IOException, FFSException{
		DataPiece dataPiece=new DataPiece(value);
		return putBlob( tableName, key ,dataPiece,meta,clock );
	}
	/**
	 * When earlier chunks exist, the piece must start exactly at their stored running total. For
	 * example, if the last stored chunk has ffs_sum 3000, the startPosition must be 3000.
	 */
	public int  putBlob(String tableName,String key ,DataPiece dataPiece,Map<String,String>meta_ori,long clock) throws IOException, FFSException{
		UploadingBrokenPoint uploadingBrokenPoint=this.getUploadingBrokenPoint(tableName, key, dataPiece.getRecordVersion(), dataPiece.getDigitSign());
		int blobSize=uploadingBrokenPoint.getBrokenSize();
		if (blobSize>0&&dataPiece.getStartPosition()!=blobSize){		
			throw new IOException(String.format("startPosition should be %d!",blobSize-1));
		}
		// A fresh upload gets a new version, otherwise the piece's own version is kept. It is
		// written back so the caller can send the next piece under it.
		long recordVersion=uploadingBrokenPoint.isInit()?this.getRandomByDCAsVersion():dataPiece.getRecordVersion();
		dataPiece.writebackRecordVersion(recordVersion);
		String chunkIndex=BlockIndex.getNextIndexOfSplitedByString(uploadingBrokenPoint.getBrokenBlockIndex());
		Map<String,String>meta=new HashMap<String, String>();
		if(meta_ori!=null)
			meta.putAll(meta_ori);
		// The caller's map is copied, not changed; ffs_sign is stored so a later resume can
		// compare signatures.
		meta.put("ffs_sign", dataPiece.getDigitSign());
		BufferedInputStream valueBufferedInputStream=new BufferedInputStream(dataPiece.getValue());
		while(true){
		    byte[] chunk=readOneChunkFromInputStream(valueBufferedInputStream);
		    blobSize+=chunk.length;
		    // Updated before each write, so every chunk carries the cumulative size up to and
		    // including itself, which getUploadingBrokenPoint reads back.
		    meta.put("ffs_sum", blobSize+"");
	    	// In the last piece, a short chunk is written as final ('b') and ends the upload. If
	    	// the data is an exact multiple of the chunk size, the last full chunk goes as 'a' and
	    	// a zero-length 'b' chunk follows.
	    	if(chunk.length<commonModule.getChunkMaxSize()&&dataPiece.isLastPiece()){
		    	putBlob( tableName,key , chunkIndex,'b' ,recordVersion,chunk,meta,clock);
		    	return blobSize;
	    	}
		    // For a piece that is not last, the end of the stream stops here, leaving every chunk
		    // marked 'a' so a later piece can resume.
		    if(chunk.length==0)
		    	break;
	    	else{
		    	putBlob( tableName,key , chunkIndex,'a' ,recordVersion,chunk,meta,clock);
		    	chunkIndex=BlockIndex.getNextIndexOfSplitedByString(chunkIndex);
	    	}
		}
		return blobSize;
	}
	/**
	 * The whole array becomes one final chunk "001" under a fresh version; the private putBlob
	 * rejects arrays above the chunk limit.
	 */
	public void putBlob(String tableName,String key , byte[] value,Map<String,String>meta,long clock)  throws  FFSException{
		putBlob( tableName,key , "001",'b', getRandomByDCAsVersion(),value,meta,clock);
	}
	
	UploadingBrokenPoint getUploadingBrokenPoint(String tableName,String key,long recordVersion,String digitSignFromUser) throws FFSException, IOException{
		if(digitSignFromUser==null)
			throw new FFSException(String.format("digitSign of %s %s should not be null!", tableName,key));
		if(recordVersion==initRecordVersion)
			return new UploadingBrokenPoint("000",0);
		// Null means not even the block before the first missing one could be read.
		Block lastBlock=getLastBlockOfSpecialVersion(tableName,key,recordVersion);
		if(lastBlock==null)
			throw new FFSException(String.format("I can not get uploadingBrokenPoint for record %s %s by recordVersion:%d,please be sure the recordVersion is right!And you could get another init uploadingBrokenPoint by recordVersion=-1!", tableName,key,recordVersion));
		Map<String,String>metas=lastBlock.getMetas();
		String digitSign=metas.get("ffs_sign");
		if(!digitSignFromUser.equals(digitSign))
			throw new FFSException(String.format("digitSign of %s %s is diffrent from ffs!", tableName,key));
		String brokenSizeAsStr=metas.get("ffs_sum");
		int brokenSize=0;
		// A missing ffs_sum counts as zero, which falls through to a fresh "000" break point.
		if(brokenSizeAsStr!=null)
			brokenSize=Integer.parseInt(brokenSizeAsStr);
		UploadingBrokenPoint ret;
		if (brokenSize>0){
			ret=new UploadingBrokenPoint(lastBlock.getBlockIndex(),brokenSize);
		}else
			ret=new UploadingBrokenPoint("000",0);
		return ret;
	}
	// walks the blocks until the read fails with code 106, then loads the meta of the last existing block
	private Block getLastBlockOfSpecialVersion(String tableName,String key,long recordVersion) throws  FFSException, IOException {
		// preBlockIndex stays one step behind blockIndex, so when a read fails as not-existing it
		// names the last block that was found.
		String blockIndex="001";
		String preBlockIndex="000";
		try {
			while(true){
				// Only the timestamp column is asked for, since this read only probes whether the
				// block exists.
				readModule.getOneBlock( tableName,  key,  recordVersion+"", blockIndex, new String[]{"timestamp"}) ;
				blockIndex=BlockIndex.getNextIndexOfSplitedByString(blockIndex);
				preBlockIndex=BlockIndex.getNextIndexOfSplitedByString(preBlockIndex);
			}
		} catch (FFSException e) {
			if(commonModule.resolveException(e, ErrorCodeConstants.READ_NOTEXIST_ERROR)){
				try{
					// If block "001" was already missing, this reads "000"; a not-exist failure
					// here yields null.
					BlobBean blobBean=readModule.getOneBlock( tableName,  key,recordVersion+"", preBlockIndex, new String[]{"meta"}) ;
					return new Block(preBlockIndex, blobBean.getMeta());
				}catch (FFSException e1) {
					if(commonModule.resolveException(e1, ErrorCodeConstants.READ_NOTEXIST_ERROR)){
						return null;
					}else{
						throw e1;	
					}
				}
			}else{
				throw e;
			}
		}catch (IOException e) {
			throw e;
		}
	}
	
	private void putBlob(String tableName,String bussinessKey ,String chunkIndex,char isLastChunk ,long recordVersion,byte[] value,Map<String,String>meta,long clock) throws FFSException{
		logger.warn(String.format("Consistency DEBUG  start put blob for %s ~ %s ",tableName,bussinessKey));
		commonModule.checkBussinessKey(bussinessKey);
		if(value.length>commonModule.getChunkMaxSize())
			throw new FFSException(String.format("your blob is bigger than %d,you should put it by InputStream!",commonModule.getChunkMaxSize()));
		if( bussinessKey.indexOf('~')>=0)
			throw new FFSException(String.format("there is protected char:%s in you key:%s",'~',bussinessKey));
		// '~' separates the business key from the suffix, hence the check above. For example, key
		// "img", chunk "001", version 123 and flag 'b' give "img~001123b".
		final KeyEntity key= new KeyEntity(bussinessKey+'~'+chunkIndex+recordVersion+isLastChunk);
		final int tryNum=12;
		//start operation
		for(int i=0;i<tryNum;i++){
			// A new mutator is built on each attempt, so a failed attempt's insertion is not
			// carried over.
			Mutator<String> mutator = HFactory.createMutator(commonModule.getKeyspace(), StringSerializer.get());
			//set meta
			String metaStr="";
			if(meta!=null){
				for(String meta_key:meta.keySet()){
					String meta_value=meta.get(meta_key)==null?"":meta.get(meta_key);
					// Null or empty meta values are skipped and not stored.
					if(meta_value.length()!=0){
						if((meta_key.indexOf('~')<0&&meta_value.indexOf('~')<0))
							metaStr+="~~"+meta_key+'~'+meta_value;
						else
							throw new FFSException(String.format("there is protected char:%s in you meta:%s",'~',key.getFullKey()));
					}
				}
			}
			// The chunk size and version are appended after the user meta, and the leading "~~" is
			// cut off. For example, {a=1} with a 5-byte chunk at version 7 gives
			// "a~1~~ffs_s~5~~ffs_v~7".
			metaStr+="~~ffs_s~"+value.length;
			metaStr+="~~ffs_v~"+recordVersion;
			metaStr=metaStr.substring("~~".length());
			byte[] metaByte=  metaStr.getBytes(Charset.forName("utf-8"));
			// The limit applies to the UTF-8 byte length, not the character count.
			if(metaByte.length>ClientContants.MAX_LENGTH_OF_META)
				throw new FFSException(String.format("meta length is more than %d bytes!",ClientContants.MAX_LENGTH_OF_META));
			HColumn<String, byte[]> column_meta = HFactory.createColumn("meta", metaByte, clock, StringSerializer.get(), BytesArraySerializer.get());
			HColumn<String, byte[]> column_blob = HFactory.createColumn("blob", value, clock, StringSerializer.get(), BytesArraySerializer.get());
			List<HColumn<String, byte[]>> superColumn_value=new ArrayList<HColumn<String, byte[]>>();
			superColumn_value.add(column_meta);
			superColumn_value.add(column_blob );
			// A clock above 1 counts as client-supplied time and adds a "true" flag column.
			boolean isPutWithClientTime=clock>1;
			if (isPutWithClientTime){
				HColumn<String, byte[]> column_put_with_time_flag = HFactory.createColumn("putWithClientTime", BooleanUtils.toStringTrueFalse(isPutWithClientTime).getBytes(), clock, StringSerializer.get(), BytesArraySerializer.get());
				superColumn_value.add(column_put_with_time_flag );
			}
			HSuperColumn<String, String, byte[]> superColumn=HFactory.createSuperColumn("values", superColumn_value, StringSerializer.get(), StringSerializer.get(), BytesArraySerializer.get());
			mutator.addInsertion(key.getFullKey(), tableName, superColumn);
			try {
				// The load-balance bean is registered before each execute and removed in finally,
				// on success or failure alike.
				commonModule.addLoadBalanceRequestBean(key, FFSLoadBalancingPolicy.OperationType.WRITE);
				mutator.execute();
				return;
			} catch (Exception e) {
				// Failures before the twelfth attempt only loop again; the last one is rethrown
				// wrapped.
				String errorMsg=commonModule.dealOperationException(e,tableName,key,i);
				if (i==tryNum-1)
					throw new FFSException(errorMsg,e); 
			}finally{
				logger.warn(String.format("Consistency DEBUG  end put blob for %s ~ %s ",tableName,bussinessKey));
				commonModule.removeCurrentLoadBalanceRequestBean();
			}
		}
	}
	private long getRandomByDCAsVersion() throws FFSException{
		this.tryToInitDC();
         // Version = millis*1000000 + dc*100000 + random below 100000. For example, millis 1000,
         // dc 2 and random 42 give 1000200042.
         return System.currentTimeMillis()*1000000+dc*100000+intRandomAsVersionPartion.nextInt(100000);
}
	
	private void tryToInitDC() throws FFSException{
		try{
			if (dc==-1)
				dc =commonModule.getDCNameConnected();
		}catch (Exception e) {
			throw new FFSException(e);
		}
		// Also reached when the lookup itself returned -1.
		if(dc==-1){
			throw new FFSException("can not get dc name!");
		}
	}
	
	private byte[] readOneChunkFromInputStream(BufferedInputStream value) throws IOException {
		// The stream is read in 256 KiB units until at least the chunk maximum is gathered or the
		// stream ends.
		int unitSize=262144;
		List<byte[]> unitSet=new ArrayList<byte[]>();
		int chunkSize=0;
		do{
		    byte[] readUnit= new byte[unitSize];
		    int bytesGot=value.read(readUnit);
		    if(bytesGot==-1)
		    	break;
		    // Short reads are trimmed, so the unit lengths add up to chunkSize and the copy below
		    // fills ret exactly.
		    if(bytesGot<unitSize)
		    	unitSet.add(Arrays.copyOf(readUnit, bytesGot));
		    else
		    	unitSet.add(readUnit);
		    chunkSize+=bytesGot;
		}while (chunkSize<commonModule.getChunkMaxSize());
		// At end of stream no unit is added, and an empty array is returned, which putBlob treats
		// as end of data.
		byte[] ret=new byte[chunkSize];
		int desPos=0;
		for(int i=0;i<unitSet.size();i++){
			System.arraycopy(unitSet.get(i), 0,ret, desPos,unitSet.get(i).length);
			desPos+=unitSet.get(i).length;
		}
		return ret;
	}
}
