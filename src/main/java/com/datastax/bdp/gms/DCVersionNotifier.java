/*
 * Limits the endpoints handed to the parent notifier to the nodes of this node's datacenter. The
 * datacenter comes from looking up the local broadcast address in the endpoint state tracker. Its
 * members come from the cached token topology.
 */
package com.datastax.bdp.gms;

import com.datastax.bdp.snitch.EndpointStateTracker;
import com.datastax.bdp.util.Addresses;

import java.net.InetAddress;
import java.util.Collection;
import java.util.Collections;

import org.apache.cassandra.service.StorageService;

public class DCVersionNotifier extends DseVersionNotifier
{
    public DCVersionNotifier(EndpointStateTracker endpointStateTracker)
    {
        super(endpointStateTracker);
    }

    @Override
    protected Collection<InetAddress> getAllEndpoints()
    {
        String dc = endpointStateTracker.getDatacenter(Addresses.Internode.getBroadcastAddress());
        // An unknown local datacenter yields an empty list rather than null.
        if (dc == null)
            return Collections.emptyList();

        Collection<InetAddress> endpoints =
            StorageService.instance.getTokenMetadata().cachedOnlyTokenMap().getTopology().getDatacenterEndpoints().get(dc);

        // A datacenter absent from the cached topology also gives an empty list, never null.
        return (endpoints != null) ? endpoints : Collections.<InetAddress>emptyList();
    }
}
