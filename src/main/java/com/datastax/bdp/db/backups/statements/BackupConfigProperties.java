/*
 * Holds the properties of CREATE or ALTER BACKUP CONFIGURATION and reads them as typed values.
 * validate refuses unknown names, then reads each value once so that a malformed one fails early.
 * The getters each read the raw property anew.
 */
package com.datastax.bdp.db.backups.statements;

import com.datastax.bdp.db.backups.BackupFrequency;
import com.datastax.bdp.db.backups.scheduling.CronTab;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.apache.cassandra.cql3.statements.PropertyDefinitions;
import org.apache.cassandra.cql3.statements.RequestValidations;

/**
 * The properties of a backup configuration: frequency (a crontab), enabled (default true) and
 * include_encryption_keys (default false).
 */
public class BackupConfigProperties extends PropertyDefinitions
{
    public static final String FREQUENCY = "frequency";
    public static final String ENABLED = "enabled";
    public static final String INCLUDE_ENCRYPTION_KEYS = "include_encryption_keys";

    /**
     * The only accepted property names; validate refuses any other.
     */
    private static final Set<String> VALID_PROPERTIES = ImmutableSet.of(FREQUENCY, ENABLED, INCLUDE_ENCRYPTION_KEYS);

    /** Refuses unknown properties and values that do not read as their type. */
    public void validate()
    {
        validate(VALID_PROPERTIES, ImmutableSet.of(), ImmutableSet.of());
        // Frequency is parsed only when given, because getFrequency refuses its absence and ALTER
        // may leave it out.
        if (hasProperty(FREQUENCY))
            getFrequency();
        // Both have defaults, so these reads fail only on a value that is not a valid boolean.
        isEnabled();
        includeEncryptionKeys();
    }

    public BackupFrequency getFrequency()
    {
        String frequency = getString(FREQUENCY);
        // Absence is an error here, so a caller must read frequency only when it is given or
        // required.
        RequestValidations.checkNotNull(frequency, "The property %s is mandatory", FREQUENCY);
        // Parsed as a crontab, whose month and week-day names go through CronConstants.
        return CronTab.parse(frequency);
    }

    public boolean isEnabled()
    {
        return getBoolean(ENABLED, true);
    }

    public boolean includeEncryptionKeys()
    {
        return getBoolean(INCLUDE_ENCRYPTION_KEYS, false);
    }
}
