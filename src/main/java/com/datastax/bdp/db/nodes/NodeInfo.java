/*
 * Holds a cluster node's metadata and exposes it to Jackson through annotated getters, while
 * unannotated getters use their default property names. Every setter except setHostId and
 * setRpcAddress ignores a value equal to the current one; otherwise it stores the value and raises
 * the dirty flag. isDirty therefore tells whether anything changed since resetDirty last cleared
 * the flag. Fields are volatile, so each read sees the latest write, but updates to several fields
 * are not atomic together. Subclasses supply copy.
 */
package com.datastax.bdp.db.nodes;

import com.datastax.bdp.db.util.ProductVersion;
import com.datastax.bdp.snitch.Workload;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.UUID;

import org.apache.cassandra.dht.Token;

public abstract class NodeInfo implements Cloneable
{
    private volatile UUID hostId;
    private volatile String dataCenter;
    private volatile String rack;
    private volatile ProductVersion.Version releaseVersion;
    private volatile UUID schemaVersion;
    private volatile Collection<Token> tokens;
    private volatile InetAddress nativeTransportAddress;
    private volatile Integer nativeTransportPort;
    private volatile Integer nativeTransportPortSsl;
    private volatile Integer storagePort;
    private volatile Integer storagePortSsl;
    private volatile Integer jmxPort;
    private volatile ProductVersion.Version dseVersion;
    private volatile Boolean graph;
    private volatile String serverId;
    private volatile Set<Workload> workloads;

    /**
     * Set by setters that change a value, and by setHostId on every call. Cleared only by
     * resetDirty.
     */
    private volatile boolean dirty;

    /**
     * Keeps the flag out of the JSON form, so serialized output carries no "dirty" property.
     */
    @JsonIgnore
    public boolean isDirty()
    {
        return dirty;
    }

    /**
     * Protected so subclass setters, such as PeerInfo.setPreferredIp, can mark the record changed.
     */
    protected void dirty()
    {
        dirty = true;
    }

    public void resetDirty()
    {
        dirty = false;
    }

    @JsonProperty(value = "host_id")
    public UUID getHostId()
    {
        return hostId;
    }

    /**
     * Unlike the other setters, this one has no equality check, so it marks the record dirty even
     * when the id is unchanged.
     */
    public void setHostId(UUID hostId)
    {
        this.hostId = hostId;
        dirty();
    }

    @JsonProperty(value = "data_center")
    public String getDataCenter()
    {
        return dataCenter;
    }

    /**
     * Objects.equals treats two nulls as equal, so replacing null with null is a no-op, while
     * clearing a set value marks the record dirty.
     */
    public void setDataCenter(String dataCenter)
    {
        if (Objects.equals(dataCenter, this.dataCenter))
            return;
        this.dataCenter = dataCenter;
        dirty();
    }

    public String getRack()
    {
        return rack;
    }

    public void setRack(String rack)
    {
        if (Objects.equals(rack, this.rack))
            return;
        this.rack = rack;
        dirty();
    }

    @JsonProperty(value = "release_version")
    public ProductVersion.Version getReleaseVersion()
    {
        return releaseVersion;
    }

    public void setReleaseVersion(ProductVersion.Version releaseVersion)
    {
        if (Objects.equals(releaseVersion, this.releaseVersion))
            return;
        this.releaseVersion = releaseVersion;
        dirty();
    }

    /**
     * Serialized as rpc_address but returns the native transport address, since there is no
     * separate field.
     */
    @JsonProperty(value = "rpc_address")
    @Deprecated
    public InetAddress getRpcAddress()
    {
        return nativeTransportAddress;
    }

    /**
     * Lets rpc_address be accepted on input but discards it, so only setNativeTransportAddress
     * changes the address.
     */
    @Deprecated
    public void setRpcAddress(InetAddress value)
    {
        // unused for now.
    }

    @JsonProperty(value = "schema_version")
    public UUID getSchemaVersion()
    {
        return schemaVersion;
    }

    public void setSchemaVersion(UUID schemaVersion)
    {
        if (Objects.equals(schemaVersion, this.schemaVersion))
            return;
        this.schemaVersion = schemaVersion;
        dirty();
    }

    public Collection<Token> getTokens()
    {
        return tokens;
    }

    /**
     * A null collection and an empty one both mean no tokens.
     */
    public boolean hasTokens()
    {
        return tokens != null && !tokens.isEmpty();
    }

    /**
     * The equality check runs on the caller's collection before any conversion. A SortedSet is
     * copied into a list sorted by the tokens' natural order, whatever comparator the set used.
     * Any other collection is stored by reference, not copied.
     */
    public void setTokens(Collection<Token> tokens)
    {
        if (Objects.equals(tokens, this.tokens))
            return;
        if (tokens instanceof SortedSet)
        {
            ArrayList<Token> t = new ArrayList<>(tokens);
            t.sort(Comparator.naturalOrder());
            tokens = t;
        }
        this.tokens = tokens;
        dirty();
    }

