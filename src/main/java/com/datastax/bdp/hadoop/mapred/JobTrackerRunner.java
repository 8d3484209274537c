/*
 * Runs a Hadoop JobTracker on a thread named JOB-TRACKER under the InternalServiceRunner
 * lifecycle. initService starts the tracker from the current configuration, and runService blocks
 * in offerService. shutdownService unregisters the tracker's MBean and then stops it. Before
 * starting, waitUntilReady holds until the configured job tracker node is a local endpoint or the
 * state leaves NOT_STARTED. reconfigure swaps the configuration and restarts, so the next start
 * uses the new one.
 */
package com.datastax.bdp.hadoop.mapred;

import com.datastax.bdp.plugin.HadoopTrackerPlugin;
import com.datastax.bdp.system.TimeSource;
import com.datastax.bdp.util.Addresses;
import com.datastax.bdp.util.process.InternalServiceRunner;
import com.datastax.bdp.util.process.ServiceRunner;

import java.net.InetAddress;

import org.apache.hadoop.mapred.JobTracker;
import org.apache.hadoop.metrics2.util.MBeans;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobTrackerRunner extends InternalServiceRunner<JobTracker>
{
    private static final Logger logger = LoggerFactory.getLogger(JobTrackerRunner.class);

    /**
     * Volatile so a configuration set by reconfigure is visible to whichever thread next reads it
     * in initService or amIJobTracker.
     */
    private volatile CassandraJobConf conf;

    public JobTrackerRunner(CassandraJobConf conf, TimeSource timeSource)
    {
        super(timeSource);
        this.conf = conf;
    }

    public boolean isJobTrackerRunning()
    {
        return getState() == ServiceRunner.State.RUNNING;
    }

    @Override
    protected String threadName()
    {
        return "JOB-TRACKER";
    }

    @Override
    protected synchronized void waitUntilReady() throws InterruptedException
    {
        super.waitUntilReady();

        // Polls once a second; wait releases this monitor, so a notify on it can end a wait early.
        // A node that is never the job tracker stays here until the state changes.
        while (!amIJobTracker() && getState() == ServiceRunner.State.NOT_STARTED)
            wait(1000);
    }

    public void reconfigure(CassandraJobConf conf)
    {
        // The configuration is replaced before restart so the restarted tracker is built from it.
        this.conf = conf;
        restart();
    }

    @Override
    protected JobTracker initService() throws Exception
    {
        JobTracker service = JobTracker.startTracker(conf);
        logger.info("Hadoop Job Tracker started");
        return service;
    }

    @Override
    protected void runService(JobTracker service) throws Exception
    {
        service.offerService();
    }

    @Override
    protected void shutdownService(JobTracker service) throws Exception
    {
        logger.debug("Shutting down Hadoop Job Tracker...");
        MBeans.unregister(HadoopTrackerPlugin.getJobTrackerMBeanName());
        service.stopTracker();
        logger.info("Hadoop Job Tracker terminated");
    }

    private boolean amIJobTracker()
    {
        InetAddress jtLocation = conf.getJobTrackerNode();
        // No configured job tracker node means this node cannot be it.
        if (jtLocation == null)
            return false;
        boolean result = Addresses.Internode.isLocalEndpoint(jtLocation);
        if (logger.isDebugEnabled())
            logger.debug("amIJobTracker comparing local address to " + jtLocation.getHostAddress() + " returning: " + result);
        return result;
    }
}
