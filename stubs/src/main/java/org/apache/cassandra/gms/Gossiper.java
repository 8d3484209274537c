/*
 * Stand-in for the node's gossiper: the ring is this node alone, always live.
 */
package org.apache.cassandra.gms;

import java.net.InetAddress;
import java.util.Collections;
import java.util.Set;

import org.apache.cassandra.config.DatabaseDescriptor;

public class Gossiper
{
    public static final Gossiper instance = new Gossiper();

    public Set<InetAddress> getLiveTokenOwners()
    {
        return Collections.singleton(DatabaseDescriptor.getListenAddress());
    }

    public Set<InetAddress> getUnreachableTokenOwners()
    {
        return Collections.emptySet();
    }
}
