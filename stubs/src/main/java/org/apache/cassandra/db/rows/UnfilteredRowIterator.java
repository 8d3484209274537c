/*
 * Stand-in for the engine's partition as it is read: its key and its rows.
 */
package org.apache.cassandra.db.rows;

import java.util.Iterator;

import org.apache.cassandra.db.DecoratedKey;
import org.apache.cassandra.db.DeletionTime;
import org.apache.cassandra.db.RegularAndStaticColumns;
import org.apache.cassandra.schema.TableMetadata;

public interface UnfilteredRowIterator extends Iterator<Unfiltered>, AutoCloseable
{
    TableMetadata metadata();

    boolean isReverseOrder();

    RegularAndStaticColumns columns();

    DecoratedKey partitionKey();

    Row staticRow();

    DeletionTime partitionLevelDeletion();

    EncodingStats stats();

    void close();
}
