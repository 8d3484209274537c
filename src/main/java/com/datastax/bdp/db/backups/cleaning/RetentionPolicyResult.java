/*
 * Holds an immutable split of backups into those to retain and those to clean. Each list is
 * re-sorted by ascending backup time whatever order it arrives in. getResultsByNode regroups both
 * lists per node, and filterByNode narrows them to one node. Both build new results through the
 * same constructor, so the ordering holds for derived results too. A backup counts for a node only
 * where hasNonDeletedNode is true.
 */
package com.datastax.bdp.db.backups.cleaning;

import com.datastax.bdp.db.backups.BackupInfo;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public final class RetentionPolicyResult
{
    private final List<BackupInfo> toRetain;
    private final List<BackupInfo> toClean;

    public RetentionPolicyResult(List<BackupInfo> toRetain, List<BackupInfo> toClean)
    {
        // Callers such as AbstractRetentionPolicy pass newest-first sublists, which are reversed
        // here so index 0 is the oldest backup.
        List<BackupInfo> toRetainSorted = toRetain.stream().sorted(BackupInfo.SORT_BY_TIME_ASC).collect(Collectors.toList());
        List<BackupInfo> toCleanSorted = toClean.stream().sorted(BackupInfo.SORT_BY_TIME_ASC).collect(Collectors.toList());

        // The lists are copied, so later changes to the caller's lists do not reach this result,
        // and the getters return lists that cannot be modified.
        this.toRetain = ImmutableList.copyOf(toRetainSorted);
        this.toClean = ImmutableList.copyOf(toCleanSorted);
    }

    public List<BackupInfo> getBackupsToRetain()
    {
        return toRetain;
    }

    public List<BackupInfo> getBackupsToClean()
    {
        return toClean;
    }

    public boolean hasBackupsToClean()
    {
        return !toClean.isEmpty();
    }

    public Map<UUID, RetentionPolicyResult> getResultsByNode()
    {
        ArrayListMultimap<UUID, BackupInfo> backupsToRetainByNode = backupsByNode(toRetain);
        ArrayListMultimap<UUID, BackupInfo> backupsToCleanByNode = backupsByNode(toClean);

        // The union gives an entry to nodes that appear in only one list. For example, a node with
        // only retained backups gets an empty toClean, because ArrayListMultimap.get returns an
        // empty list for an absent key.
        Set<UUID> nodes = Sets.union(backupsToRetainByNode.keySet(), backupsToCleanByNode.keySet());
        Map<UUID, RetentionPolicyResult> result = Maps.newHashMap();

        for (UUID node : nodes)
        {
            List<BackupInfo> toRetain = backupsToRetainByNode.get(node);
            List<BackupInfo> toClean = backupsToCleanByNode.get(node);
            result.put(node, new RetentionPolicyResult(toRetain, toClean));
        }

        return result;
    }

    public RetentionPolicyResult filterByNode(UUID node)
    {
        // A backup in which this node's entry is deleted drops out of both lists, even if other
        // nodes still hold it.
        return new RetentionPolicyResult(filterByNode(toRetain, node), filterByNode(toClean, node));
    }

    private List<BackupInfo> filterByNode(List<BackupInfo> backups, UUID node)
    {
        return backups.stream()
                      .filter(b -> b.hasNonDeletedNode(node))
                      .collect(Collectors.toList());
    }

    private ArrayListMultimap<UUID, BackupInfo> backupsByNode(List<BackupInfo> backups)
    {
        ArrayListMultimap<UUID, BackupInfo> backupsByNode = ArrayListMultimap.create();
        for (BackupInfo backup : backups)
        {
            for (UUID node : backup.getAllNodes())
            {
                // A backup with nodes A and B, where B's entry is deleted, is grouped under A
                // only.
                if (backup.hasNonDeletedNode(node))
                    backupsByNode.put(node, backup);
            }
        }
        return backupsByNode;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this).add("toRetain", toRetain).add("toClean", toClean).toString();
    }
}
