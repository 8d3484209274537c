/*
 * Stand-in for the node's storage service: the node's host id, drawn once per run.
 */
package org.apache.cassandra.service;

import java.util.UUID;

public class StorageService
{
    public static final StorageService instance = new StorageService();

    private final UUID hostId = UUID.randomUUID();

    public UUID getLocalHostUUID()
    {
        return hostId;
    }
}
