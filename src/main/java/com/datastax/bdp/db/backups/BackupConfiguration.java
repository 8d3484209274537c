package com.datastax.bdp.db.backups;

import com.datastax.bdp.db.backups.destinations.BackupDestinationMetadata;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSortedSet;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.SortedSet;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.cassandra.cql3.statements.RequestValidations;
import org.apache.cassandra.schema.KeyspaceMetadata;
import org.apache.cassandra.schema.TableMetadata;
import org.apache.cassandra.utils.UnmodifiableArrayList;

/**
 * Contain all the configuration information for a backup. A configuration groups together what needs to be backed up
 * (concept of Target), the destination where it should go (concept of Store), when it should go (concept of BackupFrequency)
 * and some configuration options.
 * <p>
 * At any given time, a backup configuration is unique and identified by the name defined by the user upon creation.
 */
public final class BackupConfiguration
{
    /**
     * Identity of the configuration. equals and hashCode use only this field.
     */
    private final String name;

    /**
     * Never modified in place. addStore and removeStore return new configurations, so getStores
     * can hand this list out directly.
     */
    private final UnmodifiableArrayList<BackupDestinationMetadata> stores;

    private final BackupFrequency frequency;

    private final String targetKeyspace;

    private final boolean isEnabled;

    private final boolean includeEncryptionKeys;

    private BackupConfiguration(String name,
                                List<BackupDestinationMetadata> stores,
                                BackupFrequency frequency,
                                String targetKeyspace,
                                boolean isEnabled,
                                boolean includeEncryptionKeys)
    {
        this.name = name;

        this.stores = UnmodifiableArrayList.copyOf(stores);

        this.frequency = frequency;

        this.targetKeyspace = targetKeyspace;

        this.isEnabled = isEnabled;

        this.includeEncryptionKeys = includeEncryptionKeys;
    }

    public String getName()
    {
        return name;
    }

    public BackupFrequency getFrequency()
    {
        return frequency;
    }

    /**
     * Returns the next date when the backup will be executed.
     */
    private ZonedDateTime nextFireTime()
    {
        // Evaluated against the current UTC time. TaskId formats the date's local fields without a
        // zone, and parse reads them back as UTC.
        return frequency.nextDeadline(ZonedDateTime.now(ZoneOffset.UTC));
    }

    /**
     * Returns the store corresponding to the given name in this configuration, if it exists.
     */
    public Optional<BackupDestinationMetadata> getStore(String name)
    {
        // Matches by name only. Returns empty when no store has that name, and the first match
        // when several do.
        return stores.stream()
                     .filter(s -> s.getName().equals(name))
                     .findFirst();
    }

    /**
     * Returns a new backup configuration containing a store in addition to this configuration.
     */
    public BackupConfiguration addStore(BackupDestinationMetadata store)
    {
        // Duplicates are detected with BackupDestinationMetadata equality, not by name as in
        // getStore. A rejected call throws and leaves this configuration unchanged.
        RequestValidations.checkFalse(stores.contains(store), "The store %s is already part of the backup stores", store.getName());

        ArrayList<BackupDestinationMetadata> newStores = new ArrayList<>(stores);
        newStores.add(store);

        return new BackupConfiguration(name, newStores, frequency, targetKeyspace, isEnabled, includeEncryptionKeys);
    }

    /**
     * Returns a new backup configuration contained this configuration without the requested store.
     */
    public BackupConfiguration removeStore(BackupDestinationMetadata store)
    {
        ArrayList<BackupDestinationMetadata> newStores = new ArrayList<>(stores);
        // The removal must run before the emptiness check below, which inspects the resulting
        // list. Fails if the store is absent.
        RequestValidations.checkTrue(newStores.remove(store), "The store %s is not part of the backup stores", store.getName());
        // A configuration must keep at least one store, so removing the last one is refused.
        RequestValidations.checkFalse(newStores.isEmpty(), "The backup stores should at least contain one store");

        return new BackupConfiguration(name, newStores, frequency, targetKeyspace, isEnabled, includeEncryptionKeys);
    }

