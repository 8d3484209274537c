/*
 * Extends the node metadata with the peer's address, which Jackson supplies through the
 * constructor from "peer" and which never changes afterwards. preferredIp follows the base class
 * pattern: it is ignored when equal and marks the record dirty when changed.
 */
package com.datastax.bdp.db.nodes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.InetAddress;
import java.util.Objects;

import org.apache.cassandra.utils.Throwables;

public final class PeerInfo extends NodeInfo
{
    private final InetAddress peer;

    private volatile InetAddress preferredIp;

    @JsonCreator
    public PeerInfo(@JsonProperty(value = "peer") InetAddress peer)
    {
        this.peer = peer;
    }

    public InetAddress getPeer()
    {
        return peer;
    }

    @JsonProperty(value = "preferred_ip")
    public InetAddress getPreferredIp()
    {
        return preferredIp;
    }

    public void setPreferredIp(InetAddress preferredIp)
    {
        if (Objects.equals(preferredIp, this.preferredIp))
            return;
        this.preferredIp = preferredIp;
        dirty();
    }

    public String toString()
    {
        return "PeerInfo{peer=" + peer + ", preferredIp=" + preferredIp +
               ", " + super.toString() + '}';
    }

    /**
     * Object.clone gives a shallow copy that keeps the dirty flag and shares the tokens and
     * workloads collections with this instance. NodeInfo implements Cloneable, so the checked
     * exception is only rethrown unchecked.
     */
    public PeerInfo copy()
    {
        try
        {
            return (PeerInfo) clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw Throwables.unchecked(e);
        }
    }
}
