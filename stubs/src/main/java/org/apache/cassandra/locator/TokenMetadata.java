/*
 * Stand-in for the node's ring: this node alone, owning one token, under the node's host id.
 */
package org.apache.cassandra.locator;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.dht.IPartitioner;
import org.apache.cassandra.dht.Murmur3Partitioner;
import org.apache.cassandra.dht.Token;
import org.apache.cassandra.service.StorageService;

public class TokenMetadata
{
    public final IPartitioner partitioner = Murmur3Partitioner.instance;

    private final Token token = new Murmur3Partitioner.LongToken(0);

    public ArrayList<Token> sortedTokens()
    {
        return new ArrayList<>(Collections.singletonList(token));
    }

    public List<Token> getTokens(InetAddress endpoint)
    {
        return isMember(endpoint) ? sortedTokens() : Collections.emptyList();
    }

    public InetAddress getEndpoint(Token token)
    {
        return this.token.equals(token) ? DatabaseDescriptor.getListenAddress() : null;
    }

    public UUID getHostId(InetAddress endpoint)
    {
        return isMember(endpoint) ? StorageService.instance.getLocalHostUUID() : null;
    }

    public InetAddress getEndpointForHostId(UUID hostId)
    {
        return StorageService.instance.getLocalHostUUID().equals(hostId) ? DatabaseDescriptor.getListenAddress() : null;
    }

    /** A copy of the ring's tokens: this ring has nothing else. */
    public TokenMetadata cloneOnlyTokenMap()
    {
        return new TokenMetadata();
    }

    public Set<InetAddress> getAllRingMembers()
    {
        return sortedTokens().stream().map(this::getEndpoint).collect(Collectors.toSet());
    }

    public boolean isMember(InetAddress endpoint)
    {
        return DatabaseDescriptor.getListenAddress().equals(endpoint);
    }

    /** The first token of the sorted ring at or after {@code start}, wrapping to the ring's first. */
    public static Token firstToken(List<Token> ring, Token start)
    {
        for (Token token : ring)
        {
            if (token.compareTo(start) >= 0)
                return token;
        }
        return ring.get(0);
    }
}