    /**
     * Flipping the enablement on the enable value on this configuration.
     *
     * @throws InvalidRequestException if the configuration has already the same enablement.
     */
    public BackupConfiguration setEnabled(boolean enabled)
    {
        // Requesting the current state again is rejected rather than treated as a no-op.
        RequestValidations.checkFalse(enabled == isEnabled, "the configuration was already %s", enabled ? "enabled" : "disabled");

        return new BackupConfiguration(name, stores, frequency, targetKeyspace, enabled, includeEncryptionKeys);
    }

    /**
     * Enables or not the backup of the encryption keys during the backup.
     *
     * @throws InvalidRequestException if the configuration has already the same behaviour for the encryption keys
     */
    public BackupConfiguration setIncludeEncryptionKeys(boolean includeEncryptionKeys)
    {
        RequestValidations.checkFalse(this.includeEncryptionKeys == includeEncryptionKeys, "the configuration already %s encryption keys", includeEncryptionKeys ? "includes" : "doesn't include");

        return new BackupConfiguration(name, stores, frequency, targetKeyspace, isEnabled, includeEncryptionKeys);
    }

    /**
     * Unlike the other setters, this does not reject an unchanged value.
     */
    public BackupConfiguration setFrequency(BackupFrequency newFrequency)
    {
        return new BackupConfiguration(name, stores, newFrequency, targetKeyspace, isEnabled, includeEncryptionKeys);
    }

    /**
     * The keyspace on which this backup configuration operates.
     */
    public String getTargetKeyspace()
    {
        return targetKeyspace;
    }

    /**
     * The set of tables to backup that this configuration will operate on.
     */
    public SortedSet<TableMetadata> getTargetTablesMetadata(KeyspaceMetadata ksMetadata)
    {
        // Only checked when assertions are enabled. Without them, the tables of whatever keyspace
        // is passed are returned.
        assert ksMetadata.name.equals(targetKeyspace);

        // Sorted by table name. Entries whose names compare equal would collapse into one, but
        // table names are unique within a keyspace.
        ImmutableSortedSet.Builder<TableMetadata> tables = ImmutableSortedSet.orderedBy(Comparator.comparing(t -> t.name));
        for (TableMetadata table : ksMetadata.tables)
        {
            tables.add(table);
        }

        return tables.build();
    }

    /**
     * The list of stores of this backup configuration.
     */
    public List<BackupDestinationMetadata> getStores()
    {
        return stores;
    }

    /**
     * The names of the stores of this backup configuration.
     */
    public List<String> getStoreNames()
    {
        return getStores().stream()
                          .map(BackupDestinationMetadata::getName)
                          .collect(Collectors.toList());
    }

    /**
     * Informs if the configuration is enabled for backup
     */
    public boolean isEnabled()
    {
        return isEnabled;
    }

    /**
     * Informs if the encryption keys should be backup up in this backup.
     */
    public boolean shouldIncludeEncryptionKeys()
    {
        return includeEncryptionKeys;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // The class is final, so getClass and instanceof behave the same here.
        if (o == null || getClass() != o.getClass()) return false;
        BackupConfiguration that = (BackupConfiguration) o;
        // Only the name counts, so configurations that differ in stores, frequency or flags are
        // equal.
        return Objects.equals(name, that.name);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(name);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                          .add("name", name)
                          .add("targetKeyspace", targetKeyspace)
                          .add("stores", stores)
                          .add("frequency", frequency)
                          .add("enabled", isEnabled)
                          .add("includeEncryptionKeys", includeEncryptionKeys)
                          .toString();
    }

