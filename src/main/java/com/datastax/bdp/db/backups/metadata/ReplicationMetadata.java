/*
 * Captures a keyspace's replication snapshot: the overall replication factor, the per-datacenter
 * factors, the replication parameters as a string map, and, for each ring token, the host ids of
 * its replicas. The snapshot is built from a live strategy and TokenMetadata by from(), or read
 * back from the JSON that writeTo produces. Ranges are derived by pairing each token with the one
 * before it in key order, with the first token paired with the last, so each token owns the range
 * (previous, token]. Replica order therefore depends on the order in which keys were inserted.
 * writeTo formats tokens with the configured partitioner, so callers of readFrom must pass a
 * factory from that same partitioner.
 */
package com.datastax.bdp.db.backups.metadata;

import com.datastax.bdp.db.backups.utils.JsonExternalizable;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.dht.Range;
import org.apache.cassandra.dht.Token;
import org.apache.cassandra.locator.AbstractReplicationStrategy;
import org.apache.cassandra.locator.MultiDatacentersStrategy;
import org.apache.cassandra.locator.TokenMetadata;
import org.apache.cassandra.schema.ReplicationParams;

public class ReplicationMetadata extends JsonExternalizable
{
    private static final String REPLICATION_FACTOR_FIELD = "replication_factor";
    private static final String REPLICATION_FACTOR_BY_DC_FIELD = "replication_factor_by_dc";
    private static final String REPLICATION_PARAMS_FIELD = "replication_params";
    private static final String REPLICAS_FIELD = "replicas";

    private final int replicationFactor;
    private final Map<String, Integer> replicationFactorByDc;
    private final Map<String, String> replicationParams;
    /**
     * Keys keep insertion order and each key holds a set of host ids, so a repeated host id under
     * the same token is stored once.
     */
    private final LinkedHashMultimap<Token, UUID> replicas;

    private ReplicationMetadata(int replicationFactor, Map<String, Integer> replicationFactorByDc, Map<String, String> replicationParams, LinkedHashMultimap<Token, UUID> replicas)
    {
        this.replicationFactor = replicationFactor;
        // The maps are copied into immutable maps; the replicas multimap is kept as given.
        this.replicationFactorByDc = ImmutableMap.copyOf(replicationFactorByDc);
        this.replicationParams = ImmutableMap.copyOf(replicationParams);
        this.replicas = replicas;
    }

    public static ReplicationMetadata from(AbstractReplicationStrategy strategy, TokenMetadata tokenMetadata)
    {
        // Initialize/populate replicas:
        LinkedHashMultimap<Token, UUID> replicas = LinkedHashMultimap.create();
        // Tokens are inserted in sorted order, so the key order that sortedTokens and the range
        // methods rely on is ring order.
        for (Token token: tokenMetadata.sortedTokens())
        {
            for (InetAddress endpoint: strategy.calculateNaturalEndpoints(token, tokenMetadata))
            {
                // Endpoints are stored by host id, not address, so the snapshot is keyed by node
                // identity.
                replicas.put(token, tokenMetadata.getHostId(endpoint));
            }
        }

        // Initialize/populate replication factor by datacenter:
        Map<String, Integer> replicationFactorByDC = ImmutableMap.of();
        // Only multi-datacenter strategies expose per-datacenter factors; otherwise the map stays
        // empty.
        if (strategy instanceof MultiDatacentersStrategy)
        {
            MultiDatacentersStrategy multiDcStrategy = (MultiDatacentersStrategy) strategy;
            replicationFactorByDC = multiDcStrategy.getReplicationFactorByDatacenter();
        }

        return new ReplicationMetadata(strategy.getReplicationFactor(), replicationFactorByDC, strategy.toReplicationParams().asMap(), replicas);
    }


    public int getReplicationFactor()
    {
        return replicationFactor;
    }

    public Map<String, Integer> getReplicationFactorByDatacenter()
    {
        return replicationFactorByDc;
    }

    /**
     * Rebuilds ReplicationParams from the stored string map on each call.
     */
    public ReplicationParams getReplicationParams()
    {
        return ReplicationParams.fromMap(replicationParams);
    }

    /**
     * Returns keys in insertion order, which is sorted ring order only if the tokens were inserted
     * sorted, as from() does.
     */
    public List<Token> sortedTokens()
    {
        return new ArrayList<>(replicas.keySet());
    }

