/*
 * Stand-in for the node's secondary index.
 */
package org.apache.cassandra.index;

import org.apache.cassandra.schema.IndexMetadata;

public interface Index
{
    IndexMetadata getIndexMetadata();

    boolean supportsBackup();
}
