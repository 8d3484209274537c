/*
 * Parses a five-field cron schedule from an ANTLR token stream into a CronTab built from
 * RawCronExpression parts. cronTab is the entry rule. It reads minutes, hours and days with
 * simpleValue, months with monthValue and week days with weekDayValue, expects one WHITESPACE
 * token between fields and end of input after the last. Each value rule takes either a wildcard or
 * a comma list, and the expression rules append list items into one shared ListBuilder, looking
 * two tokens ahead to choose between a single value and a range. Every rule catches its own
 * RecognitionException, reports it to the registered ErrorListeners, recovers and returns what it
 * has built so far, so callers carry on. Each pushFollow before a sub-rule call must be paired
 * with state._fsp-- after it to keep the follow-set stack balanced.
 */
package org.apache.cassandra.cql3;

import com.datastax.bdp.db.backups.scheduling.CronConstants;
import com.datastax.bdp.db.backups.scheduling.CronTab;
import com.datastax.bdp.db.backups.scheduling.RawCronExpression;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;

/**
 * Recursive-descent rules over the token types declared below; the base Parser supplies input,
 * state, match, reportError and recover, which every rule relies on.
 */
public class CronParser extends Parser
{
    /**
     * Indexed by token type, so CHAR (4) through WORD (10) sit at the index equal to their
     * constant; entries 0 to 3 are the runtime's reserved types. Error messages use this table to
     * name tokens.
     */
    public static final String[] tokenNames = new String[]
    {
        "<invalid>", "<EOR>", "<DOWN>", "<UP>", "CHAR", "COMMA", "HYPHEN", "INTEGER", "STAR", "WHITESPACE", "WORD"
    };

    /**
     * Lookahead checks compare input.LA results against these constants; EOF is -1, the value LA
     * gives past the last token.
     */
    public static final int EOF = -1;
    public static final int CHAR = 4;
    public static final int COMMA = 5;
    public static final int HYPHEN = 6;
    public static final int INTEGER = 7;
    public static final int STAR = 8;
    public static final int WHITESPACE = 9;
    public static final int WORD = 10;

    /**
     * Starts with a fresh shared state, so the follow stack and error flags begin empty.
     */
    public CronParser(TokenStream input)
    {
        this(input, new RecognizerSharedState());
    }

    /**
     * Takes caller-supplied recognizer state instead of a new one; the follow stack,
     * error-recovery flag and error count then live in that object.
     */
    public CronParser(TokenStream input, RecognizerSharedState state)
    {
        super(input, state);
    }

    /**
     * Receivers of syntax errors, called in insertion order by displayRecognitionError; with none
     * registered, errors reach no one.
     */
    private final List<ErrorListener> listeners = new ArrayList<ErrorListener>();

