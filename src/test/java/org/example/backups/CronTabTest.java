package org.example.backups;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import com.datastax.bdp.db.backups.scheduling.CronTab;
import org.apache.cassandra.exceptions.SyntaxException;
import org.junit.jupiter.api.Test;

class CronTabTest
{
    private static ZonedDateTime next(String cron, String from)
    {
        return CronTab.parse(cron).nextDeadline(ZonedDateTime.parse(from));
    }

    private static ZonedDateTime utc(int y, int mo, int d, int h, int mi)
    {
        return ZonedDateTime.of(y, mo, d, h, mi, 0, 0, ZoneOffset.UTC);
    }

    @Test
    void nextDeadlines()
    {
        // the 31st skips April
        assertEquals(utc(2026, 5, 31, 0, 0), next("0 0 31 * *", "2026-04-15T10:00:00Z"));
        // 29 February only in a leap year
        assertEquals(utc(2028, 2, 29, 0, 0), next("0 0 29 feb *", "2026-03-01T00:00:00Z"));
        // day of month and week day both restricted: either one matches
        assertEquals(utc(2026, 12, 21, 12, 0), next("0 12 1 * MON", "2026-12-18T13:00:00Z"));
        assertEquals(utc(2027, 1, 1, 12, 0), next("0 12 1 * MON", "2026-12-29T13:00:00Z"));
        // a matching time itself is not the next deadline
        assertEquals(utc(2026, 12, 18, 14, 30), next("30 * * * *", "2026-12-18T13:30:00Z"));
    }

    @Test
    void malformedCronIsSyntaxError()
    {
        assertThrows(SyntaxException.class, () -> CronTab.parse("0 0 * *"));
    }
}
