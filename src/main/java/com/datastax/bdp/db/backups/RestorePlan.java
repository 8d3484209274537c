package com.datastax.bdp.db.backups;

import com.datastax.bdp.db.backups.executor.RestoreException;
import com.datastax.bdp.db.backups.metadata.BackupMetadata;
import com.datastax.bdp.db.backups.metadata.ReplicationMetadata;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterators;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import javax.annotation.concurrent.Immutable;

import org.apache.cassandra.dht.Range;
import org.apache.cassandra.dht.Token;
import org.apache.cassandra.locator.AbstractReplicationStrategy;
import org.apache.cassandra.locator.TokenMetadata;
import org.apache.cassandra.schema.KeyspaceMetadata;
import org.apache.cassandra.schema.KeyspaceParams;
import org.apache.cassandra.service.StorageService;
import org.apache.commons.lang3.SystemUtils;

/**
 * The plan for restoring a database backup.
 */
@Immutable
public final class RestorePlan
{
    /**
     * Keyed by the restoring host; the inner multimap maps each backup source node to the ranges
     * that host restores from it.
     */
    final Map<UUID, Multimap<UUID, Range<Token>>> nodesMapping;
    /**
     * Keyed by current replica; these ranges have no available backup to restore them from.
     */
    final Map<UUID, Set<Range<Token>>> missingTokenRangesByNode;
    private final boolean isSameTopologyRestore;

    private RestorePlan(Map<UUID, Multimap<UUID, Range<Token>>> nodesMapping, Map<UUID, Set<Range<Token>>> missingTokenRangesByNode, boolean isSameTopologyRestore)
    {
        this.nodesMapping = nodesMapping;
        this.missingTokenRangesByNode = missingTokenRangesByNode;
        this.isSameTopologyRestore = isSameTopologyRestore;
    }

    /**
     * Slices come from the union of both rings' tokens, so each slice has a single replica set in
     * each topology. If both rings are empty, orderedTokens.last() throws NoSuchElementException.
     */
    static RestorePlan computePlan(ReplicationMetadata backupMetadata, ReplicationMetadata currentMetadata, Set<UUID> availableBackups)
    {
        SortedSet<Token> orderedTokens = new TreeSet<>();
        orderedTokens.addAll(backupMetadata.sortedTokens());
        orderedTokens.addAll(currentMetadata.sortedTokens());

        Map<UUID, Multimap<UUID, Range<Token>>> nodesMapping = new HashMap<>();
        Map<UUID, Set<Range<Token>>> missingTokenRangesByNode = new HashMap<>();

        // Now, treat all "token slices". A "token slices" is defined by an end token (itself) and the preceding token
        // in order. Note also that the ranges we use here and build the mapping on are 'normalized Range's and so the
        // end is inclusive and the start is exclusive.
        // So, as an example, having tokens {0, 10, 20} define token slices (0, 10], (10, 20] and (20, 0].
        // Now, for each token slice, we can compute the replicas we want for that slice in both the backup topology
        // and the current topology. From that, we can handle 2 cases, depending on if the replica is present in both
        // list or not:
        // 1) If it's in both lists, we're sure the backup node(s) of this slice has been backed up, so we assign
        //    the restore of the slice to the node itself, and only that node.
        // 2) If it's in the backup replicas, but not in the current lists, then we still want to restore the
        //    associated slice, so we arbitrarily assign one of the node if was in the backup replica but be now
        //    longer in charge to replay it. The case of a new replica should be relatively rare compared to 1) though.
        Token predecessor = orderedTokens.last();
        for (Token token : orderedTokens)
        {
            Set<UUID> backupReplicas = backupMetadata.findReplicasFor(token);
            Set<UUID> currentReplicas = currentMetadata.findReplicasFor(token);
            // TreeSet fixes the order by UUID, so for the same inputs the round-robin below always
            // picks the same sources.
            Set<UUID> availableReplicas = new TreeSet<>(Sets.intersection(backupReplicas, availableBackups));
            // Because predecessor starts at the last token, the first slice wraps around the ring:
            // with {0, 10, 20} it is (20, 0]. With a single token the range is (t, t], which in
            // Cassandra covers the whole ring.
            Range<Token> range = new Range<>(predecessor, token);

            // No available backup holds this slice, so every current replica records it as missing
            // and no source is planned for it.
            if (availableReplicas.isEmpty())
            {
                // This token range contains no backup, it isn't restored, so we add it to the current replicas
                // sets of missing TokenRanges
                for (UUID currentReplica : currentReplicas)
                {
                    Set<Range<Token>> missingTokenRanges = missingTokenRangesByNode.computeIfAbsent(currentReplica,
                                                                                                    k -> Sets.newHashSet());
                    missingTokenRanges.add(range);
                }
            }
            else
            {
                // These are the current replicas that also hold a usable backup of the slice.
                Set<UUID> sameHostReplicas = Sets.intersection(currentReplicas, availableReplicas);
                Set<UUID> replicasMissingBackups = Sets.difference(currentReplicas, availableReplicas);
                for (UUID sameReplica : sameHostReplicas)
                {
                    Multimap<UUID, Range<Token>> nodeRanges = nodesMapping.computeIfAbsent(sameReplica,
                                                                                           k -> HashMultimap.create());
                    // A node that owns the slice now and has its own backup restores only from
                    // itself.
                    nodeRanges.put(sameReplica, range);
                }

                if (!replicasMissingBackups.isEmpty())
                {
                    // Priority is given to nodes that are not replica for this range to balance the load, and to node for which the range
                    // isn't restored to preserve locality. This doesn't try too hard to optimal, but that's ok
                    Set<UUID> priorityReplicas = new LinkedHashSet<>(Sets.difference(availableReplicas, currentReplicas));
                    priorityReplicas.addAll(sameHostReplicas);
                    // priorityReplicas is never empty here, because availableReplicas is non-empty
                    // and each element lands in one of the two sets. The cycle wraps: with sources
                    // A, B and three replicas to serve, they get A, B, A.
                    Iterator<UUID> availableBackupReplicas = Iterators.cycle(priorityReplicas);
                    for (UUID replica : replicasMissingBackups)
                    {
                        Multimap<UUID, Range<Token>> nodeRanges = nodesMapping.computeIfAbsent(replica,
                                                                                               k -> HashMultimap.create());
                        // Each replica lacking a backup gets exactly one source per slice,
                        // recorded under that source's id.
                        nodeRanges.put(availableBackupReplicas.next(), range);
                    }
                }
            }
            predecessor = token;
        }
        return new RestorePlan(nodesMapping, missingTokenRangesByNode, backupMetadata.hasSameTopology(currentMetadata));
    }

