/*
 * Represents one cron field as produced by the grammar: a wildcard, a single literal, an inclusive
 * range, or a comma list that combines them. getValues flattens each form into the set of integers
 * it names. Instances are created through the static factories. range rejects reversed bounds and
 * bounds outside the bitmask width, while literal values are range-checked only later, when
 * CronExpression builds its field mask.
 */
package com.datastax.bdp.db.backups.scheduling;

import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.cassandra.exceptions.InvalidRequestException;
import org.apache.cassandra.utils.UnmodifiableArrayList;

/**
 * Intermediate representation coming from the output from the antlr compiler
 */
public interface RawCronExpression
{
    /**
     * Values are not checked against any field's range here; duplicates across list members
     * collapse because the result is a set.
     */
    Set<Integer> getValues() throws RuntimeException;

    /**
     * Consumers test this before reading values, since a wildcard reports no values.
     */
    default boolean isWildcard()
    {
        return false;
    }

    final class WildCard implements RawCronExpression
    {
        @Override
        public Set<Integer> getValues()
        {
            // Empty, because the meaning "every value" is carried by isWildcard rather than by
            // listing values.
            return Collections.emptySet();
        }

        @Override
        public boolean isWildcard()
        {
            return true;
        }
    }

    final class RangeExpression implements RawCronExpression
    {
        int lowerBound;
        int upperBound;

        private RangeExpression(int lowerBound, int upperBound)
        {
            this.lowerBound = lowerBound;
            this.upperBound = upperBound;
        }

        @Override
        public Set<Integer> getValues()
        {
            // The capacity is only a sizing hint; the loop includes both bounds, so 3-5 yields {3,
            // 4, 5}.
            Set<Integer> values = new HashSet<>(upperBound - lowerBound);

            for (int i = lowerBound; i <= upperBound; i++)
            {
                values.add(i);
            }

            return values;
        }
    }

    final class Literal implements RawCronExpression
    {
        private int rawValue;

        private Literal(int value)
        {
            this.rawValue = value;
        }

        public int getRawValue()
        {
            return this.rawValue;
        }

        @Override
        public Set<Integer> getValues()
        {
            return ImmutableSet.of(rawValue);
        }
    }

    final class ListExpression implements RawCronExpression
    {
        List<RawCronExpression> expressions;

        public ListExpression(List<RawCronExpression> expressions)
        {
            this.expressions = UnmodifiableArrayList.copyOf(expressions);
        }

        @Override
        public Set<Integer> getValues()
        {
            // Union of the members; the list 1, 3-5, 4 gives {1, 3, 4, 5}.
            Set<Integer> values = new HashSet<>(expressions.size());

            for (RawCronExpression expression : expressions)
            {
                values.addAll(expression.getValues());
            }

            return values;
        }
    }

    final class ListBuilder
    {
        List<RawCronExpression> expressions;

        private ListBuilder()
        {
            expressions = new ArrayList<>();
        }

        /**
         * Members are kept in the order the parser adds them until build wraps them in a
         * ListExpression.
         */
        public void addExpression(RawCronExpression raw)
        {
            this.expressions.add(raw);
        }

        public RawCronExpression build()
        {
            return new ListExpression(expressions);
        }
    }

    static Literal literal(int value)
    {
        return new Literal(value);
    }

    static ListBuilder listBuilder()
    {
        return new ListBuilder();
    }

    static RawCronExpression range(Literal lowerBound, Literal upperBound)
    {
        int lowerBoundRawValue = lowerBound.getRawValue();
        int upperBoundRawValue = upperBound.getRawValue();
        // Equal bounds are accepted and give a single value, so 5-5 is {5}.
        if (lowerBoundRawValue > upperBoundRawValue)
        {
            throw new InvalidRequestException("Minimum value must be less than maximum value: " + lowerBoundRawValue + "-" + upperBoundRawValue);
        }
        // cron expressions are stored as a bit set in a long, so no field can hold a value outside 0..63
        if (lowerBoundRawValue < 0 || upperBoundRawValue >= Long.SIZE)
        {
            throw new InvalidRequestException("Invalid range: " + lowerBoundRawValue + "-" + upperBoundRawValue);
        }
        return new RangeExpression(lowerBoundRawValue, upperBoundRawValue);
    }

    static RawCronExpression wildcard()
    {
        // Each call returns a new WildCard; callers recognize it through isWildcard, not by
        // identity.
        return new WildCard();
    }
}
