/*
 * Stand-in for the node's snitch, which tells the datacenter and rack of nodes.
 */
package org.apache.cassandra.locator;

public interface IEndpointSnitch
{
    String getLocalDatacenter();
}
