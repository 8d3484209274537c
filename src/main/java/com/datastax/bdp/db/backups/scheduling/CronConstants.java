/*
 * Turns the month and week-day names of a crontab into numbers. Both enums parse through byName,
 * which upper-cases the name with Locale.US and looks it up by enum constant. An unknown name
 * becomes an InvalidRequestException that names what was being parsed.
 */
package com.datastax.bdp.db.backups.scheduling;

import java.util.Locale;

import org.apache.cassandra.exceptions.InvalidRequestException;

/**
 * Names a crontab may use for months (JAN = 1 to DEC = 12) and week days (SUN = 0 to SAT = 6),
 * in any case.
 */
public final class CronConstants
{
    /**
     * Not instantiable; only the nested enums and their parse methods are used.
     */
    private CronConstants()
    {
    }

    public enum Month
    {
        /**
         * The order of these constants is their meaning: parse returns the ordinal plus one.
         */
        JAN, FEB, MAR, APR, MAY, JUN, JUL, AUG, SEP, OCT, NOV, DEC;

        public static int parse(String name)
        {
            // For example, "mar" upper-cases to MAR, whose ordinal is 2, giving 3.
            return byName(name, Month.class, "month").ordinal() + 1;
        }
    }

    public enum WeekDay
    {
        /**
         * The ordinal itself is the day number: SUN is 0 and SAT is 6.
         */
        SUN, MON, TUE, WED, THU, FRI, SAT;

        public static int parse(String name)
        {
            // For example, "Sun" gives 0 and "sat" gives 6.
            return byName(name, WeekDay.class, "week day").ordinal();
        }
    }

    private static <E extends Enum<E>> E byName(String name, Class<E> names, String what)
    {
        try
        {
            return Enum.valueOf(names, name.toUpperCase(Locale.US));
        }
        catch (IllegalArgumentException e)
        {
            // Enum.valueOf throws IllegalArgumentException when no constant matches; this turns it
            // into a request error naming the kind of name and the text given.
            throw new InvalidRequestException(String.format("Invalid %s name '%s'", what, name));
        }
    }
}
