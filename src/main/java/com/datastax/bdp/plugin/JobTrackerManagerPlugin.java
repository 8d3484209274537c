/*
 * Maps datacenter names to job tracker addresses in a concurrent map. The constructor seeds it
 * with only this node for the local datacenter, and the no-argument getter reads that entry.
 */
package com.datastax.bdp.plugin;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Knows the job tracker node of each datacenter; the local datacenter's tracker is this node.
 */
public class JobTrackerManagerPlugin
{
    private final String localDataCenter;
    private final Map<String, InetAddress> jobTrackers = new ConcurrentHashMap<>();

    public JobTrackerManagerPlugin(String localDataCenter, InetAddress localAddress)
    {
        this.localDataCenter = localDataCenter;
        jobTrackers.put(localDataCenter, localAddress);
    }

    public InetAddress getJobTracker()
    {
        return getJobTracker(localDataCenter);
    }

    public InetAddress getJobTracker(String dc)
    {
        // Null for a datacenter with no recorded tracker.
        return jobTrackers.get(dc);
    }

    public Map<String, String> listJobTrackerNodes()
    {
        Map<String, String> nodes = new ConcurrentHashMap<>();
        jobTrackers.forEach((dc, address) -> nodes.put(dc, address.getHostAddress()));
        return nodes;
    }
}
