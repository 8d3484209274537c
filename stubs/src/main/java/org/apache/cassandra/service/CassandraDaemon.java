/*
 * Stand-in for the node's daemon: sets up the configuration, creates this project's server parts
 * and registers them, then serves until its standard input ends.
 */
package org.apache.cassandra.service;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;

import javax.management.ObjectName;

import com.datastax.bdp.cassandra.auth.RolesAuthControl;
import com.datastax.bdp.hadoop.mapred.JobTrackerManager;
import com.datastax.bdp.plugin.JobTrackerManagerPlugin;
import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.net.MessagingService;
import org.apache.cassandra.net.Verbs;

public class CassandraDaemon
{
    public static final String JOB_TRACKER_MANAGER_MBEAN_NAME = "org.apache.cassandra.hadoop:type=JobTrackerManager";

    public static RolesAuthControl rolesAuthControl;

    /** Sets the node up and registers its parts. */
    public static synchronized void setup() throws Exception
    {
        DatabaseDescriptor.daemonInitialization();
        rolesAuthControl = new RolesAuthControl();
        JobTrackerManager.plugin = new JobTrackerManagerPlugin(DatabaseDescriptor.getLocalDataCenter(), DatabaseDescriptor.getListenAddress());
        ObjectName jobTrackerName = new ObjectName(JOB_TRACKER_MANAGER_MBEAN_NAME);
        if (!ManagementFactory.getPlatformMBeanServer().isRegistered(jobTrackerName))
            ManagementFactory.getPlatformMBeanServer().registerMBean(new JobTrackerManager(), jobTrackerName);
        MessagingService.instance().register(Verbs.NODESYNC);
    }

    public static void main(String[] args) throws Exception
    {
        setup();
        PrintStream out = System.out;
        out.println("Node started on " + DatabaseDescriptor.getListenAddress().getHostAddress() + " (" + DatabaseDescriptor.getLocalDataCenter() + "/" + DatabaseDescriptor.getLocalRack() + ")");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (in.readLine() != null)
        {
            // served until the input ends
        }
        out.println("Node stopped");
    }
}