    public Set<UUID> findReplicasFor(Token token)
    {
        List<Token> sortedTokens = sortedTokens();
        // Starting from the last token makes the first range wrap around the ring. With tokens
        // [10, 20, 30], the ranges are (30,10], (10,20] and (20,30], so token 5 falls in (30,10]
        // and gets the replicas of token 10. An empty snapshot makes get(-1) throw.
        Token previous = sortedTokens.get(sortedTokens.size() - 1);
        for (Token next: sortedTokens)
        {
            if (new Range<>(previous, next).contains(token))
                return new TreeSet<>(replicas.get(next));
            previous = next;
        }

        // Reached only when no derived range contains the token.
        throw new IllegalStateException(String.format("Unable to find a range covering '%s' token", token));
    }

    public Multimap<Range<Token>, UUID> getRangeNodeIds()
    {
        LinkedHashMultimap<Range<Token>, UUID> rangeNodeIds = LinkedHashMultimap.create();
        List<Token> tokens = sortedTokens();
        Token previous = tokens.get(tokens.size() - 1);
        for (Token token: tokens)
        {
            // Each wrap-aware range (previous, token] maps to all replicas of its end token.
            rangeNodeIds.putAll(new Range<>(previous, token), replicas.get(token));
            previous = token;
        }
        return rangeNodeIds;
    }

    /**
     * Inverts getRangeNodeIds: each host id maps to every range it replicates, in ring order.
     */
    public Multimap<UUID, Range<Token>> getNodeIdRanges()
    {
        LinkedHashMultimap<UUID, Range<Token>> nodeIdRanges = LinkedHashMultimap.create();
        List<Token> tokens = sortedTokens();
        Token previous = tokens.get(tokens.size() - 1);
        for (Token token: tokens)
        {
            Range<Token> range = new Range<>(previous, token);
            Set<UUID> nodeIds = replicas.get(token);
            for (UUID nodeId : nodeIds)
            {
                nodeIdRanges.put(nodeId, range);
            }
            previous = token;
        }

        return nodeIdRanges;
    }

