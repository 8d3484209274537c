package com.datastax.bdp.db.nodesync;

import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

import org.apache.cassandra.dht.Range;
import org.apache.cassandra.dht.Token;

/**
 * Small class used within {@link #consolidate} to find the checkpoint time covering a whole range.
 */
public class IncrementalCheckpoint
{
    /**
     * The sweep in consolidate relies on the queue yielding ranges in this comparator's order,
     * left to right, including the overlap pieces added back to it.
     */
    private final static Comparator<IncrementalCheckpoint> byRange =
        (c1, c2) -> Token.UNWRAPPED_RANGE_COMPARATOR.compare(c1.range, c2.range);

    private final Range<Token> range;
    private final long checkpointTime;

    public IncrementalCheckpoint(Range<Token> range, long checkpointTime)
    {
        this.range = range;
        this.checkpointTime = checkpointTime;
    }

    public Range<Token> range()
    {
        return range;
    }

    public long checkpointTime()
    {
        return checkpointTime;
    }

    /**
     Return the smallest checkpoint time for the given range, ie the greatest time T such that
     the whole input range has been checkpointed at T, or {@link Long#MIN_VALUE} if the range isn't fully covered.

     @param range the range of interest
     @param coveringCheckpoints list of checkpoints that intersect {@code range}.
    */
    static long consolidate(Range<Token> range, List<IncrementalCheckpoint> coveringCheckpoints)
    {
        if (coveringCheckpoints.isEmpty())
            return Long.MIN_VALUE;

        // A single checkpoint cannot be merged with anything, so it must contain the whole range
        // by itself.
        if (coveringCheckpoints.size() == 1)
        {
            IncrementalCheckpoint checkpoint = coveringCheckpoints.get(0);
            return checkpoint.range.contains(range) ? checkpoint.checkpointTime
                                                    : Long.MIN_VALUE;
        }

        PriorityQueue<IncrementalCheckpoint> checkpoints = new PriorityQueue<>(coveringCheckpoints.size(), byRange);
        // Use addToQueue to make sure that all checkpoints in the queue are strictly within the start and end of range
        coveringCheckpoints.forEach(checkpoint -> addToQueue(checkpoints, checkpoint, range));

        // Every checkpoint was clipped down to an empty range, so nothing inside the range is
        // covered.
        if (checkpoints.isEmpty())
            return Long.MIN_VALUE;

        IncrementalCheckpoint first = checkpoints.poll();
        // Check that the first checkpoint starts at the beginning of the covered range
        if (NodeSyncRecord.compareLeftLeft(first.range.left, range.left) > 0)
            return Long.MIN_VALUE;

        // Current range we are testing. call it current since next will be the new current in the next iteration
        Token currLeft  = first.range.left;
        Token currRight = first.range.right;
        // Starts at MAX_VALUE so the first Math.min takes a real checkpoint time.
        long result = Long.MAX_VALUE; // smallest checkpoint found so far
        long currTime = first.checkpointTime; // max checkpoint time for the current range we know about.

        while (!checkpoints.isEmpty())
        {
            IncrementalCheckpoint next = checkpoints.poll();
            Token nextLeft      = next.range.left;
            Token nextRight     = next.range.right;
            long  nextTime      = next.checkpointTime;

            // Check that there is no gap: ---current.right [gap] next.range.left--->
            int c = NodeSyncRecord.compareLeftRight(nextLeft, currRight);
            if (c > 0)
                return Long.MIN_VALUE;

            if (c == 0)
            {   // Next range starts right where the current one ends: the current one is done
                // Example: range (0,100] with (0,50]@10 and (50,100]@20. The second starts exactly
                // at 50, so result becomes 10 and the final min returns 10.
                result = Math.min(result, currTime);
                currTime = nextTime;
                currLeft = nextLeft;
                currRight = nextRight;
                continue;
            }
            else if (NodeSyncRecord.compareLeftLeft(currLeft, nextLeft) < 0)
            {   // the part of the current range before nextLeft is only covered up to currTime
                result = Math.min(result, currTime);
            }

            // The ranges overlap: re-queue the part of the longer one that extends past the shorter one, with its own time
            int rightRightCompare = NodeSyncRecord.compareRightRight(nextRight, currRight);
            if (rightRightCompare < 0)
                addToQueue(checkpoints, new IncrementalCheckpoint(new Range<>(nextRight, currRight), currTime), range);
            else if (rightRightCompare > 0)
                addToQueue(checkpoints, new IncrementalCheckpoint(new Range<>(currRight, nextRight), nextTime), range);

            // The overlap is covered by both checkpoints, so the later time holds there. The
            // leftover piece was re-queued with its own time.
            currTime = Math.max(currTime, nextTime);
            currLeft = nextLeft;
            currRight = (rightRightCompare < 0) ? nextRight : currRight;
        }

        // Finally, we need the last checkpoint to end with the input range
        if (NodeSyncRecord.compareRightRight(currRight, range.right) < 0)
            return Long.MIN_VALUE;

        // The last current range is never folded into result inside the loop, so it is folded in
        // here.
        return Math.min(result, currTime);
    }

    /**
     * Clips the checkpoint to coveredRange and drops it if nothing is left. This keeps every
     * queued range inside the input range, which the gap and end checks in consolidate depend on.
     */
    private static void addToQueue(Queue<IncrementalCheckpoint> queue, IncrementalCheckpoint checkpoint, Range<Token> coveredRange)
    {
        Token left = checkpoint.range.left;
        Token right = checkpoint.range.right;
        // make sure that the new range is fully contained within the required range
        if (NodeSyncRecord.compareLeftLeft(left, coveredRange.left) < 0)
            left = coveredRange.left;
        if (NodeSyncRecord.compareRightRight(coveredRange.right, right) < 0)
            right = coveredRange.right;
        if (NodeSyncRecord.compareLeftRight(left, right) >= 0) // skip over empty ranges
            return;
        // Reference comparison: any clipping builds a new instance that keeps the original time.
        queue.add((left == checkpoint.range.left && right == checkpoint.range.right) ? checkpoint
                                                                                     : new IncrementalCheckpoint(new Range<>(left, right), checkpoint.checkpointTime));
    }

    @Override
    public String toString()
    {
        return String.format("%s -> %d", range, checkpointTime);
    }
}
