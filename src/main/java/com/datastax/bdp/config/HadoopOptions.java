/*
 * Holds the raw hadoop_options strings that DseHadoopConfig parses and checks.
 */
package com.datastax.bdp.config;

public class HadoopOptions
{
    public String task_tracker_memory;
    public String task_tracker_cores;
}
