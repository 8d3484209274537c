/*
 * Stand-in for the node's column specification: keyspace, table, name and type of a value.
 */
package org.apache.cassandra.cql3;

import org.apache.cassandra.db.marshal.AbstractType;

public class ColumnSpecification
{
    public final String ksName;
    public final String cfName;
    public final ColumnIdentifier name;
    public final AbstractType<?> type;

    public ColumnSpecification(String ksName, String cfName, ColumnIdentifier name, AbstractType<?> type)
    {
        this.ksName = ksName;
        this.cfName = cfName;
        this.name = name;
        this.type = type;
    }
}
