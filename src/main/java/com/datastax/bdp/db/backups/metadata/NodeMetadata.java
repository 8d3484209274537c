/*
 * Holds one node's identity and placement (host id, datacenter, optional rack, IP, partitioner
 * name and tokens) and converts it to and from a JSON object. writeTo and readFrom are inverses:
 * tokens are written as strings by the token factory of the stored partitioner, and readFrom
 * rebuilds that factory from the partitioner name in the JSON before parsing them. When the JSON
 * has no partitioner, the locally configured one is used and stored, so a later writeTo emits it.
 * Equality, hashing and toString cover all six fields.
 */
package com.datastax.bdp.db.backups.metadata;

import com.datastax.bdp.db.backups.utils.JsonExternalizable;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.MoreObjects;
import com.google.common.base.Throwables;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.dht.Token;
import org.apache.cassandra.utils.FBUtilities;

public final class NodeMetadata extends JsonExternalizable
{
    private static final String HOST_ID_FIELD = "host_id";
    private static final String DATACENTER_FIELD = "dc";
    private static final String RACK_FIELD = "rack";
    private static final String TOKENS_FIELD = "tokens";
    private static final String IP_FIELD = "ip";
    private static final String PARTITIONER_FIELD = "partitioner";

    private final UUID hostId;
    private final String datacenter;
    private final Optional<String> rack;
    private final InetAddress ip;
    private final String partitioner;
    private final List<Token> tokens;

    public NodeMetadata(UUID hostId, String datacenter, String rack, InetAddress ip, String partitioner, List<Token> tokens)
    {
        // A null rack becomes an empty Optional, so writeTo leaves the rack field out and getRack
        // returns an empty string.
        this(hostId, datacenter, Optional.ofNullable(rack), ip, partitioner, tokens);
    }

    /**
     * readFrom uses this overload because it already has an Optional; rack must be a non-null
     * Optional, since writeTo calls isPresent on it.
     */
    NodeMetadata(UUID hostId, String datacenter, Optional<String> rack, InetAddress ip, String partitioner, List<Token> tokens)
    {
        this.hostId = hostId;
        this.datacenter = datacenter;
        this.rack = rack;
        this.ip = ip;
        this.partitioner = partitioner;
        this.tokens = tokens;
    }

    public UUID getHostId()
    {
        return hostId;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        NodeMetadata that = (NodeMetadata) o;
        return Objects.equals(hostId, that.hostId) &&
               Objects.equals(datacenter, that.datacenter) &&
               Objects.equals(rack, that.rack) &&
               Objects.equals(ip, that.ip) &&
               Objects.equals(partitioner, that.partitioner) &&
               Objects.equals(tokens, that.tokens);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same six fields that equals compares, so equal instances hash alike.
        return Objects.hash(hostId, datacenter, rack, ip, partitioner, tokens);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                          .add("hostId", hostId)
                          .add("datacenter", datacenter)
                          .add("rack", rack)
                          .add("ip", ip)
                          .add("partitioner", partitioner)
                          .add("tokens", tokens)
                          .toString();
    }

    public void writeTo(JsonGenerator gen) throws IOException
    {
        // Tokens are formatted with the stored partitioner, which readFrom parses them with.
        Token.TokenFactory tokenFactory = FBUtilities.newPartitioner(partitioner).getTokenFactory();

        gen.writeStartObject();
        gen.writeStringField(HOST_ID_FIELD, hostId.toString());
        gen.writeStringField(DATACENTER_FIELD, datacenter);
        // Only a present rack is written; readFrom maps a missing rack field back to an empty
        // Optional.
        if (rack.isPresent())
            gen.writeStringField(RACK_FIELD, rack.get());

        // Writes the literal address rather than a host name, so InetAddress.getByName in
        // parseInetAddress gets it back without a name lookup.
        gen.writeStringField(IP_FIELD, ip.getHostAddress());
        gen.writeStringField(PARTITIONER_FIELD, partitioner);
        writeTokensTo(gen, tokenFactory);
        gen.writeEndObject();
    }

    public static NodeMetadata readFrom(JsonNode node)
    {
        // Host id, datacenter, IP and tokens must exist; rack and partitioner may be absent.
        checkRequiredFields(node, HOST_ID_FIELD, DATACENTER_FIELD, IP_FIELD, TOKENS_FIELD);
        UUID hostId = UUID.fromString(node.get(HOST_ID_FIELD).asText());
        String datacenter = node.get(DATACENTER_FIELD).asText();
        Optional<String> rack = node.has(RACK_FIELD) ? Optional.of(node.get(RACK_FIELD).asText()) : Optional.empty();
        InetAddress nodeIp = parseInetAddress(node);
        // Uses hasNonNull rather than has, so an explicit JSON null partitioner also falls back to
        // the configured partitioner name.
        String partitionerName = node.hasNonNull(PARTITIONER_FIELD)
                                 ? node.get(PARTITIONER_FIELD).asText()
                                 : DatabaseDescriptor.getPartitionerName();
        // The factory must come from the same partitioner that formatted the tokens, or the token
        // strings will not parse back to the same values.
        Token.TokenFactory tokenFactory = FBUtilities.newPartitioner(partitionerName).getTokenFactory();

        List<Token> tokens = readTokensFrom(node, tokenFactory);
        return new NodeMetadata(hostId, datacenter, rack, nodeIp, partitionerName, tokens);
    }

    private static InetAddress parseInetAddress(JsonNode node)
    {
        try
        {
            return InetAddress.getByName(node.get(IP_FIELD).asText());
        }
        catch (UnknownHostException e)
        {
            // Wraps the checked UnknownHostException in an unchecked exception, so readFrom
            // declares no checked exceptions.
            throw Throwables.propagate(e);
        }
    }

    private void writeTokensTo(JsonGenerator gen, Token.TokenFactory tokenFactory) throws IOException
    {
        // Each token becomes one string element of the tokens array, formatted by the given
        // factory.
        writeIterableAsArray(gen, TOKENS_FIELD, tokens, (g, t) -> g.writeString(tokenFactory.toString(t)));
    }

    private static List<Token> readTokensFrom(JsonNode node, Token.TokenFactory tokenFactory)
    {
        return readIterableFrom(node, TOKENS_FIELD, n -> tokenFactory.fromString(n.asText()));
    }

    public InetAddress getEndpoint()
    {
        return ip;
    }

    /**
     * Builds a new TreeSet, which orders tokens by their natural ordering and merges duplicates,
     * leaving the stored list untouched.
     */
    public SortedSet<Token> getSortedTokens()
    {
        return new TreeSet<>(tokens);
    }

    public Set<String> getTokensAsStrings()
    {
        // A fresh partitioner and factory are built on each call from the stored partitioner name.
        Token.TokenFactory tokenFactory = FBUtilities.newPartitioner(partitioner).getTokenFactory();
        // Collected into a Set, so list order is lost and equal strings collapse into one.
        return tokens.stream().map(t -> tokenFactory.toString(t)).collect(Collectors.toSet());
    }

    public String getDatacenter()
    {
        return datacenter;
    }

    public String getPartitioner()
    {
        return partitioner;
    }

    public String getRack()
    {
        // An absent rack is reported as the empty string.
        return rack.orElse("");
    }
}
