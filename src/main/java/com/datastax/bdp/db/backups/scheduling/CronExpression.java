/*
 * Turns each parsed cron field into a 64-bit mask, where bit n set means value n is allowed, and
 * steps a ZonedDateTime forward until its field lands on an allowed value. Each subclass covers
 * one calendar unit through three pieces: match reads that unit's field, nextCandidate adds one
 * unit, and reset zeroes the finer fields after a move. evaluate drives these three in a loop. The
 * shared builder validates every raw value against the unit's range before setting its bit, so
 * masks hold only in-range values, and a null or wildcard field becomes WILDCARD.
 */
package com.datastax.bdp.db.backups.scheduling;

import com.google.common.collect.ImmutableSet;

import java.time.DateTimeException;
import java.time.Month;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoField;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.cassandra.exceptions.InvalidRequestException;

public abstract class CronExpression
{
    /**
     * Bit mask of allowed values; for minutes {0, 30} it is (1L << 0) | (1L << 30).
     */
    protected long bits;
    /**
     * Long.MAX_VALUE sets bits 0 through 62, which covers every field range used here (the largest
     * value, minute 59, is well below 62), so a wildcard mask includes any value without special
     * handling.
     */
    public static final long WILDCARD = Long.MAX_VALUE;

    public CronExpression(long bits)
    {
        this.bits = bits;
    }

    protected boolean included(int value)
    {
        // OR-ing in the value's bit leaves the mask unchanged only when that bit is already set;
        // mask 0b1010 includes 1 and 3 but not 2.
        return (this.bits | (1L << value)) == this.bits;
    }

    /**
     * Advances by one unit of this field; evaluate keeps calling it until match succeeds.
     */
    protected abstract ZonedDateTime nextCandidate(ZonedDateTime dateTime);

    public abstract boolean match(ZonedDateTime dateTime);

    /**
     * True only for masks built from a null or wildcard raw field, since no explicit list within
     * these field ranges can set all 63 low bits.
     */
    protected boolean isWildcard()
    {
        return bits == WILDCARD;
    }

    /**
     * Evaluates {@code time} against this expression and returns a {@link ZonedDateTime} that matches the expression.
     * @param time the time to evaluate
     * @return the next {@link ZonedDateTime} matching this expression
     */
    public ZonedDateTime evaluate(ZonedDateTime time)
    {
        ZonedDateTime evaluated = time;
        do
        {
            // Input that already matches is returned as is, so its finer fields are left alone.
            if(match(evaluated))
            {
                break;
            }
            evaluated = nextCandidate(evaluated);

        } while(true);

        // Finer fields are zeroed only when the search moved; hours {3} from 01:45 steps to 03:45
        // and resets to 03:00, the first minute of the new hour.
        return time.equals(evaluated) ? evaluated : reset(evaluated);
    }

    protected abstract ZonedDateTime reset(ZonedDateTime dateTime);

    private static long buildInternalRepresentation(RawCronExpression rawCronExpression,
                                                    Consumer<Integer> validationFn)
    {
        // Used by every field except week days, whose values need no translation.
        return buildInternalRepresentationWithTransformation(rawCronExpression, validationFn, Function.identity());
    }

    private static long buildInternalRepresentationWithTransformation(RawCronExpression rawCronExpression,
                                                                      Consumer<Integer> validationFn,
                                                                      Function<Integer, Integer> transformFn)
    {
        // A missing field behaves like a wildcard.
        if(rawCronExpression == null || rawCronExpression.isWildcard())
        {
            return WILDCARD;
        }

        long bits = 0;
        for (Integer unit : rawCronExpression.getValues())
        {
            try
            {
                // Validation sees the raw value before the transformation, so week days are
                // checked as 0-6 and only then is 0 mapped to 7.
                validationFn.accept(unit);
                unit = transformFn.apply(unit);
            }
            catch (DateTimeException | IllegalArgumentException e)
            {
                // Range errors from the java.time checks and from the week-day check surface as
                // InvalidRequestException, keeping the original message.
                throw new InvalidRequestException(e.getMessage());
            }

            bits |= 1L << unit;
        }
        return bits;
    }

    static final class MinutesCronExpression extends CronExpression
    {
        private MinutesCronExpression(long bits)
        {
            super(bits);
        }

        /**
         * Minutes accept 0-59; reset is a no-op because no finer field is tracked here, and
         * seconds are cleared later by CronTab.
         */
        public static MinutesCronExpression of(RawCronExpression rawCronExpression)
        {
            return new MinutesCronExpression(buildInternalRepresentation(rawCronExpression, ChronoField.MINUTE_OF_HOUR::checkValidIntValue));
        }

        @Override
        protected ZonedDateTime nextCandidate(ZonedDateTime dateTime)
        {
            return dateTime.plusMinutes(1);
        }

        @Override
        protected ZonedDateTime reset(ZonedDateTime dateTime)
        {
            return dateTime;
        }

        @Override
        public boolean match(ZonedDateTime dateTime)
        {
            return included(dateTime.getMinute());
        }
    }

    static final class HoursCronExpression extends CronExpression
    {
        private HoursCronExpression(long bits)
        {
            super(bits);
        }

        /**
         * Hours accept 0-23; after moving to a new hour the minute restarts at 0.
         */
        public static HoursCronExpression of(RawCronExpression rawCronExpression)
        {
            return new HoursCronExpression(buildInternalRepresentation(rawCronExpression, ChronoField.HOUR_OF_DAY::checkValidIntValue)
            );
        }

        @Override
        protected ZonedDateTime nextCandidate(ZonedDateTime dateTime)
        {
            return dateTime.plusHours(1);
        }