    /**
     * Return true if {@code other} and this metadata object have the same topology, ignoring the replication params.
     *
     * @return true if {@code other} and this metadata object have the same topology, ignoring the replication params.
     */
    public boolean hasSameTopology(ReplicationMetadata other)
    {
        // Both sides are reduced to per-node range sets, so the replication params and factors are
        // not compared.
        Multimap<UUID, Range<Token>> nodeIdRanges = getNodeIdRanges();
        Multimap<UUID, Range<Token>> otherNodeIdRanges = other.getNodeIdRanges();

        // Compares the number of distinct host ids; unequal counts end the check early.
        if (nodeIdRanges.keySet().size() != otherNodeIdRanges.keySet().size())
            return false;

        Iterator<UUID> iter = nodeIdRanges.keySet().iterator();
        Iterator<UUID> otherIter = otherNodeIdRanges.keySet().iterator();
        while (iter.hasNext())
        {
            // Pairs the nodes by iteration order, not by id, and compares their range sets as
            // sets. Host ids are never compared, so two snapshots whose i-th nodes own equal
            // ranges count as the same topology even if the ids differ.
            if (!(nodeIdRanges.get(iter.next()).equals(otherNodeIdRanges.get(otherIter.next()))))
                return false;
        }
        return true;
    }

    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReplicationMetadata that = (ReplicationMetadata) o;
        // Uses the same four fields as hashCode and toString.
        return Objects.equals(replicationFactor, that.replicationFactor) &&
               Objects.equals(replicationFactorByDc, that.replicationFactorByDc) &&
               Objects.equals(replicationParams, that.replicationParams) &&
               Objects.equals(replicas, that.replicas);
    }

    public int hashCode()
    {
        return Objects.hash(replicationFactor, replicationFactorByDc, replicationParams, replicas);
    }

    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                          .add("replicationFactor", replicationFactor)
                          .add("replicationFactorByDc", replicationFactorByDc)
                          .add("replicationParams", replicationParams)
                          .add("replicas", replicas)
                          .toString();
    }

    public void writeTo(JsonGenerator gen) throws IOException
    {
        gen.writeStartObject();
        // The factor is written as a JSON string; readFrom parses it back with Integer.parseInt.
        gen.writeStringField(REPLICATION_FACTOR_FIELD, Integer.toString(replicationFactor));
        // Always written, even when empty; readFrom accepts JSON where this field is missing.
        writeReplicationFactorByDcTo(gen);
        writeReplicationParamsTo(gen);
        // Tokens are formatted with the configured partitioner, not one stored in this object,
        // since the object stores none.
        writeReplicasTo(gen, DatabaseDescriptor.getPartitioner().getTokenFactory());
        gen.writeEndObject();
    }

    public static ReplicationMetadata readFrom(JsonNode node, Token.TokenFactory tokenFactory)
    {
        // Only the factor and params are checked up front; the by-datacenter map falls back to
        // empty when missing.
        checkRequiredFields(node, REPLICATION_FACTOR_FIELD, REPLICATION_PARAMS_FIELD);

        int replicationFactor = Integer.parseInt(node.get(REPLICATION_FACTOR_FIELD).asText());

        Map<String, Integer> replicationFactorByDc = ImmutableMap.of();
        if (node.has(REPLICATION_FACTOR_BY_DC_FIELD))
            replicationFactorByDc = readReplicationFactorByDc(node);

        Map<String, String> replicationParams = readReplicationParamsFrom(node);
        // The tokenFactory must match the partitioner that wrote the token keys, or parsing fails
        // or yields different tokens.
        LinkedHashMultimap<Token, UUID> replicas = readReplicas(node, tokenFactory);

        return new ReplicationMetadata(replicationFactor, replicationFactorByDc, replicationParams, replicas);
    }

    private void writeReplicationParamsTo(JsonGenerator gen) throws IOException
    {
        gen.writeFieldName(REPLICATION_PARAMS_FIELD);
        gen.writeStartObject();

        for (Map.Entry<String, String> param: replicationParams.entrySet())
        {
            gen.writeFieldName(param.getKey());
            gen.writeString(param.getValue());
        }

        gen.writeEndObject();
    }

    private void writeReplicationFactorByDcTo(JsonGenerator gen) throws IOException
    {
        gen.writeFieldName(REPLICATION_FACTOR_BY_DC_FIELD);
        gen.writeStartObject();

        for (Map.Entry<String, Integer> param: replicationFactorByDc.entrySet())
        {
            gen.writeFieldName(param.getKey());
            gen.writeNumber(param.getValue());
        }

        gen.writeEndObject();
    }
    private static Map<String, String> readReplicationParamsFrom(JsonNode node)
    {

        Map<String, String> replicationParams = new HashMap<>();

        // Every parameter value is read as text, matching writeReplicationParamsTo, which writes
        // each value as a string.
        Iterator<Map.Entry<String, JsonNode>> paramsIterator = node.get(REPLICATION_PARAMS_FIELD).fields();
        while (paramsIterator.hasNext())
        {
            Map.Entry<String, JsonNode> paramEntry = paramsIterator.next();
            replicationParams.put(paramEntry.getKey(), paramEntry.getValue().asText());
        }

        return replicationParams;
    }

    private static Map<String, Integer> readReplicationFactorByDc(JsonNode node)
    {
        Map<String, Integer> replicationFactorByDc = new HashMap<>();

        Iterator<Map.Entry<String, JsonNode>> paramsIterator = node.get(REPLICATION_FACTOR_BY_DC_FIELD).fields();
        while (paramsIterator.hasNext())
        {
            Map.Entry<String, JsonNode> paramEntry = paramsIterator.next();
            String dcName = paramEntry.getKey();
            // The factors are written as JSON numbers by writeReplicationFactorByDcTo and read
            // back with asInt.
            int replicationFactor = paramEntry.getValue().asInt();
            replicationFactorByDc.put(dcName, replicationFactor);
        }

        return replicationFactorByDc;
    }

    private void writeReplicasTo(JsonGenerator gen, Token.TokenFactory tokenFactory) throws IOException
    {
        // Writes an object keyed by token string, where each value is an array of host id strings
        // for that token.
        gen.writeObjectFieldStart(REPLICAS_FIELD);
        for (Token token: replicas.keySet())
        {
            // The token's string form serves as the field name, and its replica set becomes the
            // array.
            writeIterableAsArray(gen, tokenFactory.toString(token), replicas.get(token), (g, n) -> g.writeString(n.toString()));
        }
        gen.writeEndObject();
    }

    private static LinkedHashMultimap<Token, UUID> readReplicas(JsonNode node, Token.TokenFactory tokenFactory)
    {
        JsonNode mapNode = node.get(REPLICAS_FIELD);
        LinkedHashMultimap<Token, UUID> replicas = LinkedHashMultimap.create();
        // Jackson object nodes keep document field order, so the written key order comes back as
        // the multimap's insertion order, which the range derivation depends on.
        Iterator<String> fields = mapNode.fieldNames();
        while (fields.hasNext())
        {
            String fieldname = fields.next();
            Token token = tokenFactory.fromString(fieldname);
            // Each array element is parsed as a UUID and added under its token; a repeated id
            // merges into the set.
            replicas.putAll(token, readIterableFrom(mapNode, fieldname, n -> UUID.fromString(n.asText())));
        }
        return replicas;
    }
}
