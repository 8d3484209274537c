/*
 * Runs a Hadoop TaskTracker on a TASK-TRACKER thread under the InternalServiceRunner lifecycle.
 * Start is held in waitUntilReady until the configured job tracker node is known and reported
 * alive by HadoopTrackerPlugin, or the state leaves NOT_STARTED. initService builds the tracker
 * and registers its MBean, and runService blocks in run. shutdownService unregisters the MBean and
 * shuts the tracker down. reconfigure swaps the configuration and restarts.
 */
package com.datastax.bdp.hadoop.mapred;

import com.datastax.bdp.plugin.HadoopTrackerPlugin;
import com.datastax.bdp.system.TimeSource;
import com.datastax.bdp.util.process.InternalServiceRunner;
import com.datastax.bdp.util.process.ServiceRunner;

import java.net.InetAddress;

import org.apache.hadoop.mapred.TaskTracker;
import org.apache.hadoop.metrics2.util.MBeans;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskTrackerRunner extends InternalServiceRunner<TaskTracker>
{
    private static final Logger logger = LoggerFactory.getLogger(TaskTrackerRunner.class);

    public final static int SHORT_JOBTRACKER_WAIT_DELAY = 500;
    /**
     * 19 * 500 = 9500 ms, used both as the elapsed time after which warnings begin and as the
     * length of each longer wait that follows.
     */
    public final static int LONG_JOBTRACKER_WAIT_DELAY = 19 * SHORT_JOBTRACKER_WAIT_DELAY;

    /**
     * Volatile so a configuration set by reconfigure is seen by the next reader; the constructor
     * overwrites this default.
     */
    private volatile CassandraJobConf conf = new CassandraJobConf();

    public TaskTrackerRunner(CassandraJobConf conf, TimeSource timeSource)
    {
        super(timeSource);
        this.conf = conf;
    }

    public boolean isTaskTrackerRunning()
    {
        return getState() == ServiceRunner.State.RUNNING;
    }

    @Override
    protected String threadName()
    {
        return "TASK-TRACKER";
    }

    @Override
    protected synchronized void waitUntilReady() throws InterruptedException
    {
        super.waitUntilReady();

        long startTime = System.currentTimeMillis();

        while (!jobTrackerReady() && getState() == ServiceRunner.State.NOT_STARTED)
        {
            wait(SHORT_JOBTRACKER_WAIT_DELAY);

            // Trace: once elapsed time exceeds 9500 ms, after about twenty short waits, each loop
            // logs a warning and waits 500 plus 9500 ms, so checks slow to about one every ten
            // seconds.
            if (System.currentTimeMillis() - startTime > LONG_JOBTRACKER_WAIT_DELAY)
            {
                if (conf.getJobTrackerNode() == null)
                    logger.warn("JobTracker location unknown... Waiting until it is set.");
                else
                    logger.warn("JobTracker at {} not ready yet...", conf.getJobTrackerNode().getHostAddress());

                wait(LONG_JOBTRACKER_WAIT_DELAY);
            }
        }
    }

    private boolean jobTrackerReady()
    {
        InetAddress jobTrackerLocation = conf.getJobTrackerNode();
        // Both a known location and a live tracker are required; the null check keeps a null
        // location from reaching the plugin.
        return (jobTrackerLocation != null && HadoopTrackerPlugin.isJobTrackerAlive(jobTrackerLocation));
    }

    public void reconfigure(CassandraJobConf conf)
    {
        this.conf = conf;
        // The configuration is replaced before restart so the new tracker is built from it.
        restart();
    }

    @Override
    protected TaskTracker initService() throws Exception
    {
        TaskTracker taskTracker = new TaskTracker(conf);
        MBeans.register("TaskTracker", "TaskTrackerInfo", taskTracker);
        logger.info("Hadoop Task Tracker started");
        return taskTracker;
    }

    @Override
    protected void runService(TaskTracker service) throws Exception
    {
        service.run();
    }

    @Override
    protected void shutdownService(TaskTracker service) throws Exception
    {
        logger.debug("Shutting down Hadoop Task Tracker...");
        MBeans.unregister(HadoopTrackerPlugin.getTaskTrackerMBeanName());
        service.shutdown();
        logger.info("Hadoop Task Tracker terminated");
    }

}
