/*
 * Stand-in for the engine's secondary index definition: its name and options (such as
 * "class_name" for a custom index).
 */
package org.apache.cassandra.schema;

import java.util.Map;

public final class IndexMetadata
{
    public final String name;
    public final Map<String, String> options;

    public IndexMetadata(String name, Map<String, String> options)
    {
        this.name = name;
        this.options = options;
    }

    public String getIndexClassName()
    {
        return options.get("class_name");
    }
}
