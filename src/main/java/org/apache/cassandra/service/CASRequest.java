package org.apache.cassandra.service;

import org.apache.cassandra.db.SinglePartitionReadCommand;
import org.apache.cassandra.db.partitions.FilteredPartition;
import org.apache.cassandra.db.partitions.PartitionUpdate;
import org.apache.cassandra.exceptions.InvalidRequestException;

/**
 * Abstracts a request that conditionally applies updates to one or more rows of a partition.
 */
public interface CASRequest
{
    /**
     * The command used to read the existing values that will drive the condition to verify.
     */
    public SinglePartitionReadCommand readCommand(int nowInSec);

    /**
     * Tests whether the provided partition of existing data matches this conditional.
     * @return true if the conditions match, false otherwise
     */
    public boolean appliesTo(FilteredPartition current) throws InvalidRequestException;

    /**
     * Returns the updates to be applied if the condition holds.
     */
    public PartitionUpdate makeUpdates(FilteredPartition current, QueryState state) throws InvalidRequestException;
}
