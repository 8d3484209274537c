package com.datastax.bdp.db.backups.cleaning;

import com.datastax.bdp.db.backups.BackupInfo;
import com.datastax.bdp.db.backups.destinations.BackupDestinationMetadata;
import com.google.common.base.Preconditions;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.cassandra.cql3.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calculates the backups that belong to a store that are no longer compliant with the retention rules associated
 * with it.
 *
 * Implementations of this interface will take:
 *  - The list of all backups associated with an store and keyspace.
 *  - The date to use as "now" in the case of any rules that depend on it (the time-based rules use it).
 *
 *  and produce a {@link RetentionPolicyResult} with the backups to be retained and those that can be removed
 *  from the store.
 */
public interface RetentionPolicy
{
    /**
     * Checks whether the backups of the provided list comply with the retention rules. This is equivalent
     * to invoking {@link #apply(List, Date)} with the current date and time as the second parameter.
     * <p/>
     * The list should contain the backup data for an store and keyspace.
     *
     * @param allBackups the full list of the backup data of the store and keyspace this retention policy is
     *                   being applied to
     * @return a {@link RetentionPolicyResult} with the backups to be retained and the ones that can be removed
     * from the store
     */
    default RetentionPolicyResult apply(List<BackupInfo> allBackups)
    {
        // Uses the wall clock of this node as "now". Call the two-argument form to get repeatable
        // results.
        return apply(allBackups, new Date());
    }

    /**
     * Checks whether the backups of the provided list comply with the retention rules with respect to a specific date.
     * <p/>
     * The list should contain the backup data for an store and keyspace.
     *
     * @param allBackups the full list of the backup data of the store and keyspace this retention is being applied to
     * @param now        the date to use as "now" in the rules that depend on it (used to calculate the age of the backups)
     * @return a {@link RetentionPolicyResult} with the backups to be retained and the ones that can be removed
     * from the store
     */
    RetentionPolicyResult apply(List<BackupInfo> allBackups, Date now);

    /**
     * Factory method to create a {@link RetentionPolicy} that retains backups based on time:
     * all backups not older than the provided retention time are retained, and older backups are retained
     * until at least one full backup has been retained.
     *
     * @param retentionTime the time a backup can be retained, expressed as a duration
     * @return the created retention policy instance
     */
    static RetentionPolicy timeBased(Duration retentionTime)
    {
        return new TimeBasedRetention(retentionTime);
    }

    /**
     * Factory method to create a {@link RetentionPolicy} that retains a number of full backups:
     * the most recent N full backups are retained, together with all backups newer than the oldest of them.
     * <p/>
     * If the number of full backups is less than the retention number, then all backups are retained.
     *
     * @param retentionNumber the number of full backups that need to be retained
     * @return the created retention policy instance
     */
    static RetentionPolicy numberBased(int retentionNumber)
    {
        return new NumberBasedRetention(retentionNumber);
    }

    /**
     * Factory method to create a {@link RetentionPolicy} that retains all backups not older than a certain time,
     * and older backups until at least N full backups have been retained.
     * <p/>
     * If the number of full backups is less than the retention number, then all backups are retained.
     *
     * @param retentionTime   the time a backup can be retained, expressed as a duration
     * @param retentionNumber the number of full backups that need to be retained
     * @return the created retention policy instance
     */
    static RetentionPolicy timeAndNumberBased(Duration retentionTime, int retentionNumber)
    {
        return new TimeAndNumberBasedRetention(retentionTime, retentionNumber);
    }

