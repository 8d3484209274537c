package com.datastax.bdp.hadoop.mapred;

import java.io.IOException;
import java.util.Map;

/**
 * MBean API for inspecting the current JobTracker.
 */
public interface JobTrackerManagerMXBean
{
    /**
     * Plain string map so remote JMX clients can read it as an MXBean open type.
     */
    public Map<String, String> listJobTrackerNodes() throws IOException;

    /**
     * Get the host:port String for the address of the Jobtracker. If you want
     * the InetAddress object you will have to parse this string yourself.
     */
    public String getJobTrackerAddress() throws IOException;

}
