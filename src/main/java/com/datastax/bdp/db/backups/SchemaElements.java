/*
 * Holds a set of restore or backup targets, each a whole keyspace or one table, that must all
 * belong to a single keyspace. The list constructor checks for duplicates and enforces the
 * one-keyspace rule, while the string factories parse targets and build the set directly. Once
 * built, the set answers which keyspace and tables it covers and checks itself against a backup's
 * keyspace and tables. It travels over the wire as a count followed by the targets' string forms,
 * and deserialization rebuilds it through the string factory.
 */
package com.datastax.bdp.db.backups;

import com.datastax.bdp.db.backups.net.BackupVerbs;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.cassandra.cql3.statements.RequestValidations;
import org.apache.cassandra.db.TypeSizes;
import org.apache.cassandra.io.util.DataInputPlus;
import org.apache.cassandra.io.util.DataOutputPlus;
import org.apache.cassandra.schema.TableMetadata;
import org.apache.cassandra.utils.Serializer;
import org.apache.cassandra.utils.versioning.VersionDependent;
import org.apache.cassandra.utils.versioning.Versioned;

public final class SchemaElements
{
    /**
     * One serializer per backup version; the format written by SchemaElementsSerializer does not
     * depend on that version.
     */
    public static final Versioned<BackupVerbs.BackupVersion, Serializer<SchemaElements>> serializers =
    BackupVerbs.BackupVersion.versioned(SchemaElementsSerializer::new);

    /**
     * A sorted set, so iteration order follows SchemaElement's natural order, and duplicates
     * collapse into a single entry.
     */
    private final TreeSet<SchemaElement> elements;

    public SchemaElements(List<SchemaElement> elements)
    {
        Set<String> keyspaceOnly = new HashSet<>();
        Set<String> keyspaceWithTable = new HashSet<>();

        TreeSet<SchemaElement> all = new TreeSet<>();
        for (SchemaElement element : elements)
        {
            if (element.isKeyspace())
                keyspaceOnly.add(element.getKeyspace());
            else
                keyspaceWithTable.add(element.getKeyspace());

            // TreeSet.add returns false when an equal element is already present, so repeating a
            // target fails the request.
            RequestValidations.checkTrue(all.add(element), String.format("The target %s has been specified multiple times", element.toString()));
        }

        String errorMsg = "Restore targets must be a single keyspace or tables in the same keyspace";
        // For example, a keyspace element plus a table element of the same keyspace fails here,
        // because keyspaceWithTable is not empty. An empty list also fails, because it reaches the
        // else branch with a size of zero.
        if (!keyspaceOnly.isEmpty())
        {
            // We only allow one keyspace
            RequestValidations.checkTrue((keyspaceOnly.size() == 1 && keyspaceWithTable.isEmpty()), errorMsg);
        }
        else
        {
            // We only allow tables from the same keyspace
            RequestValidations.checkTrue(keyspaceWithTable.size() == 1, errorMsg);
        }

        this.elements = all;
    }

    /**
     * Skips the validation done by the list constructor; the of factories use this constructor.
     */
    private SchemaElements(TreeSet<SchemaElement> targets)
    {
        this.elements = targets;
    }

    public String getKeyspace()
    {
        // Reads only the first element, which relies on every element sharing one keyspace; on an
        // empty set this throws NoSuchElementException.
        return elements.iterator().next().getKeyspace();
    }

    public boolean isFullKeyspace()
    {
        return elements.stream().anyMatch(t -> t.isKeyspace());
    }

    public boolean accept(TableMetadata table)
    {
        return accept(table.keyspace, table.name);
    }

    public boolean accept(String keyspace, String table)
    {
        // A keyspace element matches every table of its keyspace, while a table element matches
        // only its own name.
        return elements.stream().anyMatch(t -> keyspace.equals(t.getKeyspace()) &&
                                               (t.isKeyspace() || table.equals(t.getTable())));
    }

    public Set<String> toStringSet()
    {
        // ImmutableSet keeps insertion order, so the strings follow the TreeSet's sorted order.
        ImmutableSet.Builder<String> builder = ImmutableSet.builder();
        elements.forEach(t -> builder.add(t.toString()));
        return builder.build();
    }

    @Override
    public String toString()
    {
        return elements.stream()
                       .map(Object::toString)
                       .collect(Collectors.joining(", "));
    }

    public static SchemaElements of(String... targetStrings)
    {
        return of(ImmutableSet.copyOf(targetStrings));
    }

    public static SchemaElements of(Set<String> targetStrings)
    {
        TreeSet<SchemaElement> elements = new TreeSet<>();
        for (String target : targetStrings)
            elements.add(SchemaElement.fromString(target));

        // A TreeSet is not a List, so this calls the private constructor.
        return new SchemaElements(elements);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        SchemaElements that = (SchemaElements) o;
        // TreeSet equality compares members, so two instances built from the same targets in any
        // order are equal.
        return Objects.equals(elements, that.elements);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(elements);
    }

    public void validate(BackupInfo backupInfo)
    {
        for (SchemaElement target : elements)
        {
            RequestValidations.checkTrue(target.getKeyspace().equals(backupInfo.getKeyspace()),
                                         "The backup keyspace does not match target keyspace. Expecting %s but was %s",
                                         target.getKeyspace(), backupInfo.getKeyspace());

            // Keyspace-wide targets only need the keyspace to match; table targets must also
            // appear in the backup's table list.
            if (!target.isKeyspace())
                RequestValidations.checkTrue(backupInfo.getTables().contains(target.getTable()),
                                             "The backup %s does not contains the table %s",
                                             backupInfo.getId(), target.getTable());
        }
    }

    public static class SchemaElementsSerializer extends VersionDependent<BackupVerbs.BackupVersion> implements Serializer<SchemaElements>
    {
        public SchemaElementsSerializer(BackupVerbs.BackupVersion version)
        {
            super(version);
        }

        public void serialize(SchemaElements schemaElements, DataOutputPlus out) throws IOException
        {
            Set<String> rawTargets = schemaElements.toStringSet();

            out.writeInt(rawTargets.size());
            for (String target : rawTargets)
                out.writeUTF(target);
        }

        public SchemaElements deserialize(DataInputPlus in) throws IOException
        {
            int numberOfTargets = in.readInt();
            Set<String> targets = Sets.newHashSetWithExpectedSize(numberOfTargets);
            for (int i = 0; i < numberOfTargets; i++)
                targets.add(in.readUTF());

            // Parsing again goes through of, so the result is rebuilt from strings rather than
            // from serialized elements.
            return SchemaElements.of(targets);
        }

        public long serializedSize(SchemaElements schemaElements)
        {
            Set<String> targets = schemaElements.toStringSet();

            // Mirrors serialize: the int count takes 4 bytes, and each target adds its size as
            // written by writeUTF, so this must change together with serialize.
            int size = TypeSizes.sizeof(targets.size());
            for (String target : targets)
                size += TypeSizes.sizeof(target);

            return size;
        }
    }
}
