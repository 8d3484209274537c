/*
 * Deletes the row for a business key with up to twelve attempts. It relies on
 * FFSClientCommonModule for the keyspace, the key check, the routing data and the choice of
 * whether a failure is retried.
 */
package org.apache.cassandra.extend.client;

import me.prettyprint.cassandra.serializers.StringSerializer;
import me.prettyprint.hector.api.factory.HFactory;
import me.prettyprint.hector.api.mutation.Mutator;

import org.apache.cassandra.extend.midlayer.common.KeyEntity;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ffs 客户端删除功能
 */
class FFSClientDeleteModule {
    private static final Log logger = LogFactory.getLog(FFSClientDeleteModule.class);

    private FFSClientCommonModule commonModule;

    FFSClientDeleteModule(FFSClientCommonModule commonModule) {
        this.commonModule = commonModule;
    }

    /**
     * 根据业务Key删除Blob数据
     * 
     * @param cfName
     * @param bussinessKey
     * @param clock
     */
    public void delete(String cfName, String bussinessKey, long clock) throws FFSException {
        logger.warn(String.format("Consistency DEBUG  start delete blob for %s ~ %s ", cfName,
                bussinessKey));
        commonModule.checkBussinessKey(bussinessKey);
        // Row key is the business key, '~', 22 zeros and 'b': "k1" becomes "k1~" followed by 22
        // zeros and "b".
        KeyEntity key = new KeyEntity(bussinessKey + '~' + "000" + "0000000000000000000"
                + 'b');
        int tryNum = 12;
        for (int i = 0; i < tryNum; i++) {
            // A mutator is emptied when it is sent, so each attempt builds its own.
            Mutator<String> mutator = HFactory.createMutator(commonModule.getKeyspace(),
                    StringSerializer.get());
            // Row deletion at the caller's clock with no column names, so the whole row in cfName
            // is removed.
            mutator.addDeletion(key.getFullKey(), cfName, clock);
            try {
                commonModule.addLoadBalanceRequestBean(key, FFSLoadBalancingPolicy.OperationType.WRITE);
                mutator.execute();
                break;
            } catch (Exception e) {
                // Errors that are not retried throw out of dealOperationException at once; the
                // others sleep 500 ms times i, so the twelfth failure comes after 33 s of back-off
                // in all, counting the sleep on that last failure.
                String errorMsg = commonModule.dealOperationException(e, cfName, key, i);
                if (i == tryNum - 1) {// 最后一次抛出异常
                    throw new FFSException(errorMsg, e);
                }
            } finally {
                // Runs on every attempt, so a retried delete logs several end lines, and it clears
                // the routing data before the next try.
                logger.warn(String.format("Consistency DEBUG  end delete blob for %s ~ %s ",
                        cfName, bussinessKey));
                commonModule.removeCurrentLoadBalanceRequestBean();
            }
        }
    }

}