    /**
     * Follow sets, one per call site: pushFollow pushes the set for the sub-rule about to run, and
     * match takes the set for the token it expects. recover uses them to decide which tokens to
     * skip after an error, so each set belongs to the rule step it is named after and must change
     * with it.
     */
    public static final BitSet FOLLOW_simpleValue_in_cronTab67 = new BitSet(new long[]{0x0000000000000200L});
    public static final BitSet FOLLOW_WHITESPACE_in_cronTab69 = new BitSet(new long[]{0x0000000000000180L});
    public static final BitSet FOLLOW_simpleValue_in_cronTab73 = new BitSet(new long[]{0x0000000000000200L});
    public static final BitSet FOLLOW_WHITESPACE_in_cronTab75 = new BitSet(new long[]{0x0000000000000180L});
    public static final BitSet FOLLOW_simpleValue_in_cronTab79 = new BitSet(new long[]{0x0000000000000200L});
    public static final BitSet FOLLOW_WHITESPACE_in_cronTab81 = new BitSet(new long[]{0x0000000000000580L});
    public static final BitSet FOLLOW_monthValue_in_cronTab85 = new BitSet(new long[]{0x0000000000000200L});
    public static final BitSet FOLLOW_WHITESPACE_in_cronTab87 = new BitSet(new long[]{0x0000000000000580L});
    public static final BitSet FOLLOW_weekDayValue_in_cronTab91 = new BitSet(new long[]{0x0000000000000000L});
    public static final BitSet FOLLOW_EOF_in_cronTab93 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_wildcard_in_simpleValue133 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_simpleExpression_in_simpleValue145 = new BitSet(new long[]{0x0000000000000022L});
    public static final BitSet FOLLOW_COMMA_in_simpleValue150 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_simpleExpression_in_simpleValue152 = new BitSet(new long[]{0x0000000000000022L});
    public static final BitSet FOLLOW_wildcard_in_monthValue190 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_monthExpression_in_monthValue202 = new BitSet(new long[]{0x0000000000000022L});
    public static final BitSet FOLLOW_COMMA_in_monthValue207 = new BitSet(new long[]{0x0000000000000480L});
    public static final BitSet FOLLOW_monthExpression_in_monthValue209 = new BitSet(new long[]{0x0000000000000022L});
    public static final BitSet FOLLOW_wildcard_in_weekDayValue247 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_weekDayExpression_in_weekDayValue259 = new BitSet(new long[]{0x0000000000000022L});
    public static final BitSet FOLLOW_COMMA_in_weekDayValue264 = new BitSet(new long[]{0x0000000000000480L});
    public static final BitSet FOLLOW_weekDayExpression_in_weekDayValue266 = new BitSet(new long[]{0x0000000000000022L});
    public static final BitSet FOLLOW_number_in_simpleExpression291 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_rangeExpression_in_simpleExpression304 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_number_in_rangeExpression328 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_HYPHEN_in_rangeExpression330 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_number_in_rangeExpression334 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_number_in_monthExpression356 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_month_in_monthExpression370 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_monthRangeExpression_in_monthExpression385 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_rangeExpression_in_monthRangeExpression410 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_month_in_monthRangeExpression425 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_HYPHEN_in_monthRangeExpression427 = new BitSet(new long[]{0x0000000000000400L});
    public static final BitSet FOLLOW_month_in_monthRangeExpression431 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_number_in_weekDayExpression453 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_weekDay_in_weekDayExpression467 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_weekDaysRangeExpression_in_weekDayExpression481 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_rangeExpression_in_weekDaysRangeExpression506 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_weekDay_in_weekDaysRangeExpression520 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_HYPHEN_in_weekDaysRangeExpression522 = new BitSet(new long[]{0x0000000000000400L});
    public static final BitSet FOLLOW_weekDay_in_weekDaysRangeExpression526 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_STAR_in_wildcard548 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_INTEGER_in_number571 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_WORD_in_weekDay597 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_WORD_in_month624 = new BitSet(new long[]{0x0000000000000002L});

    /**
     * Appends the listener; the list keeps duplicates, so a listener added twice is told of each
     * error twice.
     */
    public void addErrorListener(ErrorListener listener) {
        listeners.add(listener);
    }
    /**
     * Entry rule. rawInput is not parsed here; only the token stream is, and rawInput is stored in
     * the result next to the five field expressions. Example: tokens for 30 2 * JAN-MAR MON,FRI
     * give minutes [30], hours [2], a wildcard for days, months as a range between the two parsed
     * month names, and week days as a list of two names. The result is null when a
     * RecognitionException from one of this rule's own match calls is caught, since that skips
     * construction.
     */
    public final CronTab cronTab(String rawInput)
    throws RecognitionException
    {
        // Stays null unless every field and the final EOF were matched without an exception in
        // this rule.
        CronTab expr = null;

        RawCronExpression minutes=null;

        RawCronExpression hours=null;

        RawCronExpression days=null;

        RawCronExpression months=null;

        RawCronExpression weekdays=null;


        try
        {
            
            {
                // The pushed set tells recover, should simpleValue fail, which tokens may follow
                // the minutes field.
                pushFollow(FOLLOW_simpleValue_in_cronTab67);
                minutes=simpleValue();

                // Pops the set pushed above; this runs even when simpleValue met an error, because
                // sub-rules catch their own exceptions and return normally.
                state._fsp--;



                // One WHITESPACE token separates fields; input such as *,5 for minutes is reported
                // at this match, since wildcard ends the field after the STAR and a COMMA follows.
                match(input,WHITESPACE,FOLLOW_WHITESPACE_in_cronTab69);

                pushFollow(FOLLOW_simpleValue_in_cronTab73);
                hours=simpleValue();

                state._fsp--;



                match(input,WHITESPACE,FOLLOW_WHITESPACE_in_cronTab75);

                pushFollow(FOLLOW_simpleValue_in_cronTab79);
                days=simpleValue();

                state._fsp--;



                match(input,WHITESPACE,FOLLOW_WHITESPACE_in_cronTab81);

                // Months use monthValue, which also accepts names as WORD tokens; the first three
                // fields accept only STAR or INTEGER at the start.
                pushFollow(FOLLOW_monthValue_in_cronTab85);
                months=monthValue();

                state._fsp--;



                match(input,WHITESPACE,FOLLOW_WHITESPACE_in_cronTab87);

                // Week days come last, so weekDayExpression expects EOF or COMMA after each single
                // item rather than WHITESPACE.
                pushFollow(FOLLOW_weekDayValue_in_cronTab91);
                weekdays=weekDayValue();

                state._fsp--;



                // Requiring EOF makes any tokens after the week-day field, such as a sixth field,
                // an error.
                match(input,EOF,FOLLOW_EOF_in_cronTab93);

                // Built only after EOF matched; a sub-rule that recovered from an error may have
                // returned null for its field, and that value is passed on as is.
                expr = new CronTab(rawInput, minutes, hours, days, months, weekdays);

            }

        }
        catch (RecognitionException re)
        {
            // reportError in the base recognizer sets the error-recovery flag, counts the error
            // and calls displayRecognitionError, which this class routes to the listeners; while
            // the flag is already set, further reports are suppressed. recover then skips tokens
            // using the follow stack.
            reportError(re);
            recover(input,re);
        }
        finally
        {
            // do for sure before leaving
        }
        return expr;
    }
    /**
     * Replaces the runtime's default error printing: each listener gets this parser, the
     * token-name table and the exception.
     */
    public void displayRecognitionError(String[] tokenNames, RecognitionException e) {
        for (int i = 0, m = listeners.size(); i < m; i++) {
            listeners.get(i).syntaxError(this, tokenNames, e);
        }
    }
    /**
     * No delegate grammars, so the runtime gets an empty array.
     */
    public Parser[] getDelegates() {
        return new Parser[] {};
    }

