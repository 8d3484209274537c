/*
 * Loads a properties file from the classpath when constructed, copies ZooKeeper, replication,
 * rebalance, segment and port settings into fields, and redirects the JVM's standard error and
 * standard output into files under a required log directory. All loading happens in the
 * constructor, so any instance that is obtained has already read its settings, or construction
 * threw. The field initializers are overwritten by set during construction, so when a key is
 * absent the value that applies is the default passed to props.getInt in set. A few setters let
 * replication and rebalance tuning be changed afterwards; nothing re-reads the file.
 */
package org.apache.cassandra.extend.midlayer.common;

import com.google.inject.Inject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.apache.cassandra.extend.midlayer.utils.Props;
import org.apache.cassandra.extend.midlayer.utils.Utils;
import org.apache.log4j.Logger;

/**
 *The class is responsible for loading the system properties store from the the system_parames.properties,
 *and keep them.
 *
 *
 */
public class SystemPropertiesManager
{
    private static Logger logger = Logger.getLogger(SystemPropertiesManager.class);
    
    private final String systemPropertiesFile = "system_parames.properties";
    /**
     * Becomes true only when the property is exactly "yes"; "YES", "true" or a missing key all
     * leave it false.
     */
    private boolean startReplication = false;
    private String zookeeperServers = "";
    private String zookeeperAuthentication = null;
    
    private int myRelicationOutboundTcpConnections = 5;
    private int replicationCollectionSizeOfOnePath = 1048576;
    private int replicationMaxRowNum = 100;
    private int replicationConcurrentFetchingTaskNum = 3;
    
    private int rebalanceCollectionSizeOfOnePath = 10485760;
    private int rebalanceMaxRowNum = 100;
    private int rebalanceConcurrentFetchingTaskNum = 3;
    
    private int maxOfOneSegment= 100000;
    // the tcp listen port of server_demon on every node.
    private int serverDemonPort = 7199;
    // the tcp listen port of monitor.
    private int monitorServerPort = 7198;
    
    /**
     * Construction has process-wide side effects: it sets a system property and replaces
     * System.out and System.err, so building a second instance redirects both streams again and
     * truncates the log files.
     */
    @Inject
    public SystemPropertiesManager()
    {
        this.loadConfiguration();
    }
    
    private void loadConfiguration() 
    {
        Properties properties = Utils.loadPropertiesFileFromClassPath(systemPropertiesFile);
        Props props = new Props(properties);
        this.set(props);
    }
    
