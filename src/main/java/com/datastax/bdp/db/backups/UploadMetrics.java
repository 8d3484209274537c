/*
 * Records the progress of one backup upload as counts, sizes and timings of files that were
 * uploaded or already present. The Builder sums per-file byte sizes and durations. build converts
 * those sums to kilobytes and computes the completion percentage against the backup size set when
 * the builder was created. toBytes packs the values, in field order, into the BackupUploadMetrics
 * user type of the distributed system keyspace.
 */
package com.datastax.bdp.db.backups;

import com.datastax.bdp.db.backups.utils.Maths;
import com.google.common.base.MoreObjects;

import java.nio.ByteBuffer;

import org.apache.cassandra.cql3.Duration;
import org.apache.cassandra.db.marshal.UserType;
import org.apache.cassandra.repair.SystemDistributedKeyspace;
import org.apache.cassandra.utils.units.SizeUnit;

public final class UploadMetrics
{
    private final int uploadedFiles;
    /**
     * Counts files reported through existingFile, which add size but no upload duration.
     */
    private final int existingFiles;

    private final long uploadedDataInKb;
    private final long existingDataInKb;

    /** The total elapsed time of the upload */
    private final long totalDurationInMillis;

    /** The sum of the upload durations of the individual files */
    private final long uploadDurationsSumInMillis;

    private final int percentageOfCompletion;

    private UploadMetrics(Builder builder)
    {
        this.uploadedFiles = builder.uploadedFiles;
        this.existingFiles = builder.existingFiles;

        // Converted only here, after all per-file byte sizes have been summed.
        this.uploadedDataInKb = SizeUnit.KILOBYTES.convert(builder.uploadedDataInBytes, SizeUnit.BYTES);
        this.existingDataInKb = SizeUnit.KILOBYTES.convert(builder.existingDataInBytes, SizeUnit.BYTES);

        this.uploadDurationsSumInMillis = builder.uploadDurationsSumInMillis;
        this.totalDurationInMillis = builder.totalDurationInMillis;

        // Uses the raw byte sums, not the kilobyte fields, and counts files already present toward
        // completion as well as uploaded ones.
        this.percentageOfCompletion = Maths.percentage(builder.uploadedDataInBytes + builder.existingDataInBytes,
                                                       builder.backupSizeInBytes);
    }

    public int getUploadedFiles()
    {
        return uploadedFiles;
    }

    public int getExistingFiles()
    {
        return existingFiles;
    }

    public long getUploadedDataInKb()
    {
        return uploadedDataInKb;
    }

    public long getExistingDataInKb()
    {
        return existingDataInKb;
    }

    public long getTotalDurationInMillis()
    {
        return totalDurationInMillis;
    }

    public long getUploadDurationsSumInMillis()
    {
        return uploadDurationsSumInMillis;
    }

    public int getPercentageOfCompletion()
    {
        return percentageOfCompletion;
    }

    public ByteBuffer toBytes()
    {
        UserType type = SystemDistributedKeyspace.BackupUploadMetrics;
        // Each field is placed by position, 0 to 6, so this order must match the user type's field
        // order; durations are encoded as CQL Duration values.
        ByteBuffer[] values = new ByteBuffer[type.size()];

        values[0] = type.decomposeField(0, uploadedFiles);
        values[1] = type.decomposeField(1, existingFiles);
        values[2] = type.decomposeField(2, uploadedDataInKb);
        values[3] = type.decomposeField(3, existingDataInKb);
        values[4] = type.decomposeField(4, Duration.fromMilliseconds(uploadDurationsSumInMillis));
        values[5] = type.decomposeField(5, Duration.fromMilliseconds(totalDurationInMillis));
        values[6] = type.decomposeField(6, percentageOfCompletion);

        return UserType.buildValue(values);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                          .add("uploadedFiles", uploadedFiles)
                          .add("existingFiles", existingFiles)
                          .add("uploadedDataInKb", uploadedDataInKb)
                          .add("existingDataInKb", existingDataInKb)
                          .add("uploadDurationsSumInMillis", Duration.fromMilliseconds(uploadDurationsSumInMillis))
                          .add("totalDurationInMillis", Duration.fromMilliseconds(totalDurationInMillis))
                          .add("percentageOfCompletion", percentageOfCompletion)
                          .toString();
    }

    public static Builder newBuilder(long backupSizeInBytes)
    {
        return new Builder(backupSizeInBytes);
    }

    public static final class Builder
    {
        private final long backupSizeInBytes;
        private int uploadedFiles;
        private int existingFiles;
        private long uploadedDataInBytes;
        private long existingDataInBytes;
        private long totalDurationInMillis;
        private long uploadDurationsSumInMillis;

        public Builder(long backupSizeInBytes)
        {
            this.backupSizeInBytes = backupSizeInBytes;
        }

        /**
         * Counts and durations add up across calls, but totalDurationInMillis is overwritten. For
         * example, calls reporting totals of 100 and then 250 leave 250.
         */
        public Builder uploadedFile(long fileSize, long durationInMillis, long totalDurationInMillis)
        {
            this.uploadedFiles++;
            this.uploadedDataInBytes += fileSize;
            this.uploadDurationsSumInMillis += durationInMillis;
            this.totalDurationInMillis = totalDurationInMillis;
            return this;
        }

        /**
         * Also overwrites the elapsed total, so whichever of the two methods is called last sets
         * it.
         */
        public Builder existingFile(long fileSize, long totalDurationInMillis)
        {
            this.existingFiles++;
            this.existingDataInBytes += fileSize;
            this.totalDurationInMillis = totalDurationInMillis;
            return this;
        }

        public UploadMetrics build()
        {
            // The constructor reads the builder's current counters, so each call captures the
            // progress reached so far.
            return new UploadMetrics(this);
        }
    }
}