    /**
     * Factory method to create a {@link RetentionPolicy} for a given store. The retention policy will be
     * created with the retention time and retention number associated with the store:
     * * if both a retention time and a retention number are present, a time and number-based policy will be created
     *
     * * if only a retention time is present, a time-based policy will be created
     *
     * * if only a retention number is present, a number-based policy will be created
     *
     * * if no retention is present for the store, an empty optional is returned
     *
     * @param store the store to retrieve retention time and number for
     * @return the created retention policy instance, if any
     */
    static Optional<RetentionPolicy> getRetentionPolicy(BackupDestinationMetadata store)
    {
        Optional<Duration> retentionTime = store.getRetentionTime();
        Optional<Integer> retentionNumber = store.getRetentionNumber();

        // When both settings are present they are combined, rather than one taking precedence.
        if (retentionTime.isPresent() && retentionNumber.isPresent())
            return Optional.of(new RetentionPolicy.TimeAndNumberBasedRetention(retentionTime.get(), retentionNumber.get()));
        else if (retentionTime.isPresent())
            return Optional.of(new RetentionPolicy.TimeBasedRetention(retentionTime.get()));
        else if (retentionNumber.isPresent())
            return Optional.of(new RetentionPolicy.NumberBasedRetention(retentionNumber.get()));
        else
            return Optional.empty();
    }

    /**
     * Base public implementation for all retention policies that provides the logic to check which backups can be
     * deleted based on the retention policy logic.
     */
    public static abstract class AbstractRetentionPolicy implements RetentionPolicy
    {
        protected final Logger log = LoggerFactory.getLogger(getClass());

        @Override
        public RetentionPolicyResult apply(List<BackupInfo> allBackups, Date now)
        {
            log.trace("apply to number of backups: {}", allBackups.size());
            // The check runs before logically deleted backups are dropped, so a deleted backup
            // from another keyspace or store still fails the whole call.
            checkSameKeyspaceAndStore(allBackups);

            // Remove the logically deleted backups first
            allBackups = allBackups.stream()
                                   .filter(b -> !b.isDeleted())
                                   .collect(Collectors.toList());

            // First sort backups by their timestamps desc (from newer to older)
            List<BackupInfo> allBackupsSorted = allBackups.stream()
                                                          .sorted(BackupInfo.SORT_BY_TIME_DESC)
                                                          .collect(Collectors.toList());

            // Subclasses return -1 for an empty list and size - 1 when everything is retained.
            // Both splits below then stay in bounds.
            int lastIndexToRetain = getLastIndexToRetain(allBackupsSorted, now);

            // Example: with 5 sorted backups and index 2, positions 0..2 are retained and 3..4 are
            // cleaned. With index -1 both lists are empty.
            List<BackupInfo> backupsToRetain = allBackupsSorted.subList(0, lastIndexToRetain + 1);
            List<BackupInfo> backupsToClean = allBackupsSorted.subList(lastIndexToRetain + 1, allBackupsSorted.size());

            return new RetentionPolicyResult(backupsToRetain, backupsToClean);
        }

        private void checkSameKeyspaceAndStore(List<BackupInfo> allBackups)
        {
            // An empty list has nothing to compare and is accepted.
            if (allBackups.isEmpty())
                return;

            BackupInfo first = allBackups.get(0);
            for (int i = 1; i < allBackups.size(); i++)
            {
                BackupInfo backup = allBackups.get(i);
                if (!backup.getKeyspace().equals(first.getKeyspace()) ||
                    !backup.getStore().equals(first.getStore()))
                    throw new IllegalArgumentException("In order to apply a retention policy the provided backups" +
                                                       " must all have the same store and keyspace");
            }
        }

        /**
         * Returns the last index that needs to be retained in the provided backups list as the list is
         * sorted by descending backup timestamps. Retentions policies subclasses will implement this
         * method and implement the logic needed to decide the last index to be retained.
         *
         * @param allBackupsSorted the backups sorted by descending backup timestamps
         * @param now              the current date to use in the retention logic that might depend on specific dates
         * @return the last index to retain in the provided list
         */
        abstract protected int getLastIndexToRetain(List<BackupInfo> allBackupsSorted, Date now);
    }

    /**
     * A retention policy that retains the most recent N full backups, together with all backups newer than
     * the oldest of them.
     * If the number of full backups is less than the retention number, then all backups are retained.
     */
    public static class NumberBasedRetention extends AbstractRetentionPolicy
    {
        private final int retentionNumber;

