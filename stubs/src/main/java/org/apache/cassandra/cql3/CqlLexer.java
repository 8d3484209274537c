/*
 * Stand-in for the node's CQL lexer, written by hand: it emits the token types that the backups
 * parser declares (keywords are case-insensitive, names and string literals lose their quotes).
 */
package org.apache.cassandra.cql3;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;

public class CqlLexer extends Lexer
{
    /** The single-character literal tokens and their token types. */
    static final String LITERALS = "(),-.:;={}[]";
    static final int[] LITERAL_TYPES = { 221, 222, 225, 226, 228, 230, 231, 234, 240, 241, 237, 239 };

    static final Map<String, Integer> KEYWORDS = new HashMap<>();

    static
    {
        for (Field field : Cql_BackupsParser.class.getFields())
        {
            if (Modifier.isStatic(field.getModifiers()) && field.getName().startsWith("K_"))
            {
                try
                {
                    KEYWORDS.put(field.getName().substring(2), field.getInt(null));
                }
                catch (IllegalAccessException e)
                {
                    throw new AssertionError(e);
                }
            }
        }
    }

    private static final Pattern UUID = Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");
    private static final Pattern BACKUP_ID = Pattern.compile("[A-Za-z0-9_]+-\\d{14}\\.\\d{3}(-[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12})?");
    private static final Pattern FLOAT = Pattern.compile("-?\\d+\\.\\d+([eE][-+]?\\d+)?");
    private static final Pattern INTEGER = Pattern.compile("-?\\d+");
    private static final Pattern IDENT = Pattern.compile("[A-Za-z][A-Za-z0-9_]*");
    private static final Pattern DURATION = Pattern.compile("(\\d+(y|mo|w|d|h|s|ms|us|µs|ns|m))+", Pattern.CASE_INSENSITIVE);

    /**
     * Only the last listener added is kept. The node's lexer keeps a list and reports each error
     * to all of its listeners.
     */
    private ErrorListener errorListener;

    public CqlLexer(CharStream input)
    {
        super(input);
    }

    public void addErrorListener(ErrorListener listener)
    {
        this.errorListener = listener;
    }

    @Override
    public void displayRecognitionError(String[] tokenNames, RecognitionException e)
    {
        if (errorListener != null)
            errorListener.syntaxError(this, tokenNames, e);
    }

    @Override
    public String getGrammarFileName()
    {
        return "Cql";
    }

    @Override
    public void mTokens() throws RecognitionException
    {
        int c = input.LA(1);
        if (Character.isWhitespace(c))
        {
            while (Character.isWhitespace(input.LA(1)))
                input.consume();
            state.type = Cql_BackupsParser.WS;
            state.channel = HIDDEN;
        }
        else if (c == '\'' || c == '"')
        {
            quoted((char) c, c == '\'' ? Cql_BackupsParser.STRING_LITERAL : Cql_BackupsParser.QUOTED_NAME);
        }
        else if (c == '?')
        {
            input.consume();
            state.type = Cql_BackupsParser.QMARK;
        }
        else if (Character.isLetterOrDigit(c) || c == '_' || (c == '-' && Character.isDigit(input.LA(2))))
        {
            word();
        }
        else if (LITERALS.indexOf(c) >= 0)
        {
            input.consume();
            state.type = LITERAL_TYPES[LITERALS.indexOf(c)];
        }
        else
        {
            throw new NoViableAltException("", 0, 0, input);
        }
    }

    /** A quoted string or name; a doubled quote stands for one, the outer quotes are dropped. */
    private void quoted(char quote, int type) throws RecognitionException
    {
        StringBuilder text = new StringBuilder();
        input.consume();
        while (true)
        {
            int c = input.LA(1);
            if (c == CharStream.EOF)
                throw new NoViableAltException("unterminated " + quote, 0, 0, input);
            input.consume();
            if (c == quote)
            {
                if (input.LA(1) != quote)
                    break;
                input.consume();
            }
            text.append((char) c);
        }
        state.type = type;
        state.text = text.toString();
    }

    /** A run of letters, digits, '_', '-' and '.', split back to the longest token it starts with. */
    private void word() throws RecognitionException
    {
        int start = input.index();
        StringBuilder run = new StringBuilder();
        run.append((char) input.LA(1));
        for (int i = 2; Character.isLetterOrDigit(input.LA(i)) || "_-.+".indexOf(input.LA(i)) >= 0; i++)
            run.append((char) input.LA(i));
        String text = run.toString();

        String token;
        int type;
        if ((token = prefix(UUID, text)) != null && token.length() == 36)
            type = Cql_BackupsParser.UUID;
        else if ((token = prefix(BACKUP_ID, text)) != null)
            type = Cql_BackupsParser.BACKUP_ID;
        else if ((token = prefix(FLOAT, text)) != null)
            type = Cql_BackupsParser.FLOAT;
        else if ((token = prefix(DURATION, text)) != null)
            type = Cql_BackupsParser.DURATION;
        else if ((token = prefix(INTEGER, text)) != null)
            type = Cql_BackupsParser.INTEGER;
        else if ((token = prefix(IDENT, text)) == null)
        {
            throw new NoViableAltException("", 0, 0, input);
        }
        else
        {
            String upper = token.toUpperCase(Locale.US);
            type = upper.equals("TRUE") || upper.equals("FALSE")
                   ? Cql_BackupsParser.BOOLEAN
                   : KEYWORDS.getOrDefault(upper, Cql_BackupsParser.IDENT);
        }
        input.seek(start + token.length());
        state.type = type;
    }

    private static String prefix(Pattern pattern, String text)
    {
        Matcher m = pattern.matcher(text);
        return m.lookingAt() ? m.group() : null;
    }
}
