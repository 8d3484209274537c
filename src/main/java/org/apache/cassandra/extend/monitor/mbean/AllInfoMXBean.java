/*
 * Read-only JMX view of a node, covering node and basic info, current and pending partition maps,
 * rebalance and replication progress, data cleanup status, record counts, watcher liveness and
 * master lock ownership. The MXBean suffix makes JMX map the DTO return types to open types for
 * remote clients.
 */
package org.apache.cassandra.extend.monitor.mbean;

import java.util.List;
import java.util.Map;

public interface AllInfoMXBean
{
    public NodeInfoDTO getInfo();
    
    public List<BasicInfoDTO> getBasicInfoDTO();
    
    public Map<String, List<Integer>> getPatitions();
    public Map<String, List<Integer>> getTobePatitions();
    
    public TempDTO getReblanceProcess();
    /**
     * Declared to throw, so a JMX client has to handle a failure of the check itself as well as a
     * false result.
     */
    public boolean hadCompletedReblance() throws Exception;
    
    public List<TempDTO> getReplicationProcess();
    
    public VersionDTO getVersionInfos();
    
    public boolean allSourcesHaveCleanedObosoletedData();
    
    public boolean doingCleanObsoletedData();
    
    /**
     * how many records should be rebalanced.
     */
    public long howManyRecordsShouldBeRebalancedOut();
    /**
     * how many records has been rebalanced.
     */
    public long howManyRecordsRebalancedIn();
    
    public boolean watchingProcessorIsAlive();
    
    public String masterLockBelongToWhichNode(String ip);
    
    public String getIp(String node);
    
    /**
     * Returns raw bytes, and both byte-array methods leave it to the caller to know how to decode
     * them.
     */
    public byte[] calculateSizeForTables();

    public byte[] requestInfo();
}
