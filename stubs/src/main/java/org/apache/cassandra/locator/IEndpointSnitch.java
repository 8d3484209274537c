/*
 * Stand-in for the node's snitch, which tells the datacenter and rack of nodes.
 */
package org.apache.cassandra.locator;

import java.net.InetAddress;

import org.apache.cassandra.config.DatabaseDescriptor;

public interface IEndpointSnitch
{
    String getLocalDatacenter();

    /** Whether the node at this address is in this node's datacenter: this node is the only one known. */
    default boolean isInLocalDatacenter(InetAddress endpoint)
    {
        return DatabaseDescriptor.getListenAddress().equals(endpoint);
    }
}
