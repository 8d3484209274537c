/*
 * Stand-in for the engine's row; only its simple builder, which takes column values by name.
 */
package org.apache.cassandra.db.rows;

public interface Row
{
    interface SimpleBuilder
    {
        SimpleBuilder add(String columnName, Object value);
    }
}
