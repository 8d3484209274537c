/*
 * Stand-in for the engine's verb registry: the verb groups, each under its group id.
 */
package org.apache.cassandra.net;

import com.datastax.bdp.db.nodesync.NodeSyncVerbs;

public abstract class Verbs
{
    public enum Group
    {
        NODESYNC
    }

    public static final NodeSyncVerbs NODESYNC = new NodeSyncVerbs(Group.NODESYNC);

    private Verbs()
    {
    }
}
