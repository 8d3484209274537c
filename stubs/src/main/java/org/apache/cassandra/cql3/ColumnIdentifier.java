/*
 * Stand-in for the node's column name.
 */
package org.apache.cassandra.cql3;

import java.util.Locale;

/**
 * Equality here is identity, since equals is not overridden. The node's class compares the
 * identifiers' bytes.
 */
public class ColumnIdentifier
{
    private final String text;

    public ColumnIdentifier(String text, boolean keepCase)
    {
        this.text = keepCase ? text : text.toLowerCase(Locale.US);
    }

    @Override
    public String toString()
    {
        return text;
    }
}
