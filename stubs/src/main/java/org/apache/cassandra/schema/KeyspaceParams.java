/*
 * Stand-in for the node's keyspace parameters: the keyspace's replication, the one parameter a
 * keyspace of the schema file has.
 */
package org.apache.cassandra.schema;

public final class KeyspaceParams
{
    public static final String REPLICATION = "replication";

    private final ReplicationParams replication;

    public KeyspaceParams(ReplicationParams replication)
    {
        this.replication = replication;
    }

    /** The parameter of this name, or null if the keyspace has no such parameter. */
    public ReplicationParams get(String name)
    {
        return REPLICATION.equals(name) ? replication : null;
    }
}
