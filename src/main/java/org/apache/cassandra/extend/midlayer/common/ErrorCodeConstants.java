/*
 * Defines the numeric error codes carried at the front of error messages and classifies a message
 * by the number before its separator. isValidErrorCode checks that number against the plain error
 * codes, and isValidRetryErrorCode checks it against the codes meant for retry. Both lists are
 * filled once in the static block and only read afterwards.
 */
package org.apache.cassandra.extend.midlayer.common;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 为前台返回错误的错误码
 *
 */
public class ErrorCodeConstants {
	
	// 分区不存在
	public static final int MISS_PARTITION_ERROR = 100;
	
	// 不能接受数据的状态
	public static final int CANNOT_ACCEPT_WRITE_ERROR = 101;
	
	// 一致性无法达到
	public static final int CONSISTENCY_WRITE_ERROR = 102;
	
	// 操作后台(bdb或者Cassandra)异常
	public static final int SERVER_INNER_ERROR = 103;
	
	// bdb服务器无法写入数据，但是已经写入足够的场景
	public static final int WRITE_SUFFICIENT_ERROR = 104;
	
	// bdb服务器miss_partition_error错误码，供服务器自己使用
	public static final int SERVER_MISS_PARTITION_ERROR = 105;
	
	//查询读的时候出现exist返回此，删除的key返回此
	public static final int READ_NOTEXIST_ERROR = 106;
	
	//hints暂存不了写
	public static final int REQUEST_FORBIDEN = 107;
	
	//--------------------------------- client 端,server端不可捕获 --------------------------------------- begin//
	
	// 无效节点
	public static final int INVALID_NODE_ERROR = 201;
	
	//--------------------------------- client 端,server端不可捕获 --------------------------------------- end//
	/**
	 * 需要暂时重试的错误码
	 */
	// 内部异常，需要重试
	public static final int SERVER_INNER_ERROR_NEED_RETRY = 203;
    public static final int ALL_HOSTS_DOWN_ERROR_NEED_RETRY = 999;
    
    //  错误信息在message之前，固定特征符
    public static final String SIPLTED_ERRORCODE_WITH_ERRORMESSAGE_STR = "::";

    //错误码
    private static final List<Integer> errorCodes = new ArrayList<Integer>();
    /**
     * errorCodes holds 100 through 106 and retryErrorCodes holds 201 and 203; a code in neither
     * list fails both checks.
     */
    private static final List<Integer> retryErrorCodes = new ArrayList<Integer>();

    static {
    	errorCodes.add(MISS_PARTITION_ERROR);
    	errorCodes.add(CANNOT_ACCEPT_WRITE_ERROR);
    	errorCodes.add(CONSISTENCY_WRITE_ERROR);
    	errorCodes.add(SERVER_INNER_ERROR);
    	errorCodes.add(WRITE_SUFFICIENT_ERROR);
    	errorCodes.add(SERVER_MISS_PARTITION_ERROR);
    	errorCodes.add(READ_NOTEXIST_ERROR);
    	
    	retryErrorCodes.add(INVALID_NODE_ERROR);
    	retryErrorCodes.add(SERVER_INNER_ERROR_NEED_RETRY);
    }
    
    /**
     * StringUtils.split treats "::" as a set of separator chars, so any run of ':' splits and
     * empty tokens are dropped. For example "103::server down" yields 103, which is in errorCodes,
     * so the result is true. Null input gives a null array and "" an empty one, and both return
     * false. A first token that is not an integer, such as in "abc::x", makes valueOf throw, which
     * also returns false.
     */
    public static boolean isValidErrorCode(String errorMessage) 
    {
		//解析该字符串，找到其中的错误码,字符串的格式应该为： + SIPLTED_ERRORCODE_WITH_ERRORMESSAGE_STR +
		String [] errorMessages = StringUtils.split(errorMessage, SIPLTED_ERRORCODE_WITH_ERRORMESSAGE_STR);
		if (null == errorMessages || 0 == errorMessages.length) {
			return false;
		}
		try {
	    	Integer errorCode = Integer.valueOf(errorMessages[0]);
	    	return errorCodes.contains(errorCode);
		} catch (Exception e) {
			return false;
		}
    }
    
    /**
     * Parses exactly like isValidErrorCode but checks retryErrorCodes, so "203::busy" returns true
     * here and false there.
     */
    public static boolean isValidRetryErrorCode(String errorMessage) 
    {
		//解析该字符串，找到其中的错误码,字符串的格式应该为： + SIPLTED_ERRORCODE_WITH_ERRORMESSAGE_STR +
		String [] errorMessages = StringUtils.split(errorMessage, SIPLTED_ERRORCODE_WITH_ERRORMESSAGE_STR);
		if (null == errorMessages || 0 == errorMessages.length) {
			return false;
		}
		try {
	    	Integer errorCode = Integer.valueOf(errorMessages[0]);
	    	return retryErrorCodes.contains(errorCode);
		} catch (Exception e) {
			return false;
		}
    }
}
