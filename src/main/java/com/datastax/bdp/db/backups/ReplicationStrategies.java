package com.datastax.bdp.db.backups;

import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.apache.cassandra.db.Keyspace;
import org.apache.cassandra.locator.AbstractReplicationStrategy;
import org.apache.cassandra.utils.MapsFactory;
import org.apache.cassandra.utils.SetsFactory;

/**
 * Map of {@link AbstractReplicationStrategy}s per keyspace.
 */
public final class ReplicationStrategies
{
    /**
     * Backed by an immutable empty map. Comparing any other instance against it lists all of that
     * instance's keyspaces.
     */
    public static final ReplicationStrategies EMPTY = new ReplicationStrategies(Collections.emptyMap());

    private final Map<String, AbstractReplicationStrategy> strategiesPerKeyspace;

    private ReplicationStrategies(Map<String, AbstractReplicationStrategy> strategiesPerKeyspace)
    {
        this.strategiesPerKeyspace = strategiesPerKeyspace;
    }

    /**
     * Returns a map where the key is the keyspace name and the value the replication strategy
     * for the given keyspaces. <p>
     * Attention: The returned {@link ReplicationStrategies} are not immutable.
     */
    public static ReplicationStrategies usedBy(Keyspace... keyspaces)
    {
        // If the same keyspace name appears twice, the later keyspace's strategy wins.
        Map<String, AbstractReplicationStrategy> strategiesPerKeyspace = MapsFactory.newMap();
        for (Keyspace keyspace : keyspaces)
            strategiesPerKeyspace.put(keyspace.getName(), keyspace.getReplicationStrategy());

        return new ReplicationStrategies(strategiesPerKeyspace);
    }

    /**
     * Returns a set of all keyspaces for which settings or strategies are different.
     *
     * It requires argument to contain exact the same values as in this map for it to be treated as unchanged.
     * I.e. missing value or at least one different value will cause the keyspace to be listed.
     */
    public Set<String> getKeyspacesWithDifferentSettings(ReplicationStrategies strategies)
    {
        // Starts from the argument's keyspaces, so those absent here always stay listed. Keyspaces
        // only here are added. Keyspaces in both are dropped only when the settings match. For
        // example, with this {a,b}, argument {b,c} and b unchanged, the result is {a,c}.
        Set<String> keyspaces = SetsFactory.setFromCollection(strategies.strategiesPerKeyspace.keySet());

        for (Map.Entry<String, AbstractReplicationStrategy> entry : strategiesPerKeyspace.entrySet())
        {
            String keyspace = entry.getKey();
            AbstractReplicationStrategy strategy = entry.getValue();
            AbstractReplicationStrategy otherStrategy = strategies.strategiesPerKeyspace.get(keyspace);

            if (otherStrategy == null)
                keyspaces.add(keyspace);
            else if (strategy.hasSameSettings(otherStrategy))
                keyspaces.remove(keyspace);
        }

        return keyspaces;
    }

    /**
     * Returns null when the keyspace was not part of this instance.
     */
    @Nullable
    public Map<String, String> getReplicationParamsAsMap(String keyspace)
    {
        AbstractReplicationStrategy strategy = strategiesPerKeyspace.get(keyspace);
        return strategy == null
               ? null
               : strategy.toReplicationParams().asMap();
    }

    public Map<String, AbstractReplicationStrategy> toMap()
    {
        // Returns an unmodifiable copy, so callers cannot change the internal map through it.
        // Guava's copyOf throws on null keys or values.
        return ImmutableMap.copyOf(strategiesPerKeyspace);
    }
}
