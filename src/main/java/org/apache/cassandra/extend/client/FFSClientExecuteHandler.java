/*
 * Runs one copy or cut of a record as a Runnable and lets the submitter block on its outcome. run
 * stores the module's success flag and counts the latch down in a finally block. get therefore
 * returns once run ends, or throws TimeoutException after 60 seconds. isOperateSucc reports the
 * flag; it stays false when the operation throws.
 */
package org.apache.cassandra.extend.client;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Copies or cuts one record to another table on the client's pool; get() waits for the outcome.
 */
class FFSClientExecuteHandler implements Runnable {
	private static final Log logger = LogFactory.getLog(FFSClientExecuteHandler.class);

	private static final long TIMEOUT_SECONDS = 60;

	private final FFSClientCommonModule commonModule;
	private final String fromTableName;
	private final String key;
	private final String toDataBase;
	private final String toTableName;
	private final boolean isDeleteSourceData;
	private final CountDownLatch done = new CountDownLatch(1);
	private volatile boolean operateSucc;

	FFSClientExecuteHandler(FFSClientCommonModule commonModule, String fromTableName, String key, String toDataBase,
			String toTableName, boolean isDeleteSourceData) {
		this.commonModule = commonModule;
		this.fromTableName = fromTableName;
		this.key = key;
		this.toDataBase = toDataBase;
		this.toTableName = toTableName;
		this.isDeleteSourceData = isDeleteSourceData;
	}

	public void run() {
		try {
			// An FFSException is logged and leaves the flag false, so the caller sees a failure
			// instead of an exception.
			operateSucc = commonModule.copyOrCutDataToOtherTable(fromTableName, key, toDataBase, toTableName,
					isDeleteSourceData);
		} catch (FFSException e) {
			logger.warn("copy or cut failed for key:" + key, e);
		} finally {
			done.countDown();
		}
	}

	void get() throws TimeoutException {
		try {
			// An interrupt is reported as a timeout too, with the thread's interrupt flag restored
			// for the caller.
			if (done.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
				return;
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		throw new TimeoutException("no result for key:" + key);
	}

	boolean isOperateSucc() {
		return operateSucc;
	}

	String getKey() {
		return key;
	}
}
