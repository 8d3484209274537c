/*
 * Stand-in for the node's CQL duration: months, days and nanoseconds, read from text such as
 * "7d", "1h30m" or "2mo".
 */
package org.apache.cassandra.cql3;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cassandra.exceptions.InvalidRequestException;

public final class Duration
{
    private static final Pattern UNIT = Pattern.compile("(\\d+)(y|mo|w|d|h|ms|us|µs|ns|m|s)");

    private final int months;
    private final int days;
    private final long nanoseconds;

    private Duration(int months, int days, long nanoseconds)
    {
        this.months = months;
        this.days = days;
        this.nanoseconds = nanoseconds;
    }

    public static Duration zero()
    {
        return new Duration(0, 0, 0);
    }

    public static Duration from(String input)
    {
        String text = input.toLowerCase(Locale.US);
        boolean negative = text.startsWith("-");
        String body = negative ? text.substring(1) : text;
        // Only unit forms such as 1h30m parse in this stub, unlike Cassandra's Duration, which
        // also reads ISO 8601 forms such as P1DT2H.
        if (!Pattern.matches("(" + UNIT.pattern() + ")+", body))
            throw new InvalidRequestException(String.format("Unable to convert '%s' to a duration", input));
        int months = 0, days = 0;
        long nanos = 0;
        Matcher m = UNIT.matcher(body);
        while (m.find())
        {
            long n = Long.parseLong(m.group(1));
            switch (m.group(2))
            {
                case "y": months += 12 * n; break;
                case "mo": months += n; break;
                case "w": days += 7 * n; break;
                case "d": days += n; break;
                case "h": nanos += n * 3_600_000_000_000L; break;
                case "m": nanos += n * 60_000_000_000L; break;
                case "s": nanos += n * 1_000_000_000L; break;
                case "ms": nanos += n * 1_000_000L; break;
                case "us": case "µs": nanos += n * 1_000L; break;
                default: nanos += n;
            }
        }
        return negative ? new Duration(-months, -days, -nanos) : new Duration(months, days, nanos);
    }

    public boolean isZero()
    {
        return months == 0 && days == 0 && nanoseconds == 0;
    }

    public boolean isNegative()
    {
        return months < 0 || days < 0 || nanoseconds < 0;
    }

    /** The time this duration before the given one (milliseconds since the epoch, in UTC). */
    public long substractFrom(long timeInMillis)
    {
        return Instant.ofEpochMilli(timeInMillis).atZone(ZoneOffset.UTC)
                      .minusMonths(months).minusDays(days).minusNanos(nanoseconds)
                      .toInstant().toEpochMilli();
    }

    @Override
    public String toString()
    {
        // All three fields always print here, as 0mo7d0ns, where Cassandra's Duration prints only
        // the units that are set, as 7d.
        return months + "mo" + days + "d" + nanoseconds + "ns";
    }
}
