/*
 * Stand-in for the engine's replication strategy of a keyspace: which nodes hold a token's data.
 */
package org.apache.cassandra.locator;

import java.net.InetAddress;
import java.util.List;

import org.apache.cassandra.dht.Token;
import org.apache.cassandra.schema.ReplicationParams;

public abstract class AbstractReplicationStrategy
{
    public abstract List<InetAddress> calculateNaturalEndpoints(Token token, TokenMetadata tokenMetadata);

    public abstract int getReplicationFactor();

    public abstract ReplicationParams toReplicationParams();

    public boolean hasSameSettings(AbstractReplicationStrategy other)
    {
        return getClass() == other.getClass() && toReplicationParams().equals(other.toReplicationParams());
    }
}
