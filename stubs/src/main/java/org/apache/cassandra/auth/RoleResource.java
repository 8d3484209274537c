/*
 * Stand-in for the node's role resource: a role named in permissions and caches, "roles/<name>".
 */
package org.apache.cassandra.auth;

import java.util.Objects;

/**
 * Only single-role resources exist in this stub. The node's class also has a root resource named
 * "roles".
 */
public class RoleResource
{
    private final String roleName;

    private RoleResource(String roleName)
    {
        this.roleName = roleName;
    }

    public static RoleResource role(String name)
    {
        return new RoleResource(name);
    }

    public String getRoleName()
    {
        return roleName;
    }

    public String getName()
    {
        return "roles/" + roleName;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof RoleResource && Objects.equals(roleName, ((RoleResource) o).roleName);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(roleName);
    }

    @Override
    public String toString()
    {
        return getName();
    }
}
