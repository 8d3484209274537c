/*
 * Wraps a graph label as a CQL identifier, built only through static factories that reject a null
 * label and check the name with the schema name rules before choosing whether case is kept.
 * Default labels and labels read back from the schema both take the quoted path, and toSchemaEntry
 * hands back the stored text for writing to the schema.
 */
package org.apache.cassandra.cql3;

import org.apache.cassandra.cql3.statements.RequestValidations;
import org.apache.cassandra.schema.SchemaConstants;

public class GraphLabelName extends CQLIdentifier
{
    private GraphLabelName(
            final String rawText,
            final boolean keepCase)
    {
        super(rawText, keepCase);
    }

    public static GraphLabelName forUnquoted(final String text)
    {
        RequestValidations.checkNotNull(text, "Invalid null graph label");
        SchemaConstants.validateName("Graph Label", text);
        return new GraphLabelName(text, false);
    }

    public static GraphLabelName forQuoted(final String text)
    {
        RequestValidations.checkNotNull(text, "Invalid null graph label");
        SchemaConstants.validateName("Graph Label", text);
        return new GraphLabelName(text, true);
    }

    public static GraphLabelName defaultFor(final String tableName)
    {
        return forQuoted(tableName);
    }

    public static GraphLabelName fromSchemaEntry(final String text)
    {
        return forQuoted(text);
    }

    /**
     * Compares the identifier's toString form, not the raw stored text, against the table name.
     */
    public boolean isDefaultFor(final String tableName)
    {
        return this.toString().equals(tableName);
    }

    public String toSchemaEntry()
    {
        return text;
    }
}
