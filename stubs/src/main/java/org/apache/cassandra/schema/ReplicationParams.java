/*
 * Stand-in for the node's replication parameters of a keyspace: the strategy class and its
 * options, as a map with the class under "class".
 */
package org.apache.cassandra.schema;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class ReplicationParams
{
    private final Map<String, String> params;

    private ReplicationParams(Map<String, String> params)
    {
        this.params = params;
    }

    public static ReplicationParams fromMap(Map<String, String> map)
    {
        return new ReplicationParams(new HashMap<>(map));
    }

    public Map<String, String> asMap()
    {
        return new HashMap<>(params);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof ReplicationParams && ((ReplicationParams) o).params.equals(params);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(params);
    }

    @Override
    public String toString()
    {
        return params.toString();
    }
}
