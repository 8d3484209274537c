/*
 * Answers JobTracker MBean queries by delegating to the static plugin field. That field must be
 * non-null before any call, or a NullPointerException follows. The address string appends the port
 * from a shared job configuration.
 */
package com.datastax.bdp.hadoop.mapred;

import com.datastax.bdp.plugin.JobTrackerManagerPlugin;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;

/**
 * Provides the MBean API to get the address of the current JobTracker.
 */
public class JobTrackerManager implements JobTrackerManagerMXBean
{
    private static final CassandraJobConf conf = new CassandraJobConf();

    public static JobTrackerManagerPlugin plugin = null;

    public String getJobTrackerAddress() throws IOException
    {
        return getJobTracker().getHostAddress() + ":" + conf.getJTPort();
    }


    public static InetAddress getJobTracker()
    {
        return plugin.getJobTracker();
    }

    public static InetAddress getJobTracker(String dc)
    {
        return plugin.getJobTracker(dc);
    }

    public Map<String, String> listJobTrackerNodes()
    {
        return plugin.listJobTrackerNodes();
    }
}
