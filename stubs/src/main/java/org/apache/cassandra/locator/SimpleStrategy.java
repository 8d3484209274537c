/*
 * Stand-in for the engine's simple replication strategy with one replica: a token's data is held
 * by the ring's owner of that token, on this single-node ring the node itself.
 */
package org.apache.cassandra.locator;

import java.net.InetAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.cassandra.dht.Token;
import org.apache.cassandra.schema.ReplicationParams;

public class SimpleStrategy extends AbstractReplicationStrategy
{
    public List<InetAddress> calculateNaturalEndpoints(Token token, TokenMetadata tokenMetadata)
    {
        return Collections.singletonList(tokenMetadata.getEndpoint(TokenMetadata.firstToken(tokenMetadata.sortedTokens(), token)));
    }

    public int getReplicationFactor()
    {
        return 1;
    }

    public ReplicationParams toReplicationParams()
    {
        return ReplicationParams.fromMap(Map.of("class", getClass().getName(), "replication_factor", "1"));
    }
}
