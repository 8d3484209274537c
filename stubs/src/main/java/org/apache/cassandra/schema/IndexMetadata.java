/*
 * Stand-in for the node's index metadata.
 */
package org.apache.cassandra.schema;

public class IndexMetadata
{
    public final String name;
    private final String indexClassName;

    public IndexMetadata(String name, String indexClassName)
    {
        this.name = name;
        this.indexClassName = indexClassName;
    }

    public String getIndexClassName()
    {
        return indexClassName;
    }
}
