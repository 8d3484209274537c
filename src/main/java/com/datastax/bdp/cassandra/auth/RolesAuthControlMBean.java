package com.datastax.bdp.cassandra.auth;

import java.util.Map;

/**
 * JMX operations on the roles' login lockouts.
 */
public interface RolesAuthControlMBean
{
    Map<String, RoleLockoutInfo> listRolesLockoutInfo(boolean onlyLocked);

    void removeRoleLockout(String username);

    void clearAllRolesLockout();
}
