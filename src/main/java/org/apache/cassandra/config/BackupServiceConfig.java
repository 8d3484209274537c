/*
 * Holds the backup service settings: an enabled flag, a retry limit and a staging directory. Each
 * is kept in a volatile field so other threads see the latest value written. Equality, hashing and
 * the text form all cover the same three fields.
 */
package org.apache.cassandra.config;

import com.google.common.base.Joiner;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public final class BackupServiceConfig
{
    /**
     * Whether the service is disabled by default
     */
    public static final boolean DEFAULT_ENABLED = false;
    /**
     * The default number of retry attempts for backups
     */
    private static final int DEFAULT_BACKUPS_MAX_RETRY_ATTEMPTS = 5;

    /**
     * Whether the service is enabled
     */
    private volatile boolean enabled = DEFAULT_ENABLED;

    /**
     * The maximum number of retries for backups
     */
    private volatile int backupsMaxRetryAttempts = DEFAULT_BACKUPS_MAX_RETRY_ATTEMPTS;

    /**
     * The staging directory configuration
     */
    private volatile String stagingDirectory;

    /**
     * Leaves every field at its default: disabled, five retry attempts and a null staging
     * directory.
     */
    public BackupServiceConfig()
    {
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * Stores the value as given, with no range check, so zero or negative counts are kept.
     */
    public void setBackups_max_retry_attemps(int backups_max_retry_attemps)
    {
        this.backupsMaxRetryAttempts = backups_max_retry_attemps;
    }

    public String getStagingDirectory()
    {
        return stagingDirectory;
    }

    public void setStaging_directory(String staging_directory)
    {
        this.stagingDirectory = staging_directory;
    }

    public int getBackupsMaxRetryAttempts()
    {
        return backupsMaxRetryAttempts;
    }

    @Override
    public boolean equals(Object other)
    {
        // A null argument fails this check and returns false.
        if (!(other instanceof BackupServiceConfig))
            return false;

        BackupServiceConfig config = (BackupServiceConfig) other;
        // Compares the same three fields that hashCode hashes, so equal configs always have equal
        // hash codes.
        return this.enabled == config.enabled &&
               Objects.equals(this.stagingDirectory, config.stagingDirectory) &&
               this.backupsMaxRetryAttempts == config.backupsMaxRetryAttempts;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(enabled, stagingDirectory, backupsMaxRetryAttempts);
    }

    private Map<String, String> toStringMap()
    {
        // A TreeMap keeps its keys sorted, so toString lists backups_max_retry_attemps, then
        // enabled, then staging_directory.
        Map<String, String> m = new TreeMap<>();
        m.put("enabled", Boolean.toString(enabled));
        // The null check writes the text "null" into the map rather than storing a null value.
        m.put("staging_directory", stagingDirectory == null ? "null" : stagingDirectory);
        m.put("backups_max_retry_attemps", Integer.toString(backupsMaxRetryAttempts));
        return m;
    }

    @Override
    public String toString()
    {
        // With default settings this yields {backups_max_retry_attemps=5, enabled=false,
        // staging_directory=null}.
        return '{' + Joiner.on(", ").withKeyValueSeparator("=").join(toStringMap()) + '}';
    }
}
