/*
 * Stand-in for the node's core permissions.
 */
package org.apache.cassandra.auth.permission;

public enum CorePermission
{
    EXECUTE
}