    /**
     * Generate and return an id for a task associated with this configuration for the next fire
     * time of the scheduler.
     */
    public String generateScheduledTaskId()
    {
        // The id is tied to the next deadline, not to the current time. Repeated calls before that
        // deadline therefore give the same id, as long as the frequency returns the same deadline.
        return generateScheduledTaskId(nextFireTime());
    }

    /**
     * Generate and return an id for a scheduled backup task associated with this configuration at a
     * given date and time.
     */
    @VisibleForTesting
    String generateScheduledTaskId(ZonedDateTime dateTime)
    {
        return TaskId.newScheduledTaskId(name, dateTime).toString();
    }

    /**
     * Generate and return an id for a manual task associated with this configuration at the
     * current date and time.
     */
    public String generateManualTaskId(UUID coordinatorHostId)
    {
        // Manual ids carry the coordinator host id, which distinguishes them from scheduled ids
        // for the same time.
        return generateManualTaskId(coordinatorHostId, ZonedDateTime.now(ZoneOffset.UTC));
    }

    /**
     * Generate and return an id for a manual task associated with this configuration at a given
     * date and time.
     */
    @VisibleForTesting
    String generateManualTaskId(UUID coordinatorHostId, ZonedDateTime dateTime)
    {
        return TaskId.newManualTaskId(name, dateTime, coordinatorHostId).toString();
    }

    /**
     * Special method to determine a datetime date from the backup id.
     */
    public static ZonedDateTime getDateFromId(String id)
    {
        // Throws IllegalArgumentException on a malformed id.
        return TaskId.parse(id).getDateTime();
    }

    public static boolean isValidTaskId(String id)
    {
        // Any failure, including the NullPointerException from a null id, counts as invalid.
        try
        {
            TaskId.parse(id);
            return true;
        }
        catch (Exception ignored)
        {
            return false;
        }
    }

    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * Builder for backup configurations.
     */
    public static class Builder
    {
        /**
         * Defaults are an empty store list, enabled, and encryption keys excluded. Name, keyspace
         * and frequency stay null unless set, and build does not check them.
         */
        private List<BackupDestinationMetadata> stores = new ArrayList<>();
        private String targetKeyspace;
        private String name;
        private BackupFrequency frequency;
        private boolean isEnabled = true;
        private boolean includeEncryptionKeys = false;

        public Builder withStores(List<BackupDestinationMetadata> stores)
        {
            this.stores = stores;
            return this;
        }

        public Builder withStores(BackupDestinationMetadata... stores)
        {
            this.stores = new ArrayList<>(Arrays.asList(stores));
            return this;
        }

        public Builder addStore(BackupDestinationMetadata store)
        {
            stores.add(store);
            return this;
        }

        public Builder withName(String name)
        {
            this.name = name;
            return this;
        }

        public Builder withFrequency(BackupFrequency frequency)
        {
            this.frequency = frequency;
            return this;
        }

        public Builder withTargetKeyspace(String targetKeyspace)
        {
            this.targetKeyspace = targetKeyspace;
            return this;
        }

        public Builder enabled()
        {
            this.isEnabled = true;
            return this;
        }

        public Builder disabled()
        {
            this.isEnabled = false;
            return this;
        }

        public Builder withEnabled(boolean isEnabled)
        {
            this.isEnabled = isEnabled;
            return this;
        }

        public Builder withIncludeEncryptionKeys(boolean includeEncryptionKeys)
        {
            this.includeEncryptionKeys = includeEncryptionKeys;
            return this;
        }

        public BackupConfiguration build()
        {
            return new BackupConfiguration(name, stores, frequency, targetKeyspace, isEnabled, includeEncryptionKeys);
        }
    }

    /**
     * Identifier for backup tasks. It is encoded as the configuration name, a UTC date time using a sortable
     * formatter and an optional coordinator hostId, separated by the '-' character.
     * <p>
     * A missing hostId part indicates a scheduled backup task; a present one indicates a manual backup task
     * coupled to a particular coordinator.
     */
    private static final class TaskId
    {
        /**
         * parse treats the first occurrence in an id as the end of the name part.
         */
        private static final char IDSEP = '-';
        /**
         * Fixed width and most significant field first, so ids of one configuration sort by time
         * as plain strings. The pattern carries no zone.
         */
        private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyyMMddHHmmss.SSS");

