/*
 * Gives NODE statements a set of static operations. Each one builds a JMX proxy to an MBean in
 * this JVM's platform MBean server and forwards the call to it. A proxy is made on every call, so
 * each call reaches whatever bean is registered under the name at that moment. A name that does
 * not parse becomes an IllegalArgumentException.
 */
package org.apache.cassandra.management;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.Map;
import java.util.TreeMap;

import javax.management.JMX;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import com.datastax.bdp.cassandra.auth.RoleLockoutInfo;
import com.datastax.bdp.cassandra.auth.RolesAuthControl;
import com.datastax.bdp.cassandra.auth.RolesAuthControlMBean;
import com.datastax.bdp.hadoop.mapred.JobTrackerManagerMXBean;
import org.apache.cassandra.service.CassandraDaemon;

/**
 * The management operations of this node that NODE statements call: each one is an operation of
 * one of the node's MBeans, run through that bean.
 */
public final class NodeOperations
{
    /**
     * Private, since all the operations are static.
     */
    private NodeOperations()
    {
    }

    /** Each role that has a lockout record, and whether it is locked now. */
    @NodeOperation
    public static Map<String, Boolean> listRolesLockoutInfo(boolean onlyLocked)
    {
        // A TreeMap, so roles come back sorted by name. Only each RoleLockoutInfo's locked flag is
        // kept, e.g. {carol=true}.
        Map<String, Boolean> locked = new TreeMap<>();
        for (Map.Entry<String, RoleLockoutInfo> entry : rolesAuthControl().listRolesLockoutInfo(onlyLocked).entrySet())
            locked.put(entry.getKey(), entry.getValue().isLocked());
        return locked;
    }

    @NodeOperation
    public static void removeRoleLockout(String role)
    {
        rolesAuthControl().removeRoleLockout(role);
    }

    @NodeOperation
    public static void clearAllRolesLockout()
    {
        rolesAuthControl().clearAllRolesLockout();
    }

    @NodeOperation
    public static String getJobTrackerAddress() throws IOException
    {
        return jobTrackerManager().getJobTrackerAddress();
    }

    @NodeOperation
    public static Map<String, String> listJobTrackerNodes() throws IOException
    {
        return jobTrackerManager().listJobTrackerNodes();
    }

    private static RolesAuthControlMBean rolesAuthControl()
    {
        // newMBeanProxy suits the standard RolesAuthControlMBean interface. The job tracker bean
        // below is an MXBean and needs newMXBeanProxy, which maps its open-type results back to
        // Java types.
        return JMX.newMBeanProxy(ManagementFactory.getPlatformMBeanServer(), name(RolesAuthControl.MBEAN_NAME), RolesAuthControlMBean.class);
    }

    private static JobTrackerManagerMXBean jobTrackerManager()
    {
        return JMX.newMXBeanProxy(ManagementFactory.getPlatformMBeanServer(), name(CassandraDaemon.JOB_TRACKER_MANAGER_MBEAN_NAME), JobTrackerManagerMXBean.class);
    }

    private static ObjectName name(String name)
    {
        try
        {
            return new ObjectName(name);
        }
        catch (MalformedObjectNameException e)
        {
            // Unchecked, so the operations need not declare the checked exception; a malformed
            // constant name only fails when an operation is called.
            throw new IllegalArgumentException(e);
        }
    }
}
