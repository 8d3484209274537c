package com.datastax.bdp.db.backups;

import java.time.ZonedDateTime;

/**
 * Frequency representing the schedule according to which backup tasks must be created.
 */
public interface BackupFrequency
{
    ZonedDateTime nextDeadline();

    /**
     * Deadline relative to the given date. BackupConfiguration passes the current UTC time.
     */
    ZonedDateTime nextDeadline(ZonedDateTime currentDate);
}
