// Records failed logins of two roles the way the node's authenticator does, through the RolesAuthControl
// that the node start registers, then lists, removes and clears the lockouts through its JMX bean.
import java.lang.management.ManagementFactory;
import java.util.*;
import javax.management.*;
import com.datastax.bdp.cassandra.auth.RoleLockoutInfo;
import org.apache.cassandra.auth.RoleResource;
import org.apache.cassandra.service.CassandraDaemon;

CassandraDaemon.setup();
Map<String, String> options = Map.of("unauthorized_access_max_attempts", "3", "unauthorized_access_lockout_duration_seconds", "600");
for (int i = 0; i < 3; i++)
    CassandraDaemon.rolesAuthControl.setRoleLockoutInfo(RoleResource.role("alice"), options);
CassandraDaemon.rolesAuthControl.setRoleLockoutInfo(RoleResource.role("bob"), options);

MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
ObjectName name = new ObjectName("org.apache.cassandra.auth:type=RolesAuthControl");
void list(String label, boolean onlyLocked) throws Exception {
    Map<String, String> roles = new TreeMap<>();
    for (Map.Entry<?, ?> entry : ((Map<?, ?>) mbs.invoke(name, "listRolesLockoutInfo", new Object[]{ onlyLocked }, new String[]{ "boolean" })).entrySet()) {
        RoleLockoutInfo info = (RoleLockoutInfo) entry.getValue();
        roles.put((String) entry.getKey(), info.getUnauthorizedAttempts() + "/" + info.getMaxUnauthorizedAttempts() + (info.isLocked() ? " locked for " + info.getLockoutDuration().toSeconds() + "s" : ""));
    }
    System.out.println(label + ": " + roles);
}
list("all", false);
list("locked", true);
mbs.invoke(name, "removeRoleLockout", new Object[]{ "alice" }, new String[]{ "java.lang.String" });
list("after removeRoleLockout(alice)", false);
mbs.invoke(name, "clearAllRolesLockout", new Object[0], new String[0]);
list("after clearAllRolesLockout()", false);
/exit
