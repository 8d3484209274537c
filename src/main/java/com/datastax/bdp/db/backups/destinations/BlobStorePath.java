/*
 * Represents an immutable slash-separated path inside a blob store as a list of non-empty
 * segments. Empty, null and "/" segments are dropped, so "a//b/" and "/a/b" both become [a, b],
 * and the empty list is the root. resolve concatenates segment lists. compareTo orders segment by
 * segment, and the nested Jackson classes convert to and from the joined string form.
 */
package com.datastax.bdp.db.backups.destinations;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterators;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import org.apache.cassandra.utils.UnmodifiableArrayList;

public final class BlobStorePath implements Comparable<BlobStorePath>
{
    static final String SEPARATOR = "/";

    private static final Joiner joiner = Joiner.on(SEPARATOR);

    private final List<String> segments;

    /**
     * Shared root instance; other empty paths can still exist, which is why isRoot also checks
     * size.
     */
    private static final BlobStorePath EMPTY = new BlobStorePath(UnmodifiableArrayList.emptyList());

    private BlobStorePath(List<String> segments)
    {
        this.segments = segments;
    }

    public static BlobStorePath root()
    {
        return EMPTY;
    }

    /**
     * The first segment may be null or empty and is simply skipped, so of("", "a", "/", "b") gives
     * "a/b".
     */
    public static BlobStorePath of(String first, String... rest)
    {
        UnmodifiableArrayList.Builder<String> builder = UnmodifiableArrayList.builder();
        if (isValid(first))
            builder.add(first);

        builder = buildSegmentList(builder, rest);

        return new BlobStorePath(builder.build());
    }

    public static BlobStorePath fromString(String containerBlobPath)
    {
        Objects.requireNonNull(containerBlobPath);
        if (containerBlobPath.length() == 0)
            return EMPTY;

        UnmodifiableArrayList.Builder<String> builder = UnmodifiableArrayList.builder();
        // String.split drops trailing empty strings and buildSegmentList drops the rest, so
        // "/a/b/" yields [a, b] and the leading slash is not kept.
        UnmodifiableArrayList<String> segments = buildSegmentList(builder, containerBlobPath.split(SEPARATOR)).build();
        return new BlobStorePath(segments);
    }

    private static UnmodifiableArrayList.Builder<String> buildSegmentList(UnmodifiableArrayList.Builder<String> builder,
                                                                          String[] rest)
    {
        for (String segment : rest)
            if (isValid(segment))
                builder.add(segment);

        return builder;
    }

    private static boolean isValid(String segment)
    {
        // A segment equal to "/" can only come through of, because split never produces one.
        return segment != null && segment.length() > 0 && !segment.equals(SEPARATOR);
    }

    public BlobStorePath resolve(String other)
    {
        return resolve(fromString(other));
    }

    /**
     * The segments of both paths are copied into a new list, and neither operand changes.
     */
    public BlobStorePath resolve(BlobStorePath path)
    {
        UnmodifiableArrayList.Builder<String> builder = UnmodifiableArrayList.builder();
        builder.addAll(this.segments);
        builder.addAll(path.segments);
        return new BlobStorePath(builder.build());
    }

    @Nullable
    public BlobStorePath getParent()
    {
        // Root has no parent, so null; a single-segment path has the root as its parent.
        if (segments.size() == 0)
            return null;

        if (segments.size() == 1)
            return EMPTY;

        // The parent holds a subList view over this path's unmodifiable list.
        return new BlobStorePath(segments.subList(0, segments.size() - 1));
    }

    @Nullable
    public String getBlobName()
    {
        if (segments.size() == 0)
            return null;

        // Returns the last segment, for example "c" for "a/b/c".
        return Iterators.getLast(segments.iterator());
    }

    public Iterable<String> segments()
    {
        return segments;
    }

    public String toString()
    {
        return joiner.join(segments);
    }

    public String toDirectoryString()
    {
        // Non-root paths get a trailing separator, for example "a/b/"; root stays "".
        return isRoot() ? toString() : toString() + SEPARATOR;
    }

    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BlobStorePath that = (BlobStorePath) o;
        return Objects.equals(segments, that.segments);
    }

    public int hashCode()
    {
        return Objects.hash(segments);
    }

    public boolean isRoot()
    {
        // Compares by size as well, because of, fromString and resolve can build empty paths that
        // are not the EMPTY instance.
        return this == EMPTY || segments.size() == 0;
    }

    /**
     * Ordering is by segments, not by the joined string. "a/b" sorts before "a.b" because segment
     * "a" is a prefix of "a.b", although '/' sorts after '.' as a character.
     */
    public int compareTo(BlobStorePath o)
    {
        int len1 = this.segments.size();
        int len2 = o.segments.size();
        int lim = Math.min(len1, len2);

        for (int k = 0; k < lim; k++)
        {
            String segment1 = this.segments.get(k);
            String segment2 = o.segments.get(k);
            int cmp = segment1.compareTo(segment2);

            if (cmp != 0)
                return cmp;
        }

        // When one path is a prefix of the other, the shorter one sorts first, for example [a]
        // before [a, b].
        return len1 - len2;
    }

    public static class Serializer extends JsonSerializer<BlobStorePath>
    {
        @Override
        public void serialize(BlobStorePath blobStorePath, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException
        {
            jsonGenerator.writeString(blobStorePath.toString());
        }

    }

    public static class Deserializer extends JsonDeserializer<BlobStorePath>
    {

        @Override
        public BlobStorePath deserialize(JsonParser jsonParser,
                                         DeserializationContext deserializationContext) throws IOException
        {
            return BlobStorePath.fromString(jsonParser.getText());
        }
    }
}
