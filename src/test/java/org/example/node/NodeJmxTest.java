/*
 * Reaches two node MBeans through the platform MBean server after CassandraDaemon.setup. The
 * lockout test changes lockout state through the node's RolesAuthControl and then reads and clears
 * it through JMX operations, so both sides share one state. The job tracker test reads the
 * attribute and operation the node registers under its job tracker name.
 */
package org.example.node;

import java.lang.management.ManagementFactory;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import com.datastax.bdp.cassandra.auth.RolesAuthControl;
import org.apache.cassandra.auth.RoleResource;
import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.service.CassandraDaemon;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class NodeJmxTest
{
    private static final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();

    @BeforeAll
    public static void startNode() throws Exception
    {
        CassandraDaemon.setup();
    }

    private static Map<?, ?> locked(ObjectName name) throws Exception
    {
        // JMX operations are invoked by name with their parameter type names; the map returned is
        // keyed by role name.
        return (Map<?, ?>) mbs.invoke(name, "listRolesLockoutInfo", new Object[]{ true }, new String[]{ "boolean" });
    }

    @Test
    public void roleLockoutThroughJmx() throws Exception
    {
        ObjectName name = new ObjectName(RolesAuthControl.MBEAN_NAME);
        RolesAuthControl control = CassandraDaemon.rolesAuthControl;
        // With two attempts allowed, a role shows as locked only after its second call, as the
        // check between the two calls confirms.
        Map<String, String> options = Map.of("unauthorized_access_max_attempts", "2");
        for (String role : new String[]{ "alice", "bob" })
        {
            control.setRoleLockoutInfo(RoleResource.role(role), options);
            assertFalse(locked(name).containsKey(role));
            control.setRoleLockoutInfo(RoleResource.role(role), options);
        }
        assertEquals(2, locked(name).size());

        mbs.invoke(name, "removeRoleLockout", new Object[]{ "alice" }, new String[]{ String.class.getName() });
        // Removing a role that was never locked does not fail and leaves the other locks alone.
        mbs.invoke(name, "removeRoleLockout", new Object[]{ "nobody" }, new String[]{ String.class.getName() });
        assertEquals(java.util.Set.of("bob"), locked(name).keySet());
        mbs.invoke(name, "clearAllRolesLockout", new Object[0], new String[0]);
        assertTrue(locked(name).isEmpty());
    }

    @Test
    public void jobTrackerThroughJmx() throws Exception
    {
        ObjectName name = new ObjectName(CassandraDaemon.JOB_TRACKER_MANAGER_MBEAN_NAME);
        String address = DatabaseDescriptor.getListenAddress().getHostAddress();
        // The attribute joins the node's listen address with port 8012.
        assertEquals(address + ":8012", mbs.getAttribute(name, "JobTrackerAddress"));
        Object nodes = mbs.invoke(name, "listJobTrackerNodes", new Object[0], new String[0]);
        // The listing is matched on its string form, which pairs data center dc1 with the node's
        // address.
        assertTrue(nodes.toString().contains("key=dc1, value=" + address), nodes.toString());
    }
}
