/*
 * Stand-in for the engine's secondary index definition: its options (such as
 * "class_name" for a custom index).
 */
package org.apache.cassandra.schema;

import java.util.Map;

public final class IndexMetadata
{
    public final Map<String, String> options;

    public IndexMetadata(Map<String, String> options)
    {
        this.options = options;
    }
}
