package com.datastax.bdp.hadoop.mapred;

/**
 * Job settings of the node's job tracker.
 */
public class CassandraJobConf
{
    public static final int DEFAULT_JT_PORT = 8012;

    public int getJTPort()
    {
        return Integer.getInteger("node.job_tracker_port", DEFAULT_JT_PORT);
    }
}
