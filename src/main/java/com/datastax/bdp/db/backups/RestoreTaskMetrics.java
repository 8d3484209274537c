/*
 * Gathers timing and download figures for one restore task in a mutable accumulator and turns them
 * into Snapshot values that can be serialized or printed. The caller marks start and end with
 * restoreStarted and restoreFinished, sets the total size before reporting each downloaded file,
 * and records the SSTable load duration. A Snapshot reads the durations and builds the download
 * metrics at the moment it is taken.
 */
package com.datastax.bdp.db.backups;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;

import org.apache.cassandra.cql3.Duration;
import org.apache.cassandra.db.marshal.UserType;
import org.apache.cassandra.repair.SystemDistributedKeyspace;
import org.apache.cassandra.utils.time.ApolloTime;

public final class RestoreTaskMetrics
{
    /**
     * A snapshot of an unused accumulator, with zero durations and empty download metrics;
     * RestoreStatus uses it for steps that carry no metrics.
     */
    public static Snapshot EMPTY = new RestoreTaskMetrics().snapshot();

    private static final String DURATION_ERROR_MSG = "Duration must be greater or equal than 0";
    private static final String SIZE_ERROR_MSG = "Size must be greater or equal than 0";

    /**
     * Set by restoreStarted and used only as the base of the delta in restoreFinished.
     */
    private long start;
    private long restoreDurationInMillis;
    private long sstableLoadDurationInMillis;
    private DownloadMetrics.Builder downloadMetrics = DownloadMetrics.emptyBuilder();

    public void restoreStarted()
    {
        start = ApolloTime.millisSinceStartup();
    }

    public void restoreFinished()
    {
        // restoreStarted must come first; if it did not, start is 0 and the result is the whole
        // time since startup.
        restoreDurationInMillis = ApolloTime.millisSinceStartupDelta(start);
    }

    public void fileDownloaded(long fileSize,
                               long durationInMillis)
    {
        Preconditions.checkArgument(fileSize >= 0, SIZE_ERROR_MSG);
        Preconditions.checkArgument(durationInMillis >= 0, DURATION_ERROR_MSG);
        downloadMetrics.fileDownloaded(fileSize, durationInMillis);
    }

    public Snapshot snapshot()
    {
        return new Snapshot(this);
    }

    public void totalSizeToDownload(long restoreSizeInBytes)
    {
        Preconditions.checkArgument(restoreSizeInBytes >= 0, SIZE_ERROR_MSG);
        // The builder is replaced, which drops any files already reported, so this must be called
        // before fileDownloaded.
        downloadMetrics = DownloadMetrics.builder(restoreSizeInBytes);
    }

    public void loadDuration(long loadDurationInMillis)
    {
        Preconditions.checkArgument(loadDurationInMillis >= 0, DURATION_ERROR_MSG);
        // Each call overwrites the previous value, so the last call wins.
        this.sstableLoadDurationInMillis = loadDurationInMillis;
    }

    public static final class Snapshot
    {
        private final DownloadMetrics downloadMetrics;
        private final long sstableLoadDurationInMillis;
        private final long restoreDurationInMillis;

        private Snapshot(RestoreTaskMetrics restoreTaskMetrics)
        {
            // build() runs when the snapshot is taken, so the snapshot covers only the files
            // reported up to that point.
            this.downloadMetrics = restoreTaskMetrics.downloadMetrics.build();
            this.sstableLoadDurationInMillis = restoreTaskMetrics.sstableLoadDurationInMillis;
            this.restoreDurationInMillis = restoreTaskMetrics.restoreDurationInMillis;
        }

        public ByteBuffer toBytes()
        {
            UserType type = SystemDistributedKeyspace.RestoreMetrics;
            ByteBuffer[] values = new ByteBuffer[type.size()];
            // Fields are written by position, with 0 for download metrics, 1 for load duration and
            // 2 for total restore duration, and this order must match the field order of the
            // RestoreMetrics user type.
            values[0] = type.decomposeField(0, downloadMetrics.toBytes());
            values[1] = type.decomposeField(1, Duration.fromMilliseconds(sstableLoadDurationInMillis));
            values[2] = type.decomposeField(2, Duration.fromMilliseconds(restoreDurationInMillis));
            return UserType.buildValue(values);
        }

        long getRestoreDurationInMillis()
        {
            return restoreDurationInMillis;
        }

        @Override
        public String toString()
        {
            return MoreObjects.toStringHelper(this)
                              .add("downloadMetrics", downloadMetrics)
                              .add("sstableLoadDurationInMillis", Duration.fromMilliseconds(sstableLoadDurationInMillis))
                              .add("restoreDurationInMillis", Duration.fromMilliseconds(restoreDurationInMillis))
                              .toString();
        }
    }
}
