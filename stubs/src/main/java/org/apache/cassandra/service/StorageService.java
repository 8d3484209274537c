/*
 * Stand-in for the node's storage service: the node's host id, drawn once per run, and its ring.
 */
package org.apache.cassandra.service;

import java.util.UUID;

import org.apache.cassandra.locator.TokenMetadata;

public class StorageService
{
    public static final StorageService instance = new StorageService();

    private final UUID hostId = UUID.randomUUID();

    private final TokenMetadata tokenMetadata = new TokenMetadata();

    public UUID getLocalHostUUID()
    {
        return hostId;
    }

    public String getLocalHostId()
    {
        return hostId.toString();
    }

    public TokenMetadata getTokenMetadata()
    {
        return tokenMetadata;
    }
}