        @Override
        protected ZonedDateTime reset(ZonedDateTime dateTime)
        {
            return dateTime.withMinute(0);
        }

        @Override
        public boolean match(ZonedDateTime dateTime)
        {
            return included(dateTime.getHour());
        }
    }

    /**
     * Combines day-of-month (bits) and day-of-week (weekDays) as cron does: when either side is a
     * wildcard, both must match, which reduces to the restricted side; otherwise a day matches if
     * either side allows it.
     */
    static final class DaysCronExpression extends CronExpression
    {
        // week days as bits, Monday = 1 to Sunday = 7
        private final long weekDays;

        private DaysCronExpression(long bits, long weekDays)
        {
            super(bits);
            this.weekDays = weekDays;
        }

        public static DaysCronExpression of(RawCronExpression rawCronExpression, RawCronExpression rawWeekDaysExpression, Set<Month> months)
        {
            // Day values must be 1-31; because this runs before the feasibility check, an
            // out-of-range day fails here first.
            long bits = buildInternalRepresentation(rawCronExpression, ChronoField.DAY_OF_MONTH::checkValidIntValue);
            validateFeasibleExpression(rawCronExpression, months);
            // in cron the Sunday may be 0 or 7, but for java time we use only one, sunday=7
            long weekDays = buildInternalRepresentationWithTransformation(rawWeekDaysExpression,
                    DaysCronExpression::checkValidDayOfTheWeek,
                    DaysCronExpression::transformDayOfTheWeekToInternalRepresentation);

            return new DaysCronExpression(bits, weekDays);
        }

        private static void checkValidDayOfTheWeek(int weekDayValue)
        {
            if (weekDayValue < 0 || weekDayValue > 6)
            {
                throw new IllegalArgumentException(String.format("Invalid value '%d' for a week day, valid range (0-6)", weekDayValue));
            }
        }

        private static int transformDayOfTheWeekToInternalRepresentation(int weekDayValue)
        {
            // Since java time only has 7 representation for sunday, but cron uses 0 OR 7, we always use 7
            if (weekDayValue == 0)
                return 7;

            return weekDayValue;
        }

        private static void validateFeasibleExpression(RawCronExpression rawCronExpression,
                                                       Set<Month> months)
        {
            // An empty month set comes from a wildcard month field, meaning any month, so every
            // valid day is feasible.
            if (rawCronExpression == null || rawCronExpression.isWildcard() || months.isEmpty())
            {
                return;
            }

            // Counts the (day, month) pairs where the day fits the month's longest length; days
            // {30, 31} with months {FEBRUARY} give 0, since February's maximum is 29, so the
            // expression could never fire and is rejected.
            long intersectionDays = 0;
            for (int day : rawCronExpression.getValues())
            {
                for (Month month : months)
                {
                    if (day <= month.maxLength())
                    {
                        intersectionDays++;
                    }
                }
            }

            if (intersectionDays == 0)
            {
                throw new InvalidRequestException("Invalid day for month: a max length: ");
            }
        }

        private boolean weekDayIncluded(int weekDay)
        {
            // Same bit test as included but on the week-day mask, indexed Monday=1 to Sunday=7 as
            // DayOfWeek.getValue returns.
            return (this.weekDays | (1L << weekDay)) == this.weekDays;
        }

        @Override
        protected ZonedDateTime nextCandidate(ZonedDateTime dateTime)
        {
            return dateTime.plusDays(1);
        }

        @Override
        protected ZonedDateTime reset(ZonedDateTime dateTime)
        {
            // Entering a new day restarts at midnight.
            return dateTime.withHour(0).withMinute(0);
        }

        @Override
        public boolean match(ZonedDateTime dateTime)
        {
            boolean isDayIncluded = included(dateTime.getDayOfMonth());
            boolean isWeekDayIncluded = weekDayIncluded(dateTime.getDayOfWeek().getValue());

            // Days {1} with week days {1} match the 1st of any month and also every Monday; days
            // {1} with a week-day wildcard match only the 1st.
            if (isWildcard() || weekDays == WILDCARD)
            {
                return isDayIncluded && isWeekDayIncluded;
            }
            else
            {
                return isDayIncluded || isWeekDayIncluded;
            }
        }
    }

    static class MonthsCronExpression extends CronExpression
    {
        /**
         * Explicit months, used by DaysCronExpression to reject days no month can hold; empty when
         * the month field is a wildcard.
         */
        private Set<Month> months;

        private MonthsCronExpression(Set<Month> months, long bits)
        {
            super(bits);
            this.months = months;
        }

        public static MonthsCronExpression of(RawCronExpression rawCronExpression)
        {
            // Month::of serves as the validator and throws DateTimeException outside 1-12.
            long internalRepresentation = buildInternalRepresentation(rawCronExpression, Month::of);

            ImmutableSet.Builder<Month> builder = ImmutableSet.builder();

            // A wildcard yields no values, so the set stays empty rather than listing all twelve
            // months.
            if (rawCronExpression != null)
            {
                for (Integer value : rawCronExpression.getValues())
                {
                    builder.add(Month.of(value));
                }
            }

            return new MonthsCronExpression(builder.build(), internalRepresentation);
        }

        public Set<Month> getMonths()
        {
            return months;
        }

        @Override
        protected ZonedDateTime nextCandidate(ZonedDateTime dateTime)
        {
            return dateTime.plusMonths(1);
        }

        @Override
        protected ZonedDateTime reset(ZonedDateTime dateTime)
        {
            // Moving to a new month starts at its first day at midnight.
            return dateTime.withDayOfMonth(1).withHour(0).withMinute(0);
        }

        @Override
        public boolean match(ZonedDateTime dateTime)
        {
            return included(dateTime.getMonthValue());
        }
    }
}
