/*
 * Holds the string and char constants used on the client side: the client system table and its
 * column names, error message keys, record column names, split-object indexes and chunk flags.
 * Constants extends this class, so its ByteBuffer forms can use these names unqualified. The
 * static block fills the two one-byte flag buffers, and checkGivenLastChunkOrNotFlagIllegal
 * accepts only the two flag chars.
 */
package org.apache.cassandra.extend.midlayer.common;

import java.nio.ByteBuffer;

public class ClientContants {
	//the constants used by client start 
    public static final String                    TEST_KEYSPACE = "TEST_KEYSPACE";

    /**
     * addKeyspace creates a table with this name in every new keyspace. getLoginInfo and
     * updateSystemClientTableComment find that table by this name.
     */
    public static final String SYSTEM_TABLE_NAME_USED_BY_CLIENT = "SYSTEM_TABLE_NAME_USED_BY_CLIENT";
    public static final String SYSTEM_COLUMN_DC_NAME_STR        = "DC_NAME";
    public static final String SYSTEM_COLUMN_KEY                = "SYSTEM";
    public static final String SYSTEM_COLUMN_PARTITION_TABLE_STR = "PARTITION_TABLE";
    public static final String SYSTEM_FORCE_REPLICATE_STR        = "FOCUS_REPLICATE";
    
    public static final String SYSTEM_COLUMN_PARTITION_TABLE_CHECK_STR = "PARTITION_TABLE_CHECK";
	
    //bad requests status
    public static final String ERROR_MESSAGE = "error_message";
    public static final String ERROR_MESSAGE_FAIL_CANNOT_ACCEPT_WRITE = "bdb_write_not_writable";
    public static final String ERROR_MESSAGE_FAIL_WRITE_SUFFICIENT = "bdb_write_not_sufficient";
    public static final String ERROR_MESSAGE_FAIL_MISS_PARTITION = "bdb_miss_partition";
    public static final String ERROR_MESSAGE_FAIL_READ_NOTEXIST = "bdb_read_not_exist";

    public static final String ERROR_MESSAGE_FAIL_REQUEST_FORBIDEN = "request forbiden";
    
    public static final String ERROR_MESSAGE_PARTITION_DISTRIBUTION_ON_SOURCE_IS_OLD = "partition_distribution_on_source_is_old";
    public static final String ERROR_MESSAGE_PARTITION_DISTRIBUTION_ON_TARGET_IS_OLD = "partition_distribution_on_target_is_old";

    // operate columns used by client
    public static final String VALUE_RECORD_LENGTH_STR                       = "RECORD_LENGTH";
    public static final String VALUE_TOP_RECORD_STR             = "TOP_RECORD";
    public static final String VALUE_COPY_RECORD_STR            = "COPY_RECORD";
    public static final String VALUE_CUT_RECORD_STR             = "CUT_RECORD";
    public static final String VALUE_SUPER_STR                  = "values";
    public static final String VALUE_TIMESTAMP_STR              = "timestamp";
    /**
     * addTable declares its meta and blob columns with these same literals, so changing them here
     * does not change tables that already exist.
     */
    public static final String VALUE_META_STR                    = "meta";
    public static final String VALUE_BLOB_STR                    = "blob";
    public static final String VALUE_PUTWITHCLIENTTIME_STR       = "putWithClientTime";
    public static final String VALUE_VERSION_STR                 = "version";
    public static final String VALUE_IS_LAST_CHUNK_STR           = "is_last_chunk";
    // length of meta is less than 4K
    public static final int           MAX_LENGTH_OF_META = 4096;

    public static final char   PROTECTED_CHAR            = '~';
    //初始splited object index
    public static final String DEFAULT_INDEX_OF_SPLITED_OBJECT = "000";

    //init splited object index
    public static final char   DEFAULT_INDEX_OF_SPLITED_CHAR = '0';

    public static final String FIRST_INDEX_OF_SPLITED_OBJECT = "001";
    
    //init splited object index
    public static final char   FIRST_INDEX_OF_SPLITED_CHAR = '1';
    
    public static final String MAX_INDEX_OF_USE_SPLITED_OBJECT = "zzy";
    
    // max index of spliteobject
    public static final char   MAX_INDEX_OF_SPLITED_OBJECT = 'z';

    /**
     * 'b' marks a last chunk and 'a' any other chunk; checkGivenLastChunkOrNotFlagIllegal rejects
     * every other char.
     */
    public static final char   LAST_CHUNK_OF_SPLITED_OBJECT    = 'b';
    public static final char   NOT_LAST_CHUNK_OF_SPLITED_OBJECT    = 'a';

    /**
     * Nineteen zeros, the same digit count as Long.MAX_VALUE.
     */
    public static final String DEFAULT_VERSION_OF_OBJECT    = "0000000000000000000";

    /**
     * Each buffer wraps a fresh two-byte array with position 1 and limit 2, so only the second
     * byte is visible. The static block then writes the flag char across both bytes.
     */
    public static final ByteBuffer LAST_CHUNK_OF_SPLITED_OBJECT_AS_BYTEBUFFER    = ByteBuffer.wrap(new byte[2], 1, 1);
    public static final ByteBuffer NOT_LAST_CHUNK_OF_SPLITED_OBJECT_AS_BYTEBUFFER    = ByteBuffer.wrap(new byte[2], 1, 1);
    
    /**
     * putChar(0, ...) is an absolute write, so the position stays at 1. In the default big-endian
     * order byte 0 gets the char's high byte and byte 1 its low byte. For 'b' (0x0062) the visible
     * byte is 0x62, the ASCII 'b', so each buffer reads as the one-byte flag.
     */
    static
    {
        LAST_CHUNK_OF_SPLITED_OBJECT_AS_BYTEBUFFER.putChar(0, LAST_CHUNK_OF_SPLITED_OBJECT);
        NOT_LAST_CHUNK_OF_SPLITED_OBJECT_AS_BYTEBUFFER.putChar(0, NOT_LAST_CHUNK_OF_SPLITED_OBJECT);
    }
    
    /**
     * Throws an unchecked RuntimeException rather than a declared exception; for example 'c' fails
     * with the message illegal lastChunkOrNotFlag:c.
     */
    public static void checkGivenLastChunkOrNotFlagIllegal(char currentFlag)
    {
    	if(LAST_CHUNK_OF_SPLITED_OBJECT != currentFlag && NOT_LAST_CHUNK_OF_SPLITED_OBJECT != currentFlag)
    	{
    		throw new RuntimeException("illegal lastChunkOrNotFlag:" + currentFlag);
    	}
    }

}
