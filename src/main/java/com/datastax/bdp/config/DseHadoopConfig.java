/*
 * Validates and exposes the task tracker core and memory settings from the loaded config's
 * hadoop_options. The static initializer feeds the raw strings into the resolvers, checks them
 * against their lower bounds, then enables resolvers for the class. A ConfigurationException
 * aborts class loading. The getters report the -1 default as null.
 */
package com.datastax.bdp.config;

import org.apache.cassandra.exceptions.ConfigurationException;

public class DseHadoopConfig extends DseConfigYamlLoader
{
    private static final ConfigUtil.IntParamResolver taskTrackerCores =
        new ConfigUtil.IntParamResolver("hadoop_options.task_tracker_cores", -1)
                .withLowerBound(1);

    /**
     * Default -1 marks an unset value; the lower bound works out to 16 * 1048576 = 16777216.
     */
    private static final ConfigUtil.MemoryParamResolver taskTrackerMemory =
        new ConfigUtil.MemoryParamResolver("hadoop_options.task_tracker_memory", -1L).
            withLowerBound(16*(1024*1024)); // 16mb

    static
    {
        // just load this one to force a read of the config file (happens in static init of parent class)

        try
        {
            // Without a hadoop_options section no check runs and both resolvers keep their -1
            // defaults.
            if (config.hadoop_options != null)
            {
                taskTrackerCores.
                    withRawParam(config.hadoop_options.task_tracker_cores).
                    check();

                taskTrackerMemory.
                    withRawParam(config.hadoop_options.task_tracker_memory).
                    check();
            }

            enableResolvers(DseHadoopConfig.class);
        }
        catch (ConfigurationException e)
        {
            // Wrapping the error makes a bad value fail class initialization itself.
            throw new ExceptionInInitializerError(e);
        }
    }

    public static Integer getTaskTrackerCores()
    {
        Integer v = taskTrackerCores.get();
        // Null and the -1 default both mean nothing usable was set, so callers get null instead of
        // -1.
        return v == null || v == -1 ? null : v;
    }

    public static Long getTaskTrackerMemory()
    {
        Long v = taskTrackerMemory.get();
        return v == null || v == -1 ? null : v;

    }
}