    @JsonProperty(value = "native_transport_address")
    public InetAddress getNativeTransportAddress()
    {
        return nativeTransportAddress;
    }

    public void setNativeTransportAddress(InetAddress nativeTransportAddress)
    {
        if (Objects.equals(nativeTransportAddress, this.nativeTransportAddress))
            return;
        this.nativeTransportAddress = nativeTransportAddress;
        dirty();
    }

    @JsonProperty(value = "native_transport_port")
    public Integer getNativeTransportPort()
    {
        return nativeTransportPort;
    }

    public void setNativeTransportPort(Integer nativeTransportPort)
    {
        if (Objects.equals(nativeTransportPort, this.nativeTransportPort))
            return;
        this.nativeTransportPort = nativeTransportPort;
        dirty();
    }

    @JsonProperty(value = "native_transport_port_ssl")
    public Integer getNativeTransportPortSsl()
    {
        return nativeTransportPortSsl;
    }

    public void setNativeTransportPortSsl(Integer nativeTransportPortSsl)
    {
        if (Objects.equals(nativeTransportPortSsl, this.nativeTransportPortSsl))
            return;
        this.nativeTransportPortSsl = nativeTransportPortSsl;
        dirty();
    }

    @JsonProperty(value = "storage_port")
    public Integer getStoragePort()
    {
        return storagePort;
    }

    public void setStoragePort(Integer storagePort)
    {
        if (Objects.equals(storagePort, this.storagePort))
            return;
        this.storagePort = storagePort;
        dirty();
    }

    @JsonProperty(value = "storage_port_ssl")
    public Integer getStoragePortSsl()
    {
        return storagePortSsl;
    }

    public void setStoragePortSsl(Integer storagePortSsl)
    {
        if (Objects.equals(storagePortSsl, this.storagePortSsl))
            return;
        this.storagePortSsl = storagePortSsl;
        dirty();
    }

    @JsonProperty(value = "jmx_port")
    public Integer getJmxPort()
    {
        return jmxPort;
    }

    public void setJmxPort(Integer jmxPort)
    {
        if (Objects.equals(jmxPort, this.jmxPort))
            return;
        this.jmxPort = jmxPort;
        dirty();
    }

    @JsonProperty(value = "dse_version")
    public ProductVersion.Version getDseVersion()
    {
        return dseVersion;
    }

    public void setDseVersion(ProductVersion.Version dseVersion)
    {
        if (Objects.equals(dseVersion, this.dseVersion))
            return;
        this.dseVersion = dseVersion;
        dirty();
    }

    public Boolean getGraph()
    {
        return graph;
    }

    public void setGraph(Boolean graph)
    {
        if (Objects.equals(graph, this.graph))
            return;
        this.graph = graph;
        dirty();
    }

    /**
     * READ_ONLY means the legacy name is written to JSON but ignored on input. It is derived from
     * workloads and is null when workloads is null.
     */
    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    @Deprecated
    public String getWorkload()
    {
        return workloads != null ? Workload.legacyWorkloadName(workloads) : null;
    }

    public Set<Workload> getWorkloads()
    {
        return workloads;
    }

    /**
     * The set is stored by reference, so later changes to it by the caller show through without
     * marking the record dirty.
     */
    public void setWorkloads(Set<Workload> workloads)
    {
        if (Objects.equals(workloads, this.workloads))
            return;
        this.workloads = workloads;
        dirty();
    }

    @JsonProperty(value = "server_id")
    public String getServerId()
    {
        return serverId;
    }

    public void setServerId(String serverId)
    {
        if (Objects.equals(serverId, this.serverId))
            return;
        this.serverId = serverId;
        dirty();
    }

    /**
     * Includes the dirty flag and quotes string fields, so a null rack or data center prints as
     * 'null'.
     */
    public String toString()
    {
        return "hostId=" + hostId +
               ", dataCenter='" + dataCenter + '\'' +
               ", rack='" + rack + '\'' +
               ", releaseVersion=" + releaseVersion +
               ", schemaVersion=" + schemaVersion +
               ", tokens=" + tokens +
               ", nativeTransportAddress=" + nativeTransportAddress +
               ", nativeTransportPort=" + nativeTransportPort +
               ", nativeTransportPortSsl=" + nativeTransportPortSsl +
               ", storagePort=" + storagePort +
               ", storagePortSsl=" + storagePortSsl +
               ", jmxPort=" + jmxPort +
               ", dseVersion=" + dseVersion +
               ", graph=" + graph +
               ", serverId='" + serverId + '\'' +
               ", workloads=" + workloads +
               ", dirty=" + dirty;
    }

    /**
     * Each subclass returns its own concrete type. PeerInfo does this by cloning.
     */
    public abstract NodeInfo copy();
}
