/*
 * Stand-in for the engine's keyspace: a keyspace of the node's schema file and its replication,
 * one replica on this node.
 */
package org.apache.cassandra.db;

import org.apache.cassandra.locator.AbstractReplicationStrategy;
import org.apache.cassandra.locator.SimpleStrategy;

public class Keyspace
{
    private final String name;
    private final AbstractReplicationStrategy replicationStrategy = new SimpleStrategy();

    private Keyspace(String name)
    {
        this.name = name;
    }

    public static Keyspace open(String name)
    {
        return new Keyspace(name);
    }

    public String getName()
    {
        return name;
    }

    public AbstractReplicationStrategy getReplicationStrategy()
    {
        return replicationStrategy;
    }
}