        /**
         * StringBuilder capacity hint: 18 formatted date characters plus one '-'.
         */
        private static final int SCHEDULED_TASK_ID_LENGTH = 19;
        /**
         * 18 date characters plus two '-' separators. The host id length is added at the call
         * site.
         */
        private static final int MANUAL_TASK_ID_LENGTH = 20;

        private final String name;

        private final ZonedDateTime dateTime;

        private final Optional<UUID> nodeId;

        private TaskId(String name, ZonedDateTime dateTime, Optional<UUID> nodeId)
        {
            this.name = name;
            this.dateTime = dateTime;
            this.nodeId = nodeId;
        }

        public static TaskId newScheduledTaskId(String name, ZonedDateTime dateTime)
        {
            return new TaskId(name, dateTime, Optional.empty());
        }

        public static TaskId newManualTaskId(String name, ZonedDateTime dateTime, UUID coordinatorId)
        {
            return new TaskId(name, dateTime, Optional.of(coordinatorId));
        }

        public static TaskId parse(String id)
        {
            int separatorIndex = id.indexOf(IDSEP);

            if (separatorIndex == -1)
                throw new IllegalArgumentException(String.format("The backup id is invalid (was %s)", id));

            String name = id.substring(0, separatorIndex);

            String dateTimeAndHostId = id.substring(separatorIndex + 1);

            // The date pattern contains no '-', so the first one after the date separates the host
            // id. The UUID's own hyphens all come after it.
            separatorIndex = dateTimeAndHostId.indexOf(IDSEP);

            try
            {
                String dateTimeString;
                Optional<UUID> nodeId;
                // The check is > 0 rather than != -1. A '-' directly at the start of the remainder
                // is not taken as a host id separator, so the whole remainder goes to date parsing
                // and fails there.
                if (separatorIndex > 0)
                {
                    nodeId = Optional.of(UUID.fromString(dateTimeAndHostId.substring(separatorIndex + 1)));
                    dateTimeString = dateTimeAndHostId.substring(0, separatorIndex);
                }
                else
                {
                    nodeId = Optional.empty();
                    dateTimeString = dateTimeAndHostId;
                }

                // The input must match FORMATTER exactly: 18 characters, digits plus one '.'.
                LocalDateTime dateTime = LocalDateTime.parse(dateTimeString, FORMATTER);

                ZonedDateTime zonedDateTime = dateTime.atZone(ZoneOffset.UTC);

                return new TaskId(name, zonedDateTime, nodeId);
            }
            catch (NumberFormatException | DateTimeParseException e)
            {
                // UUID and date parse failures are both reported as IllegalArgumentException
                // carrying the full id.
                throw new IllegalArgumentException(String.format("The backup id is invalid (was %s)", id), e);
            }
        }

        public ZonedDateTime getDateTime()
        {
            return dateTime;
        }

        @Override
        public String toString()
        {
            if (nodeId.isPresent())
            {
                String hostId = nodeId.get().toString();
                // Layout is name, '-', date, '-', host id.
                return new StringBuilder(name.length() + hostId.length() + MANUAL_TASK_ID_LENGTH).append(name)
                                                                                                  .append('-')
                                                                                                  .append(FORMATTER.format(dateTime))
                                                                                                  .append('-')
                                                                                                  .append(hostId)
                                                                                                  .toString();
            }

            return new StringBuilder(name.length() + SCHEDULED_TASK_ID_LENGTH).append(name)
                                                                               .append('-')
                                                                               .append(FORMATTER.format(dateTime))
                                                                               .toString();
        }
    }
}
