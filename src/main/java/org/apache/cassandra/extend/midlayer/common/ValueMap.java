/*
 * Holds one record's columns, keyed by column name, together with a write timestamp, a delete
 * flag, a version string, a last-chunk marker and an optional full serialized record value. The
 * static block hands BlobRecordSerializer an instance of the nested token class. Because that
 * class's constructor is private, only ValueMap can create the token; setFullRecordValue asks for
 * one as a parameter but does not check it.
 */
package org.apache.cassandra.extend.midlayer.common;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.apache.cassandra.extend.serialize.BlobRecordSerializer;

/**
 *Represent a one record except recordKey.
 *
 *
 */
public class ValueMap
{
    /**
     * ByteBuffer keys hash and compare by their remaining bytes, so changing a key buffer's
     * position after putColumn makes that column impossible to find.
     */
    private Map<ByteBuffer, ByteBuffer> columns = new HashMap<ByteBuffer, ByteBuffer>();
    private byte[] fullRecordValue = null;
    
    private long timestamp;
    private boolean isDelete;
    private char lastChunkFlag;

    static
    {
        BlobRecordSerializer.registeInvokeIdentifyOfSettingFullRecordValue(new InvokeIdentifyOfSettingFullRecordValue());
    }
    
    private String version;
    
    public ValueMap(long timestamp, boolean isDelete)
    {
        this.timestamp = timestamp;
        this.isDelete = isDelete;
    }
    
    public void putColumn(ByteBuffer columnName, ByteBuffer columnValue)
    {
        this.columns.put(columnName, columnValue);
    }    

    /**
     * Get the timestamp for what we will write to cassandra.
     */
    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }
    
    public ByteBuffer getColumnValue(ByteBuffer columnName)
    {
        return columns.get(columnName);
    }

    public boolean isDelete()
    {
        return isDelete;
    }
    
    public byte[] getFullRecordValue()
    {
        // Throws until setFullRecordValue has stored a non-null array.
        if(fullRecordValue == null)
            throw new RuntimeException("you should call this method from a VaueMap object has been deSerialized by RecordSerializer!");
        return this.fullRecordValue;
    }
    
    public void setFullRecordValue(byte[] fullRecordValue, InvokeIdentifyOfSettingFullRecordValue invokeIdentifyOfSettingFullRecordValue)
    {
        this.fullRecordValue = fullRecordValue;
    }
    
    /**
     * Counts only value bytes between position and limit; column names are excluded. For example,
     * values with 3 and 5 bytes remaining give 8, and an empty map gives 0.
     */
    public int size()
    {
        int ret = 0;
        
        for(ByteBuffer column : columns.values())
            ret += column.remaining();
        
        return ret;
    }
    public void setToLastChunk()
    {
        this.lastChunkFlag = 'b';
    }
    
    public boolean isLastChunk()
    {
        return 'b' == this.lastChunkFlag;
    }
    /**
     * Serves only as a capability token: its private constructor means it can be created only
     * inside ValueMap.
     */
    public static class InvokeIdentifyOfSettingFullRecordValue
    {
        private InvokeIdentifyOfSettingFullRecordValue(){}
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }
}