    public static RestorePlan computePlan(String keyspace, KeyspaceMetadata ksMetadata, BackupMetadata backupMetadata, Set<UUID> availableSnapshots)
    {
        AbstractReplicationStrategy strategy = AbstractReplicationStrategy.createReplicationStrategy(ksMetadata.name,
                                                                                                     ksMetadata.params.get(KeyspaceParams.REPLICATION));
        TokenMetadata tokenMetadata = StorageService.instance.getTokenMetadata().cloneOnlyTokenMap();

        int currentClusterSize = tokenMetadata.getAllRingMembers().size();
        int rf = strategy.getReplicationFactor();
        // A ring with fewer members than the replication factor cannot place every replica, so the
        // restore is refused.
        if (currentClusterSize < rf)
        {
            throw new RestoreException(String.format("It isn't possible to restore keyspace %s that have RF: %d in a cluster with %d nodes",
                                                     ksMetadata.name,
                                                     rf,
                                                     currentClusterSize));
        }

        ReplicationMetadata currentMetadata = ReplicationMetadata.from(strategy, tokenMetadata);
        return RestorePlan.computePlan(backupMetadata.getReplicationMetadata(keyspace), currentMetadata, availableSnapshots);
    }

    /**
     * Inverts sourceRanges into range to source. computePlan gives each host at most one source
     * per slice, so no key repeats; build() would throw on a duplicate.
     */
    Map<Range<Token>, UUID> rangeSources(UUID hostId)
    {
        ImmutableMap.Builder<Range<Token>, UUID> rangeSources = ImmutableMap.builder();
        Multimap<UUID, Range<Token>> sourceRanges = sourceRanges(hostId);
        for (UUID node : sourceRanges.keySet())
        {
            for (Range<Token> tokenRange : sourceRanges.get(node))
            {
                rangeSources.put(tokenRange, node);
            }
        }
        return rangeSources.build();
    }

    /**
     * The source ranges for the provided node planned for the restore.
     *
     * @param hostId restoring host
     * @return the sources for the provided node
     */
    public Multimap<UUID, Range<Token>> sourceRanges(UUID hostId)
    {
        // Returns an immutable copy; a host with no planned ranges gets an empty multimap.
        return ImmutableMultimap.copyOf(nodesMapping.getOrDefault(hostId, ImmutableMultimap.of()));
    }

    /**
     * List of token ranges associated with the provided node, that no available backup can restore.
     *
     * @param hostId the node for which to return the unrestored token ranges.
     * @return the list of token ranges associated with the provided node, that are not restored by any node.
     */
    public Set<Range<Token>> missingTokenRanges(UUID hostId)
    {
        // An immutable copy; a host with no missing ranges gets an empty set.
        return ImmutableSet.copyOf(missingTokenRangesByNode.getOrDefault(hostId, ImmutableSet.of()));
    }

    public boolean isSameTopologyRestore()
    {
        return isSameTopologyRestore;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        for (UUID restoreNode : nodesMapping.keySet())
        {
            builder.append(restoreNode).append(": ").append(SystemUtils.LINE_SEPARATOR);
            Multimap<UUID, Range<Token>> sourceRanges = nodesMapping.get(restoreNode);
            for (UUID backupNode : sourceRanges.keySet())
            {
                Collection<Range<Token>> ranges = sourceRanges.get(backupNode);
                builder.append("    ").append(backupNode).append(": (").append(ranges.size()).append(" ranges)").append(SystemUtils.LINE_SEPARATOR);
                for (Range<Token> range : ranges)
                {
                    builder.append("        ").append(range).append(SystemUtils.LINE_SEPARATOR);
                }
            }
        }
        return builder.toString();
    }
}
