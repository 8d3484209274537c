/*
 * Stand-in for the engine's verb registry: the verb groups, each under its group id.
 */
package org.apache.cassandra.net;

import com.datastax.bdp.db.backups.net.BackupVerbs;
import com.datastax.bdp.db.nodesync.NodeSyncVerbs;

public abstract class Verbs
{
    public enum Group
    {
        NODESYNC,
        BACKUP
    }

    public static final NodeSyncVerbs NODESYNC = new NodeSyncVerbs(Group.NODESYNC);
    public static final BackupVerbs BACKUP = new BackupVerbs(Group.BACKUP);

    private Verbs()
    {
    }
}