    @Override
    public String getGrammarFileName() { return "com/datastax/bdp/db/backups/Cron.g"; }

    /**
     * Returns the shared static array itself, not a copy.
     */
    @Override
    public String[] getTokenNames() { return CronParser.tokenNames; }
    /**
     * Matches one WORD token and wraps the int from parseMonth in a literal; month() is used for
     * single month names and for both ends of a name range.
     */
    public final RawCronExpression.Literal month()
    throws RecognitionException
    {
        RawCronExpression.Literal month = null;

        Token m=null;

        try
        {
            
            {
                m=(Token)match(input,WORD,FOLLOW_WORD_in_month624);

                month = RawCronExpression.literal(parseMonth(m));
            }

        }
        catch (RecognitionException re)
        {
            reportError(re);
            recover(input,re);
        }
        finally
        {
            // do for sure before leaving
        }
        return month;
    }
    /**
     * Adds one month item to the caller's builder instead of returning it, so monthValue can
     * collect a whole comma list into one builder. A first token of INTEGER or WORD followed by
     * COMMA or WHITESPACE is a single value; either one followed by HYPHEN is a range. For
     * example, 3,JAN-MAR adds the number 3 and then a name range.
     */
    public final void monthExpression(
        RawCronExpression.ListBuilder expressions
    )
    throws RecognitionException
    {
        RawCronExpression.Literal n = null;

        RawCronExpression.Literal m = null;

        RawCronExpression range = null;

        try
        {
            
            // Every path below either sets this or throws, so the starting value never decides the
            // branch.
            int alt8=3;
            switch ( input.LA(1) )
            {
                case INTEGER:
                {
                    // The first token alone cannot tell 5 from 5-7, so the second token decides.
                    switch ( input.LA(2) )
                    {
                        case COMMA:
                        case WHITESPACE:
                        {
                            alt8=1;
                        }
                        break;
                        case HYPHEN:
                        {
                            alt8=3;
                        }
                        break;
                        default:
                        // Marks the position and consumes the first token so the exception points
                        // at the unexpected second one, then rewinds in finally so the stream is
                        // back at the first token when the error is reported and recovery starts.
                        int nvaeMark = input.mark();
                        try
                        {
                            input.consume();
                            NoViableAltException nvae =
                                new NoViableAltException("", 8, 1, input);

                            throw nvae;
                        }
                        finally
                        {
                            input.rewind(nvaeMark);
                        }
                    }
                }
                break;
                // WORD follows the same second-token split as INTEGER, but a single WORD is parsed
                // as a month name rather than a number.
                case WORD:
                {
                    switch ( input.LA(2) )
                    {
                        case COMMA:
                        case WHITESPACE:
                        {
                            alt8=2;
                        }
                        break;
                        case HYPHEN:
                        {
                            alt8=3;
                        }
                        break;
                        default:
                        int nvaeMark = input.mark();
                        try
                        {
                            input.consume();
                            NoViableAltException nvae =
                                new NoViableAltException("", 8, 2, input);

                            throw nvae;
                        }
                        finally
                        {
                            input.rewind(nvaeMark);
                        }
                    }
                }
                break;
                // Any other first token fails here; for example, the STAR in 1,* reaches this
                // branch when the loop in monthValue calls this rule again.
                default:
                NoViableAltException nvae =
                    new NoViableAltException("", 8, 0, input);

                throw nvae;
            }

            // Runs the chosen form and appends its result; if that sub-rule recovered from an
            // error, the appended item may be null.
            switch (alt8)
            {
                case 1 :
                {
                    
                    {
                        pushFollow(FOLLOW_number_in_monthExpression356);
                        n=number();

                        state._fsp--;



                        // Single numeric month, such as the 3 in 3,JAN-MAR.
                        expressions.addExpression(n);
                    }


                }
                break;
                case 2 :
                {
                    
                    {
                        pushFollow(FOLLOW_month_in_monthExpression370);
                        m=month();

                        state._fsp--;



                        // Name literal from month(), holding the int that
                        // CronConstants.Month.parse returned.
                        expressions.addExpression(m);
                    }


                }
                break;
                case 3 :
                {
                    
                    {
                        pushFollow(FOLLOW_monthRangeExpression_in_monthExpression385);
                        range=monthRangeExpression();

                        state._fsp--;



                        expressions.addExpression(range);
                    }


                }
                break;

            }

        }
        catch (RecognitionException re)
        {
            reportError(re);
            recover(input,re);
        }
        finally
        {
            // do for sure before leaving
        }
        return ;
    }
    /**
     * Builds a month range. An INTEGER start hands the whole range to rangeExpression, so both
     * ends must be numbers; a WORD start needs WORD HYPHEN WORD. Mixed forms therefore fail: JAN-3
     * is reported by the second month() call and 3-JAN by the second number() call.
     */
    public final RawCronExpression monthRangeExpression()
    throws RecognitionException
    {
        RawCronExpression expression = null;

        RawCronExpression range = null;

        RawCronExpression.Literal lb = null;

        RawCronExpression.Literal ub = null;

        try
        {
            
            // One token of lookahead is enough here, because monthExpression already saw the
            // HYPHEN before choosing this rule.
            int alt9=2;
            int LA9_0 = input.LA(1);

            if ( (LA9_0==INTEGER) )
            {
                alt9=1;
            }
            else if ( (LA9_0==WORD) )
            {
                alt9=2;
            }
            else
            {
                NoViableAltException nvae =
                    new NoViableAltException("", 9, 0, input);

                throw nvae;
            }

            switch (alt9)
            {
                case 1 :
                {
                    
                    {
                        pushFollow(FOLLOW_rangeExpression_in_monthRangeExpression410);
                        range=rangeExpression();

                        state._fsp--;



                        expression = range;
                    }


                }
                break;
                case 2 :
                {
                    
                    {
                        pushFollow(FOLLOW_month_in_monthRangeExpression425);
                        lb=month();

                        state._fsp--;



                        match(input,HYPHEN,FOLLOW_HYPHEN_in_monthRangeExpression427);

                        pushFollow(FOLLOW_month_in_monthRangeExpression431);
                        ub=month();

                        state._fsp--;



                        // Bounds go to RawCronExpression.range in written order; NOV-FEB gives NOV
                        // as the lower bound and FEB as the upper bound.
                        expression = RawCronExpression.range(lb, ub);
                    }


                }
                break;

            }

        }
        catch (RecognitionException re)
        {
            reportError(re);
            recover(input,re);
        }
        finally
        {
            // do for sure before leaving
        }
        return expression;
    }
    /**
     * Month field: a lone STAR gives the wildcard; otherwise one or more comma-separated month
     * expressions are gathered into the builder created below.
     */
    public final RawCronExpression monthValue()
    throws RecognitionException
    {
        RawCronExpression expr = null;

        RawCronExpression w = null;


        // The expression rules fill this builder in place, and build() turns it into the field's
        // value after the last item.
        RawCronExpression.ListBuilder expressions = RawCronExpression.listBuilder();

        try
        {
            
            int alt4=2;
            int LA4_0 = input.LA(1);

            // STAR is only accepted as the first token and ends the field by itself, so no form
            // mixes a wildcard with other items.
            if ( (LA4_0==STAR) )
            {
                alt4=1;
            }
            else if ( (LA4_0==INTEGER||LA4_0==WORD) )
            {
                alt4=2;
            }
            else
            {
                NoViableAltException nvae =
                    new NoViableAltException("", 4, 0, input);

                throw nvae;
            }

            switch (alt4)
            {
                case 1 :
                {
                    
                    {
                        pushFollow(FOLLOW_wildcard_in_monthValue190);
                        w=wildcard();

                        state._fsp--;



                        expr = w;
                    }


                }
                break;
                case 2 :
                {
                    
                    {
                        pushFollow(FOLLOW_monthExpression_in_monthValue202);
                        monthExpression(expressions);

                        state._fsp--;


                        // further comma-separated month expressions
                        loop3:
                        while (true)
                        {
                            // Repeats while the next token is COMMA. Any other token, usually the
                            // WHITESPACE before the next field, ends the list and is left for the
                            // caller to match.
                            int alt3=2;
                            int LA3_0 = input.LA(1);

                            if ( (LA3_0==COMMA) )
                            {
                                alt3=1;
                            }


                            switch (alt3)
                            {
                                case 1 :
                                {
                                    {
                                        // The comma is consumed here so monthExpression starts on
                                        // the next item; a trailing comma followed by whitespace
                                        // makes that call fail on its first-token check.
                                        match(input,COMMA,FOLLOW_COMMA_in_monthValue207);

                                        pushFollow(FOLLOW_monthExpression_in_monthValue209);
                                        monthExpression(expressions);

                                        state._fsp--;




                                    }


                                }
                                break;

                                default :
                                break loop3;
                            }
                        }


                        // Called once after the loop; for example, JAN,3-5 builds from a name
                        // literal followed by a numeric range.
                        expr = expressions.build();
                    }


                }
                break;

            }

        }
        catch (RecognitionException re)
        {
            reportError(re);
            recover(input,re);
        }
        finally
        {
            // do for sure before leaving
        }
        return expr;
    }
    /**
     * Matches one INTEGER and parses its text with Integer.parseInt. Text outside int range throws
     * NumberFormatException, which the catch below does not handle, since it only catches
     * RecognitionException.
     */
    public final RawCronExpression.Literal number()
    throws RecognitionException
    {
        RawCronExpression.Literal number = null;

        Token i=null;

        try
        {
            
            {
                i=(Token)match(input,INTEGER,FOLLOW_INTEGER_in_number571);

                number = RawCronExpression.literal(Integer.parseInt(i != null ? i.getText() : null));
            }

        }
        catch (RecognitionException re)
        {
            reportError(re);
            recover(input,re);
        }
        finally
        {
            // do for sure before leaving
        }
        return number;
    }


