/*
 * JMX operations for controlling a node, covering stop, migration, partition calculation, property
 * changes, rebalance cleanup and reset, cleaner control, token and load-weight settings, the
 * watching processor, master lock release and keyspace updates. Operations declared with throws
 * Exception pass failures back to the JMX caller.
 */
package org.apache.cassandra.extend.monitor.mbean;

public interface ManagerMXBean
{
    public boolean stop();
    
    public void migration() throws Exception;
    
    public void putCalculatePartitionCommand() throws Exception;
    
    /**
     * SystemPropertiesDTO is a parameter of an MXBean operation, so it must be convertible to a
     * JMX open type.
     */
    public void modifySystemProperties(SystemPropertiesDTO systemPropertiesDTO);
    
    /**
     * delete rebalance obsoleted data.
     */
    public void cleanRebalanceObsoletedData() throws Exception;
    /**
     *reset rebalance command, from which, the cluster will start a new fresh rebalance task.
     */
    public void resetRebalanceCommand() throws Exception;
    
    public void flushVersion();
    
    public void stopCleaner();
    
    public void recoveryCleaner();
    
    public void setToken(String setTokenDTO);
    
    public void startWatchingProcessor();
    
    public void releaseMasterLock(String lock, String release);
    
    public void setLoadweight(String ip);
    
    /**
     * Column families arrive as an undecoded byte array whose format this interface does not
     * define.
     */
    public void updateKeystore(String keyspace, byte[] columnfamilies);
    
    public void startWriteRecordKey(String skeyspace);
}