        public NumberBasedRetention(int retentionNumber)
        {
            // A positive number guarantees that at least one full backup is retained whenever one
            // exists.
            Preconditions.checkArgument(retentionNumber > 0, "Retention number has to be a positive number");
            this.retentionNumber = retentionNumber;
            log.trace("retentionNumber: {}", retentionNumber);
        }

        @Override
        protected int getLastIndexToRetain(List<BackupInfo> allBackupsSorted, Date now)
        {
            int fullBackupsCount = 0;
            int index;
            log.trace("number of filtered, sorted backups: {}", allBackupsSorted.size());

            for (index = 0; index < allBackupsSorted.size(); index++)
            {
                BackupInfo backup = allBackupsSorted.get(index);
                log.trace("backup {} (of ks {}, store {}) is: full? {}, multiDC? {}",
                          backup.getId(), backup.getKeyspace(), backup.getStore(), backup.isFull(), backup.isMultiDCBackup());
                log.trace("fullBackupsCount={}", fullBackupsCount);

                if (backup.isFull())
                {
                    fullBackupsCount++;
                    // Example: with retentionNumber 2 and backups newest first [I, F, I, F, I, F],
                    // the second full backup is at index 3. Indexes 0..3 are retained and 4..5 are
                    // cleaned. Incrementals newer than that full backup are kept with it.
                    if (fullBackupsCount >= retentionNumber)
                    {
                        log.trace("found index to return: {}", index);
                        return index;
                    }
                }
            }

            log.trace("found no backups to clean");
            // The loop ran to the end, so index equals the size and everything is retained. An
            // empty list gives -1.
            return index - 1;
        }
    }

    /**
     * A retention policy that retains backups based on time (based on backup timestamps):
     * all backups not older than the provided retention time are retained, and older backups are retained
     * until at least one full backup has been retained.
     */
    public static class TimeBasedRetention extends AbstractRetentionPolicy
    {
        private final Duration retentionTime;

        public TimeBasedRetention(Duration retentionTime)
        {
            this.retentionTime = retentionTime;
        }

        @Override
        protected int getLastIndexToRetain(List<BackupInfo> allBackupsSorted, Date now)
        {
            // The cutoff is now minus the retention time. Example: now at day 10 with 3 days of
            // retention gives day 7.
            Date minRetentionDate = new Date(retentionTime.substractFrom(now.getTime()));
            boolean atLeastOneFullBackupSeen = false;
            int index;

            for (index = 0; index < allBackupsSorted.size(); index++)
            {
                BackupInfo backup = allBackupsSorted.get(index);

                if (backup.getBackupTime().before(minRetentionDate) && atLeastOneFullBackupSeen)
                    return index - 1;

                if (backup.isFull())
                    atLeastOneFullBackupSeen = true;
            }

            // Reached when no old backup followed a full one: everything is retained, or -1 on an
            // empty list.
            return index - 1;
        }
    }

    /**
     * A retention policy that retains all backups not older than a certain time, and older backups until
     * at least N full backups have been retained.
     * <p/>
     * If the number of full backups is less than the retention number, then all backups are retained.
     */
    public static class TimeAndNumberBasedRetention extends AbstractRetentionPolicy
    {
        private final Duration retentionTime;
        private final int retentionNumber;

        public TimeAndNumberBasedRetention(Duration retentionTime, int retentionNumber)
        {
            Preconditions.checkArgument(retentionNumber > 0, "Retention number has to be a positive number");
            this.retentionTime = retentionTime;
            this.retentionNumber = retentionNumber;
        }

        @Override
        protected int getLastIndexToRetain(List<BackupInfo> allBackupsSorted, Date now)
        {
            Date minRetentionDate = new Date(retentionTime.substractFrom(now.getTime()));
            int fullBackupsCount = 0;
            int index;

            for (index = 0; index < allBackupsSorted.size(); index++)
            {
                BackupInfo backup = allBackupsSorted.get(index);
                // Stop at the first backup older than the retention time once enough full backups are retained
                if (backup.getBackupTime().before(minRetentionDate) &&
                    fullBackupsCount >= retentionNumber)
                    return index - 1;

                if (backup.isFull())
                    fullBackupsCount++;
            }
            return index - 1;
        }
    }
}