    /***********************************************************************
     Functions required for building expression
     ***********************************************************************/

    private int parseMonth(Token token)
    {
        // Name-to-number conversion is left to CronConstants.Month; which names it accepts and
        // what an unknown name does are decided there.
        return CronConstants.Month.parse(token.getText());
    }

    private int parseWeekDay(Token token)
    {
        // Same delegation for week-day names, through CronConstants.WeekDay.
        return CronConstants.WeekDay.parse(token.getText());
    }
    /**
     * Numeric range INTEGER HYPHEN INTEGER, used directly for minutes, hours and days and, through
     * the month and week-day range rules, for their numeric ranges. For example, 10-20 gives a
     * range with lower bound 10 and upper bound 20.
     */
    public final RawCronExpression rangeExpression()
    throws RecognitionException
    {
        RawCronExpression range = null;

        RawCronExpression.Literal lb = null;

        RawCronExpression.Literal ub = null;

        try
        {
            
            {
                // lb and ub are null only if number() caught an error, and range() receives them
                // either way.
                pushFollow(FOLLOW_number_in_rangeExpression328);
                lb=number();

                state._fsp--;



                match(input,HYPHEN,FOLLOW_HYPHEN_in_rangeExpression330);

                pushFollow(FOLLOW_number_in_rangeExpression334);
                ub=number();

                state._fsp--;



                range = RawCronExpression.range(lb, ub);
            }

        }
        catch (RecognitionException re)
        {
            reportError(re);
            recover(input,re);
        }
        finally
        {
            // do for sure before leaving
        }
        return range;
    }
    /**
     * ArrayList.remove(Object) removes only the first equal entry, so a listener added twice stays
     * registered once.
     */
    public void removeErrorListener(ErrorListener listener) {
        listeners.remove(listener);
    }
    /**
     * Adds one item to the caller's builder for the minutes, hours or days field: INTEGER followed
     * by COMMA or WHITESPACE is a single number, and INTEGER followed by HYPHEN is a range. Any
     * other first token, a WORD included, raises NoViableAltException.
     */
    public final void simpleExpression(
        RawCronExpression.ListBuilder expressions
    )
    throws RecognitionException
    {
        RawCronExpression.Literal n = null;

        RawCronExpression range = null;

        try
        {
            
            int alt7=2;
            int LA7_0 = input.LA(1);

            if ( (LA7_0==INTEGER) )
            {
                // For 5,7, LA(2) is COMMA, so 5 is a single number; for 5-7, LA(2) is HYPHEN, so
                // rangeExpression consumes all three tokens.
                switch ( input.LA(2) )
                {
                    case COMMA:
                    case WHITESPACE:
                    {
                        alt7=1;
                    }
                    break;
                    case HYPHEN:
                    {
                        alt7=2;
                    }
                    break;
                    default:
                    // An INTEGER followed by any other token, such as a STAR or the end of input
                    // in one of these fields, is reported at that second token; the rewind
                    // restores the position before recovery.
                    int nvaeMark = input.mark();
                    try
                    {
                        input.consume();
                        NoViableAltException nvae =
                            new NoViableAltException("", 7, 1, input);

                        throw nvae;
                    }
                    finally
                    {
                        input.rewind(nvaeMark);
                    }
                }
            }
            else
            {
                NoViableAltException nvae =
                    new NoViableAltException("", 7, 0, input);

                throw nvae;
            }

            switch (alt7)
            {
                case 1 :
                {
                    
                    {
                        pushFollow(FOLLOW_number_in_simpleExpression291);
                        n=number();

                        state._fsp--;



                        expressions.addExpression(n);
                    }


                }
                break;
                case 2 :
                {
                    
                    {
                        pushFollow(FOLLOW_rangeExpression_in_simpleExpression304);
                        range=rangeExpression();

                        state._fsp--;



                        expressions.addExpression(range);
                    }


                }
                break;

            }

        }
        catch (RecognitionException re)
        {
            reportError(re);
            recover(input,re);
        }
        finally
        {
            // do for sure before leaving
        }
        return ;
    }
    /**
     * Minutes, hours and days: a lone STAR for the wildcard, or a comma list of numbers and
     * numeric ranges. Unlike monthValue and weekDayValue, this rule sends a WORD first token to
     * the else branch and rejects it.
     */
    public final RawCronExpression simpleValue()
    throws RecognitionException
    {
        RawCronExpression expr = null;

        RawCronExpression w = null;


        RawCronExpression.ListBuilder expressions = RawCronExpression.listBuilder();

        try
        {
            
            int alt2=2;
            int LA2_0 = input.LA(1);

            if ( (LA2_0==STAR) )
            {
                alt2=1;
            }
            else if ( (LA2_0==INTEGER) )
            {
                alt2=2;
            }
            else
            {
                NoViableAltException nvae =
                    new NoViableAltException("", 2, 0, input);

                throw nvae;
            }

            switch (alt2)
            {
                case 1 :
                {
                    
                    {
                        pushFollow(FOLLOW_wildcard_in_simpleValue133);
                        w=wildcard();

                        state._fsp--;



                        expr = w;
                    }


                }
                break;
                case 2 :
                {
                    
                    {
                        pushFollow(FOLLOW_simpleExpression_in_simpleValue145);
                        simpleExpression(expressions);

                        state._fsp--;


                        // further comma-separated expressions
                        loop1:
                        while (true)
                        {
                            // Loops on COMMA; for example, 0,15,30-45 runs simpleExpression three
                            // times into the same builder.
                            int alt1=2;
                            int LA1_0 = input.LA(1);

                            if ( (LA1_0==COMMA) )
                            {
                                alt1=1;
                            }


                            switch (alt1)
                            {
                                case 1 :
                                {
                                    {
                                        match(input,COMMA,FOLLOW_COMMA_in_simpleValue150);

                                        pushFollow(FOLLOW_simpleExpression_in_simpleValue152);
                                        simpleExpression(expressions);

                                        state._fsp--;




                                    }


                                }
                                break;

                                default :
                                break loop1;
                            }
                        }


                        // Called once after the last item, so the whole comma list becomes one
                        // expression for the field.
                        expr = expressions.build();
                    }


                }
                break;

            }

        }
        catch (RecognitionException re)
        {
            reportError(re);
            recover(input,re);
        }
        finally
        {
            // do for sure before leaving
        }
        return expr;
    }
    /**
     * Matches one WORD and wraps the int from parseWeekDay in a literal; it is used for single
     * names and for both ends of a name range.
     */
    public final RawCronExpression.Literal weekDay()
    throws RecognitionException
    {
        RawCronExpression.Literal weekday = null;

        Token wd=null;

        try
        {
            
            {
                wd=(Token)match(input,WORD,FOLLOW_WORD_in_weekDay597);

                weekday = RawCronExpression.literal(parseWeekDay(wd));
            }

        }
        catch (RecognitionException re)
        {
            reportError(re);
            recover(input,re);
        }
        finally
        {
            // do for sure before leaving
        }
        return weekday;
    }
    /**
     * Week-day item, added to the caller's builder. It has the same three forms as
     * monthExpression, but the token after a single value must be EOF or COMMA because this field
     * ends the schedule; WHITESPACE there is an error.
     */
    public final void weekDayExpression(
        RawCronExpression.ListBuilder expressions
    )
    throws RecognitionException
    {
        RawCronExpression.Literal n = null;

        RawCronExpression.Literal w = null;

        RawCronExpression wdre = null;

        try
        {
            
            int alt10=3;
            switch ( input.LA(1) )
            {
                case INTEGER:
                {
                    // For MON-FRI, LA(2) is HYPHEN, so the range form is chosen; for MON at the
                    // end of input, LA(2) is EOF, so it is a single name.
                    switch ( input.LA(2) )
                    {
                        case EOF:
                        case COMMA:
                        {
                            alt10=1;
                        }
                        break;
                        case HYPHEN:
                        {
                            alt10=3;
                        }
                        break;
                        default:
                        // Same mark, consume and rewind as in monthExpression, so the error names
                        // the token after the number while the stream stays on the number.
                        int nvaeMark = input.mark();
                        try
                        {
                            input.consume();
                            NoViableAltException nvae =
                                new NoViableAltException("", 10, 1, input);

                            throw nvae;
                        }
                        finally
                        {
                            input.rewind(nvaeMark);
                        }
                    }
                }
                break;
                case WORD:
                {
                    switch ( input.LA(2) )
                    {
                        case EOF:
                        case COMMA:
                        {
                            alt10=2;
                        }
                        break;
                        case HYPHEN:
                        {
                            alt10=3;
                        }
                        break;
                        default:
                        int nvaeMark = input.mark();
                        try
                        {
                            input.consume();
                            NoViableAltException nvae =
                                new NoViableAltException("", 10, 2, input);

                            throw nvae;
                        }
                        finally
                        {
                            input.rewind(nvaeMark);
                        }
                    }
                }
                break;
                default:
                NoViableAltException nvae =
                    new NoViableAltException("", 10, 0, input);

                throw nvae;
            }

            switch (alt10)
            {
                case 1 :
                {
                    
                    {
                        pushFollow(FOLLOW_number_in_weekDayExpression453);
                        n=number();

                        state._fsp--;



                        expressions.addExpression(n);
                    }


                }
                break;
                case 2 :
                {
                    
                    {
                        pushFollow(FOLLOW_weekDay_in_weekDayExpression467);
                        w=weekDay();

                        state._fsp--;



                        expressions.addExpression(w);
                    }


                }
                break;
                case 3 :
                {
                    
                    {
                        pushFollow(FOLLOW_weekDaysRangeExpression_in_weekDayExpression481);
                        wdre=weekDaysRangeExpression();

                        state._fsp--;



                        expressions.addExpression(wdre);
                    }


                }
                break;

            }

        }
        catch (RecognitionException re)
        {
            reportError(re);
            recover(input,re);
        }
        finally
        {
            // do for sure before leaving
        }
        return ;
    }
    /**
     * Week-day field: STAR for the wildcard, or a comma list of numbers, names and ranges of
     * either kind.
     */
    public final RawCronExpression weekDayValue()
    throws RecognitionException
    {
        RawCronExpression expr = null;

        RawCronExpression w = null;


        RawCronExpression.ListBuilder expressions = RawCronExpression.listBuilder();

        try
        {
            
            int alt6=2;
            int LA6_0 = input.LA(1);

            // As in monthValue, STAR only counts as the whole field; INTEGER and WORD both start
            // the list form.
            if ( (LA6_0==STAR) )
            {
                alt6=1;
            }
            else if ( (LA6_0==INTEGER||LA6_0==WORD) )
            {
                alt6=2;
            }
            else
            {
                NoViableAltException nvae =
                    new NoViableAltException("", 6, 0, input);

                throw nvae;
            }

            switch (alt6)
            {
                case 1 :
                {
                    
                    {
                        pushFollow(FOLLOW_wildcard_in_weekDayValue247);
                        w=wildcard();

                        state._fsp--;



                        expr = w;
                    }


                }
                break;
                case 2 :
                {
                    
                    {
                        pushFollow(FOLLOW_weekDayExpression_in_weekDayValue259);
                        weekDayExpression(expressions);

                        state._fsp--;


                        // further comma-separated week day expressions
                        loop5:
                        while (true)
                        {
                            // Same COMMA loop as the other value rules; because weekDayExpression
                            // requires EOF or COMMA after single values, the loop normally ends at
                            // EOF, which cronTab then matches.
                            int alt5=2;
                            int LA5_0 = input.LA(1);

                            if ( (LA5_0==COMMA) )
                            {
                                alt5=1;
                            }


                            switch (alt5)
                            {
                                case 1 :
                                {
                                    {
                                        match(input,COMMA,FOLLOW_COMMA_in_weekDayValue264);

                                        pushFollow(FOLLOW_weekDayExpression_in_weekDayValue266);
                                        weekDayExpression(expressions);

                                        state._fsp--;




                                    }


                                }
                                break;

                                default :
                                break loop5;
                            }
                        }


                        expr = expressions.build();
                    }


                }
                break;

            }

        }
        catch (RecognitionException re)
        {
            reportError(re);
            recover(input,re);
        }
        finally
        {
            // do for sure before leaving
        }
        return expr;
    }
    /**
     * Week-day range: an INTEGER start passes to rangeExpression for two numbers, and a WORD start
     * reads name HYPHEN name. MON-FRI gives a range of the two parsed day values, while mixed
     * forms such as MON-5 fail in the second weekDay call.
     */
    public final RawCronExpression weekDaysRangeExpression()
    throws RecognitionException
    {
        RawCronExpression expression = null;

        RawCronExpression rexp = null;

        RawCronExpression.Literal lb = null;

        RawCronExpression.Literal ub = null;

        try
        {
            
            int alt11=2;
            int LA11_0 = input.LA(1);

            if ( (LA11_0==INTEGER) )
            {
                alt11=1;
            }
            else if ( (LA11_0==WORD) )
            {
                alt11=2;
            }
            else
            {
                NoViableAltException nvae =
                    new NoViableAltException("", 11, 0, input);

                throw nvae;
            }

            switch (alt11)
            {
                case 1 :
                {
                    
                    {
                        pushFollow(FOLLOW_rangeExpression_in_weekDaysRangeExpression506);
                        rexp=rangeExpression();

                        state._fsp--;



                        expression = rexp;
                    }


                }
                break;
                case 2 :
                {
                    
                    {
                        pushFollow(FOLLOW_weekDay_in_weekDaysRangeExpression520);
                        lb=weekDay();

                        state._fsp--;



                        // The HYPHEN must come right after the first name; the second bound must
                        // also be a WORD, because weekDay() matches only WORD tokens.
                        match(input,HYPHEN,FOLLOW_HYPHEN_in_weekDaysRangeExpression522);

                        pushFollow(FOLLOW_weekDay_in_weekDaysRangeExpression526);
                        ub=weekDay();

                        state._fsp--;



                        expression = RawCronExpression.range(lb, ub);
                    }


                }
                break;

            }

        }
        catch (RecognitionException re)
        {
            reportError(re);
            recover(input,re);
        }
        finally
        {
            // do for sure before leaving
        }
        return expression;
    }
    /**
     * Matches a single STAR and returns RawCronExpression.wildcard(); all three value rules use it
     * as their non-list branch.
     */
    public final RawCronExpression wildcard()
    throws RecognitionException
    {
        RawCronExpression expression = null;

        try
        {
            
            {
                match(input,STAR,FOLLOW_STAR_in_wildcard548);

                expression = RawCronExpression.wildcard();
            }

        }
        catch (RecognitionException re)
        {
            reportError(re);
            recover(input,re);
        }
        finally
        {
            // do for sure before leaving
        }
        return expression;
    }
}
