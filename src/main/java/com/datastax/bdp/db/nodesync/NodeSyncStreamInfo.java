package com.datastax.bdp.db.nodesync;

/**
 * Information attached to a NodeSync data stream, used by the receiver to build the
 * {@link IncrementalNodeSyncInfo} of the data it received.
 * <p>
 * {@link #NONE} carries no checkpoint and yields {@link IncrementalNodeSyncInfo#NONE}.
 */
public class NodeSyncStreamInfo
{
    // Long.MIN_VALUE marks the absence of a checkpoint.
    public static final NodeSyncStreamInfo NONE = new NodeSyncStreamInfo(Long.MIN_VALUE);

    private final long checkpointedTime;

    NodeSyncStreamInfo(long checkpointedTime)
    {
        this.checkpointedTime = checkpointedTime;
    }

    /**
     * With a checkpoint of 100, validated data gets 99 and unvalidated data gets 101.
     */
    public IncrementalNodeSyncInfo forReceivedData(boolean wasValidated)
    {
        // Validated data is recorded just before the checkpoint and unvalidated data just after it,
        // so that wasValidated() can tell them apart.
        return checkpointedTime == Long.MIN_VALUE
             ? IncrementalNodeSyncInfo.NONE
             : new IncrementalNodeSyncInfo(wasValidated ? checkpointedTime - 1 : checkpointedTime + 1);
    }

    public boolean wasValidated(IncrementalNodeSyncInfo info)
    {
        // Only times strictly before the checkpoint count as validated. For NONE nothing is below
        // Long.MIN_VALUE, so this is always false.
        return info.clockTime() < checkpointedTime;
    }

}
