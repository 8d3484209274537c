/*
 * Parses a crontab string into four CronExpression fields and computes the next minute, after a
 * given instant, at which all of them match. parse runs the ANTLR lexer and parser with a shared
 * ErrorCollector. The constructor builds the month, day, hour and minute expressions in
 * coarse-to-fine order. nextDeadline relies on that order when it lets each field advance and then
 * reset the finer ones in turn.
 */
package com.datastax.bdp.db.backups.scheduling;

import com.datastax.bdp.db.backups.BackupFrequency;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.TokenStream;
import org.apache.cassandra.cql3.CronLexer;
import org.apache.cassandra.cql3.CronParser;
import org.apache.cassandra.cql3.ErrorCollector;
import org.apache.cassandra.exceptions.InvalidRequestException;
import org.apache.cassandra.exceptions.SyntaxException;
import org.apache.cassandra.utils.UnmodifiableArrayList;

public final class CronTab implements BackupFrequency
{
    /**
     * Kept in the order months, days, hours, minutes, so that each coarser field's reset happens
     * before the finer fields are evaluated again.
     */
    private final List<CronExpression> expressions;
    private final String rawInput;

    public static CronTab parse(String rawCrontab) throws SyntaxException, InvalidRequestException
    {
        ErrorCollector errorCollector = new ErrorCollector(rawCrontab);
        CharStream stream = new ANTLRStringStream(rawCrontab);
        CronLexer lexer = new CronLexer(stream);
        lexer.addErrorListener(errorCollector);

        TokenStream tokenStream = new CommonTokenStream(lexer);
        CronParser parser = new CronParser(tokenStream);
        parser.addErrorListener(errorCollector);

        CronTab parsedCrontab;

        try
        {
            parsedCrontab = parser.cronTab(rawCrontab);
        }
        catch (RecognitionException e)
        {
            throw new SyntaxException("Invalid or malformed crontab specification: " + e.getMessage());
        }
        // Errors that the lexer and parser reported to the collector are raised here, after
        // parsing, as the first syntax error.
        errorCollector.throwFirstSyntaxError();
        return parsedCrontab;
    }

    public CronTab(String rawInput,
                   RawCronExpression rawMinutes,
                   RawCronExpression rawHours,
                   RawCronExpression rawDays,
                   RawCronExpression rawMonths,
                   RawCronExpression rawWeekDays)
    {
        // Months are built first because the day expression needs the month set to reject days
        // that no chosen month can hold.
        CronExpression.MonthsCronExpression months = CronExpression.MonthsCronExpression.of(rawMonths);
        expressions = UnmodifiableArrayList.of(months,
                                               CronExpression.DaysCronExpression.of(rawDays, rawWeekDays, months.getMonths()),
                                               CronExpression.HoursCronExpression.of(rawHours),
                                               CronExpression.MinutesCronExpression.of(rawMinutes));
        this.rawInput = rawInput;
    }

    @Override
    public ZonedDateTime nextDeadline()
    {
        // With no argument, the search starts from the current UTC time.
        return nextDeadline(ZonedDateTime.now(ZoneOffset.UTC));
    }

    @Override
    public ZonedDateTime nextDeadline(ZonedDateTime fromTime)
    {
        // Starting one minute later keeps the result strictly after fromTime, even when fromTime
        // itself matches.
        ZonedDateTime baseline = fromTime.plusMinutes(1);

        // approximate to the next closest date from each expression and loop until we can get one that matches
        // all the expressions
        do
        {
            if (match(baseline))
            {
                break;
            }

            for (CronExpression expr : expressions)
            {
                // For minute 30 and hour 2 from 10:15 on Jan 5, the baseline is 10:16 and months
                // and days match; hours then steps to Jan 6 02:16 and resets to 02:00, minutes
                // steps to 02:30, and the next pass matches.
                baseline = expr.evaluate(baseline);
            }
        } while (true);
        // Seconds and nanos carried over from fromTime are dropped only at the end, so the
        // deadline lands on a whole minute.
        return baseline.withSecond(0).withNano(0);
    }

    /**
     * True only when every field expression accepts the time.
     */
    public boolean match(ZonedDateTime dateTime)
    {
        for (CronExpression expr : expressions)
        {
            if (!expr.match(dateTime))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString()
    {
        return rawInput;
    }
}
