/*
 * Stand-in for the node's client state: statements here run as the node's own (internal) client.
 */
package org.apache.cassandra.service;

public class ClientState
{
    private ClientState()
    {
    }

    public static ClientState forInternalCalls()
    {
        return new ClientState();
    }
}
