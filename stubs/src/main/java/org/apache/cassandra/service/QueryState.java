/*
 * Stand-in for the node's query state: the client a statement runs for.
 */
package org.apache.cassandra.service;

import org.apache.cassandra.auth.JMXResource;
import org.apache.cassandra.auth.permission.CorePermission;

public class QueryState
{
    private final ClientState clientState;

    public QueryState(ClientState clientState)
    {
        this.clientState = clientState;
    }

    public ClientState getClientState()
    {
        return clientState;
    }

    /** This node runs without authentication or authorization, so every client holds every permission. */
    public void checkPermission(JMXResource resource, CorePermission permission)
    {
    }
}
