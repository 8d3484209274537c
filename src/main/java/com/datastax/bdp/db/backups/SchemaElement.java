/*
 * Names a keyspace, or a table within a keyspace when the table part is non-null, and gives it
 * value equality, ordering and a dotted text form. fromString and toString convert between the
 * object and text such as "ks.tbl", and the Builder lowercases names unless it is told to keep
 * their case.
 */
package com.datastax.bdp.db.backups;

import com.google.common.base.Strings;

import java.util.Comparator;
import java.util.Locale;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * The name of a schema element, either a Keyspace (if {@link #table} is {@code null}) or
 * a table.
 * <p>
 * This class is immutable.
 * </p>
 */
public final class SchemaElement implements Comparable<SchemaElement>
{
    private final String keyspace;
    private final String table;

    public SchemaElement(String keyspace, String table)
    {
        this.keyspace = keyspace;
        this.table = table;
    }

    public String getKeyspace()
    {
        return keyspace;
    }

    @Nullable
    public String getTable()
    {
        return table;
    }

    public boolean isKeyspace()
    {
        return table == null;
    }

    public static SchemaElement fromString(String element)
    {
        int index = element.indexOf('.');
        // Splits at the first dot only: "ks" gives a keyspace element, "ks.tbl" gives keyspace
        // "ks" and table "tbl", and "ks.a.b" gives keyspace "ks" with table "a.b".
        return index < 0 ? new SchemaElement(element, null) : new SchemaElement(element.substring(0, index), element.substring(index + 1));
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SchemaElement that = (SchemaElement) o;
        return Objects.equals(keyspace, that.keyspace) && Objects.equals(table, that.table);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(keyspace, table);
    }

    @Override
    public int compareTo(SchemaElement o)
    {
        int result = keyspace.compareTo(o.keyspace);
        if (result != 0)
            return result;

        // A null table compares as "", so a keyspace element sorts before every table of its
        // keyspace; for example, ks comes before ks.a, which comes before ks.b.
        return Objects.compare(Strings.nullToEmpty(table), Strings.nullToEmpty(o.table), Comparator.naturalOrder());
    }

    public String toString()
    {
        // The StringBuilder is sized exactly for the keyspace, the dot and the table.
        return table == null
               ? keyspace
               : new StringBuilder(keyspace.length() + table.length() + 1).append(keyspace).append('.').append(table).toString();
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        /**
         * Both fields stay null until they are set, so calling build() without table() gives a
         * keyspace element.
         */
        private String keyspace;
        private String table;

        private Builder()
        {
        }

        public Builder keyspace(String keyspace, boolean keepCase)
        {
            this.keyspace = toInternalName(keyspace, keepCase);
            return this;
        }

        public Builder table(String table, boolean keepCase)
        {
            this.table = toInternalName(table, keepCase);
            return this;
        }

        public SchemaElement build()
        {
            return new SchemaElement(keyspace, table);
        }

        private static String toInternalName(String name, boolean keepCase)
        {
            // Lowercasing with Locale.US keeps the result independent of the JVM's default locale,
            // which can change case mappings such as the Turkish dotless i.
            return keepCase ? name : name.toLowerCase(Locale.US);
        }
    }
}
