package org.apache.cassandra.cql3;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.RecognitionException;

/**
 * Splits a crontab into the tokens CronParser reads: numbers, names, '*', ',', '-', and each run of
 * blanks as one WHITESPACE token (the parser needs it between fields). Any other character is a
 * CHAR token, which the parser refuses.
 */
public class CronLexer extends Lexer
{
    private final List<ErrorListener> listeners = new ArrayList<>();

    public CronLexer(CharStream input)
    {
        super(input);
    }

    public void addErrorListener(ErrorListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void displayRecognitionError(String[] tokenNames, RecognitionException e)
    {
        for (ErrorListener listener : listeners)
            listener.syntaxError(this, tokenNames, e);
    }

    @Override
    public String getGrammarFileName()
    {
        return "Cron";
    }

    @Override
    public void mTokens() throws RecognitionException
    {
        int c = input.LA(1);
        if (Character.isDigit(c))
            consumeWhile(Character::isDigit, CronParser.INTEGER);
        else if (Character.isLetter(c))
            consumeWhile(Character::isLetter, CronParser.WORD);
        else if (c == ' ' || c == '\t')
            consumeWhile(ch -> ch == ' ' || ch == '\t', CronParser.WHITESPACE);
        else
        {
            input.consume();
            state.type = c == '*' ? CronParser.STAR : c == ',' ? CronParser.COMMA : c == '-' ? CronParser.HYPHEN : CronParser.CHAR;
        }
    }

    private void consumeWhile(IntPredicate accepted, int type)
    {
        while (input.LA(1) != CharStream.EOF && accepted.test(input.LA(1)))
            input.consume();
        state.type = type;
    }
}
