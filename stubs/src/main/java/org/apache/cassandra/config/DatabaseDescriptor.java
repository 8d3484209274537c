/*
 * Stand-in for the node's configuration: its settings come from system properties with plain
 * defaults (data directory ./data, address 127.0.0.1, datacenter dc1, rack rack1).
 */
package org.apache.cassandra.config;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Duration;

import com.datastax.bdp.db.backups.BackupService;
import com.datastax.bdp.db.backups.BackupsRepository;
import org.apache.cassandra.dht.IPartitioner;
import org.apache.cassandra.dht.Murmur3Partitioner;
import org.apache.cassandra.locator.IEndpointSnitch;

public class DatabaseDescriptor
{
    private static File dataDirectory;
    private static InetAddress listenAddress;
    private static String localDataCenter;
    private static String localRack;
    private static Duration roleLockoutExpireDuration;

    /** Sets the node up from its settings; called once by the node start. */
    public static synchronized void daemonInitialization()
    {
        clientInitialization();
        backupService = null;
    }

    /** Sets up what offline tools need: the same settings as the node. */
    public static synchronized void clientInitialization()
    {
        dataDirectory = new File(System.getProperty("node.data_dir", "data"));
        try
        {
            listenAddress = InetAddress.getByName(System.getProperty("node.listen_address", "127.0.0.1"));
        }
        catch (UnknownHostException e)
        {
            throw new IllegalArgumentException(e);
        }
        localDataCenter = System.getProperty("node.datacenter", "dc1");
        localRack = System.getProperty("node.rack", "rack1");
        roleLockoutExpireDuration = Duration.ofSeconds(Long.getLong("node.role_lockout_expire_seconds", 3600L));
    }

    public static File getDataDirectory()
    {
        return dataDirectory;
    }

    public static InetAddress getListenAddress()
    {
        return listenAddress;
    }

    public static String getLocalDataCenter()
    {
        return localDataCenter;
    }

    public static String getLocalRack()
    {
        return localRack;
    }

    public static Duration getRoleLockoutExpireDuration()
    {
        return roleLockoutExpireDuration;
    }

    /** The timeout of requests to other nodes in milliseconds (node.rpc_timeout_ms). */
    public static long getRpcTimeout()
    {
        return Long.getLong("node.rpc_timeout_ms", 10000L);
    }

    /** Setting node.write_request_timeout_in_ms (default 2000). */
    public static long getWriteRpcTimeout()
    {
        return Long.getLong("node.write_request_timeout_in_ms", 2000L);
    }

    private static BackupService backupService;

    /**
     * The node's backup service, created on first use after the node's set up; settings
     * node.backup_service_enabled (default false), node.backups_max_retry_attempts (5) and
     * node.backup_staging_directory (none: tasks stage in the data directory).
     */
    public static synchronized BackupService getBackupService()
    {
        if (backupService == null)
        {
            BackupServiceConfig config = new BackupServiceConfig();
            config.setEnabled(Boolean.parseBoolean(System.getProperty("node.backup_service_enabled", String.valueOf(BackupServiceConfig.DEFAULT_ENABLED))));
            config.setBackups_max_retry_attemps(Integer.getInteger("node.backups_max_retry_attempts", config.getBackupsMaxRetryAttempts()));
            config.setStaging_directory(System.getProperty("node.backup_staging_directory"));
            backupService = new BackupService(config, new BackupsRepository());
        }
        return backupService;
    }

    public static BackupsRepository getBackupsRepository()
    {
        return getBackupService().getBackupsRepository();
    }

    /** The snitch of this node alone: its datacenter is node.datacenter. */
    public static IEndpointSnitch getEndpointSnitch()
    {
        return new IEndpointSnitch()
        {
            public String getLocalDatacenter()
            {
                return localDataCenter;
            }
        };
    }

    /** The node's partitioner: tokens are 64-bit murmur3 hashes. */
    public static IPartitioner getPartitioner()
    {
        return Murmur3Partitioner.instance;
    }

    public static String getPartitionerName()
    {
        return Murmur3Partitioner.class.getName();
    }
}
