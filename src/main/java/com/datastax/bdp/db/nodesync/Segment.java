/*
 * Identifies one NodeSync validation unit, a table plus a token range, and carries it between
 * nodes. serializers supplies one SegmentSerializer per NodeSyncVersion. Each serializer writes
 * the table's UUID followed by the range's left and right tokens as raw longs. Writing casts both
 * tokens to Murmur3Partitioner.LongToken, and deserialize always rebuilds LongTokens.
 */
package com.datastax.bdp.db.nodesync;

import java.io.IOException;

import org.apache.cassandra.dht.Murmur3Partitioner;
import org.apache.cassandra.dht.Range;
import org.apache.cassandra.dht.Token;
import org.apache.cassandra.io.util.DataInputPlus;
import org.apache.cassandra.io.util.DataOutputPlus;
import org.apache.cassandra.schema.TableId;
import org.apache.cassandra.utils.Serializer;
import org.apache.cassandra.utils.UUIDSerializer;
import org.apache.cassandra.utils.versioning.VersionDependent;
import org.apache.cassandra.utils.versioning.Versioned;

/**
 * The unit of NodeSync validation: a range of tokens of one table.
 */
public class Segment
{
    /**
     * With V1 as the only version, every lookup yields the same byte layout.
     */
    public static final Versioned<NodeSyncVerbs.NodeSyncVersion, Serializer<Segment>> serializers =
        NodeSyncVerbs.NodeSyncVersion.versioned(SegmentSerializer::new);

    public final TableId table;
    public final Range<Token> range;

    public Segment(TableId table, Range<Token> range)
    {
        this.table = table;
        this.range = range;
    }

    /**
     * The table ID, then the range's two tokens (the node's partitioner has long tokens).
     */
    private static class SegmentSerializer extends VersionDependent<NodeSyncVerbs.NodeSyncVersion> implements Serializer<Segment>
    {
        SegmentSerializer(NodeSyncVerbs.NodeSyncVersion v)
        {
            super(v);
        }

        public void serialize(Segment segment, DataOutputPlus out) throws IOException
        {
            UUIDSerializer.serializer.serialize(segment.table.asUUID(), out);
            // Any other token type throws ClassCastException; left is written before right, and
            // deserialize reads them back in that order.
            out.writeLong(((Murmur3Partitioner.LongToken) segment.range.left).token);
            out.writeLong(((Murmur3Partitioner.LongToken) segment.range.right).token);
        }

        public Segment deserialize(DataInputPlus in) throws IOException
        {
            // The range is rebuilt as written, with left as the start token and right as the end
            // token.
            TableId table = TableId.fromUUID(UUIDSerializer.serializer.deserialize(in));
            Token left = new Murmur3Partitioner.LongToken(in.readLong());
            Token right = new Murmur3Partitioner.LongToken(in.readLong());
            return new Segment(table, new Range<>(left, right));
        }

        public long serializedSize(Segment segment)
        {
            // A fixed size: the UUID's serialized size plus 16 bytes for the two longs.
            return UUIDSerializer.serializer.serializedSize(segment.table.asUUID()) + 2 * Long.BYTES;
        }
    }
}
