/*
 * Stand-in for the node's registry of verb groups.
 */
package org.apache.cassandra.net;

import com.datastax.bdp.db.backups.net.BackupVerbs;

public class Verbs
{
    public enum Group
    {
        BACKUP
    }

    public static final BackupVerbs BACKUP = new BackupVerbs(Group.BACKUP);
}