    private void set(Props props)
    {
        // The comparison is case-sensitive and done against the literal, so a null from the lookup
        // cannot cause an exception here.
        String startReplicationStr = props.getString("startReplication", "no");
        if("yes".equals(startReplicationStr))
        {
            startReplication = true;
        }
        zookeeperServers = props.getString("zookeeperServers", "no zookeeper servers url");
        // A null default means an absent key leaves authentication null, not an empty string.
        zookeeperAuthentication = props.getString("zookeeperAuthentication", null);
        
        replicationCollectionSizeOfOnePath = props.getInt("replicationCollectionSizeOfOnePath", 1048576);
        replicationMaxRowNum = props.getInt("replicationMaxRowNum", 100);
        replicationConcurrentFetchingTaskNum = props.getInt("replicationConcurrentFetchingTaskNum", 3);
        myRelicationOutboundTcpConnections = props.getInt("relicationOutboundTcpConnections", 5);
        
        rebalanceCollectionSizeOfOnePath = props.getInt("rebalanceCollectionSizeOfOnePath", 10485760);
        rebalanceMaxRowNum = props.getInt("rebalanceMaxRowNum", 100);
        rebalanceConcurrentFetchingTaskNum = props.getInt("rebalanceConcurrentFetchingTaskNum", 6);
        
        // logDir has no default; without it construction fails before any stream is redirected or
        // any later key is read.
        String logDir = props.getString("logDir", null);
        if(logDir == null)
            throw new RuntimeException("you have not set logDir!");
        // Published as a JVM system property before the directories and files are created.
        System.setProperty("logDir", logDir);
        try
        {
            File logDirFile = new File(logDir);
            // The result of mkdirs is ignored; if the directory cannot be created, the failure
            // shows up when the output streams are opened below.
            if(!logDirFile.exists())
                logDirFile.mkdirs();
            
            File errFile = new File(logDir, "err.log");
            // createNewFile does nothing if the file already exists; the FileOutputStream below
            // still truncates it, because it is not opened in append mode.
            errFile.createNewFile();
            
            File stdFile = new File(logDir, "std.log");
            stdFile.createNewFile();
            
            // PrintStream is built without autoflush over a buffered stream, so written text
            // reaches err.log or std.log only when the buffer fills or the stream is flushed.
            PrintStream errPrintStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(errFile)));
            System.setErr(errPrintStream);
            PrintStream stdPrintStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(stdFile)));
            System.setOut(stdPrintStream);
        }
        catch(Exception e)
        {
            // Any I/O failure is wrapped unchecked, which makes the constructor, and so Guice
            // injection, fail.
            throw new RuntimeException(e);
        }
        
        // These keys are read only after logDir succeeds, so a missing logDir leaves them at their
        // field defaults on a half-built object that is then discarded.
        maxOfOneSegment = props.getInt("maxOfOneSegment", 100000);
        
        serverDemonPort = props.getInt("serverDemonPort", 7199);
        
        monitorServerPort = props.getInt("monitorServerPort", 7198);
    }

    public boolean isStartReplication()
    {
        return startReplication;
    }

    public String getZookeeperServers()
    {
        return zookeeperServers;
    }

    public String getZookeeperAuthentication()
    {
        return zookeeperAuthentication;
    }

    public int getMaxOfOneSegment()
    {
        return maxOfOneSegment;
    }

    public int getMyRelicationOutboundTcpConnections()
    {
        return myRelicationOutboundTcpConnections;
    }

    public int getReplicationCollectionSizeOfOnePath()
    {
        return replicationCollectionSizeOfOnePath;
    }

    public int getRebalanceCollectionSizeOfOnePath()
    {
        return rebalanceCollectionSizeOfOnePath;
    }

    public int getReplicationMaxRowNum()
    {
        return replicationMaxRowNum;
    }

    public int getRebalanceMaxRowNum()
    {
        return rebalanceMaxRowNum;
    }

    
    public void setReplicationCollectionSizeOfOnePath(
            int replicationCollectionSizeOfOnePath)
    {
        this.replicationCollectionSizeOfOnePath = replicationCollectionSizeOfOnePath;
    }

    public void setReplicationMaxRowNum(int replicationMaxRowNum)
    {
        this.replicationMaxRowNum = replicationMaxRowNum;
    }
    
    public void setRebalanceCollectionSizeOfOnePath(
            int rebalanceCollectionSizeOfOnePath)
    {
        this.rebalanceCollectionSizeOfOnePath = rebalanceCollectionSizeOfOnePath;
    }

    public void setRebalanceMaxRowNum(int rebalanceMaxRowNum)
    {
        this.rebalanceMaxRowNum = rebalanceMaxRowNum;
    }

    public int getMonitorServerPort()
    {
        return monitorServerPort;
    }

    public int getServerDemonPort()
    {
        return serverDemonPort;
    }

    public int getReplicationConcurrentFetchingTaskNum()
    {
        return replicationConcurrentFetchingTaskNum;
    }

    public int getRebalanceConcurrentFetchingTaskNum()
    {
        return rebalanceConcurrentFetchingTaskNum;
    }

    public void setReplicationConcurrentFetchingTaskNum(
            int replicationConcurrentFetchingTaskNum)
    {
        this.replicationConcurrentFetchingTaskNum = replicationConcurrentFetchingTaskNum;
    }
    
    public void setRebalanceConcurrentFetchingTaskNum(
            int rebalanceConcurrentFetchingTaskNum)
    {
        this.rebalanceConcurrentFetchingTaskNum = rebalanceConcurrentFetchingTaskNum;
    }

    
}
