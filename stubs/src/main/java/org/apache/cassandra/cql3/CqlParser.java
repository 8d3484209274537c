/*
 * Stand-in for the node's CQL parser, written by hand: a statement is either NODE <operation>(...)
 * or one of the backup statements, which it hands to Cql_BackupsParser; it also holds the rules
 * that parser calls (properties, keyspace names, unreserved keywords).
 */
package org.apache.cassandra.cql3;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;
import org.apache.cassandra.cql3.statements.PropertyDefinitions;

public class CqlParser extends Parser
{
    private static final int LPAREN = 221, RPAREN = 222, COMMA = 225, COLON = 230, SEMICOLON = 231, EQUALS = 234, LBRACE = 240, RBRACE = 241;

    /** Token names by token type, for error messages. */
    public static final String[] tokenNames = new String[243];

    static
    {
        for (Field field : Cql_BackupsParser.class.getFields())
        {
            try
            {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class && field.getInt(null) >= 0)
                    tokenNames[field.getInt(null)] = field.getName();
            }
            catch (IllegalAccessException e)
            {
                throw new AssertionError(e);
            }
        }
        for (int i = 0; i < CqlLexer.LITERALS.length(); i++)
            tokenNames[CqlLexer.LITERAL_TYPES[i]] = "'" + CqlLexer.LITERALS.charAt(i) + "'";
    }

    /** Keywords that cannot name anything. */
    private static final Set<String> RESERVED = Set.of(
        "ADD", "ALLOW", "ALTER", "AND", "APPLY", "ASC", "AUTHORIZE", "BACKUP", "BATCH", "BEGIN", "BY", "CREATE", "DEFAULT",
        "DELETE", "DESC", "DESCRIBE", "DROP", "ENTRIES", "EXECUTE", "FOR", "FROM", "FULL", "GRANT", "IF", "IN", "INDEX", "INSERT",
        "INTO", "IS", "KEYSPACE", "LIMIT", "MATERIALIZED", "MBEAN", "MBEANS", "MODIFY", "NEGATIVE_INFINITY", "NEGATIVE_NAN",
        "NORECURSIVE", "NOT", "NULL", "OF", "ON", "OR", "ORDER", "POSITIVE_INFINITY", "POSITIVE_NAN", "PRIMARY", "RENAME",
        "REPLACE", "RESTRICT", "REVOKE", "SELECT", "SET", "STORES", "TABLE", "TO", "TOKEN", "TRUNCATE", "UNLOGGED", "UNRESTRICT",
        "UNSET", "UPDATE", "USE", "USING", "VIEW", "WHERE", "WITH");

    public final Cql_BackupsParser gBackups;
    private ErrorListener errorListener;

    public CqlParser(TokenStream input)
    {
        super(input, new RecognizerSharedState());
        gBackups = new Cql_BackupsParser(input, state, this);
    }

    public void addErrorListener(ErrorListener listener)
    {
        // Only the last listener added is kept in this stub, unlike Cassandra's parser, which
        // keeps a list of listeners and reports each error to all of them.
        this.errorListener = listener;
        gBackups.addErrorListener(listener);
    }

    @Override
    public void displayRecognitionError(String[] tokenNames, RecognitionException e)
    {
        if (errorListener != null)
            errorListener.syntaxError(this, tokenNames, e);
    }

    @Override
    public String[] getTokenNames()
    {
        return tokenNames;
    }

    @Override
    public String getGrammarFileName()
    {
        return "Cql";
    }

    /** One statement, an optional ';', then the end of the input. */
    public CQLStatement.Raw query() throws RecognitionException
    {
        try
        {
            // Any statement that does not start with NODE goes to the backup statement rules here,
            // while Cassandra's parser accepts the full CQL grammar at this point.
            CQLStatement.Raw statement = input.LA(1) == Cql_BackupsParser.K_NODE ? nodeStatement() : gBackups.backupsStatement();
            if (input.LA(1) == SEMICOLON)
                input.consume();
            match(input, Token.EOF, null);
            return statement;
        }
        catch (RecognitionException e)
        {
            reportError(e);
            return null;
        }
    }

    /** NODE operation ( [term, ...] ) */
    private CQLStatement.Raw nodeStatement() throws RecognitionException
    {
        match(input, Cql_BackupsParser.K_NODE, null);
        String operation = input.LT(1).getText();
        if (input.LA(1) != Cql_BackupsParser.IDENT && !isUnreservedKeyword(input.LA(1)))
            throw new NoViableAltException("", 0, 0, input);
        input.consume();
        match(input, LPAREN, null);
        List<Term.Raw> values = new ArrayList<>();
        if (input.LA(1) != RPAREN)
        {
            values.add(term());
            while (input.LA(1) == COMMA)
            {
                input.consume();
                values.add(term());
            }
        }
        match(input, RPAREN, null);
        return new NodeOperationStatement<>(operation, values);
    }

    private Term.Raw term() throws RecognitionException
    {
        if (input.LA(1) == Cql_BackupsParser.QMARK)
        {
            input.consume();
            return new Term.Raw("?", true);
        }
        return new Term.Raw(constant(), false);
    }

    /**
     * Only plain string, number, boolean, duration and uuid literals count as constants in this
     * stub, unlike Cassandra's constant rule, which also takes hex blobs, NaN and Infinity.
     */
    private String constant() throws RecognitionException
    {
        switch (input.LA(1))
        {
            case Cql_BackupsParser.STRING_LITERAL:
            case Cql_BackupsParser.INTEGER:
            case Cql_BackupsParser.FLOAT:
            case Cql_BackupsParser.BOOLEAN:
            case Cql_BackupsParser.DURATION:
            case Cql_BackupsParser.UUID:
                String text = input.LT(1).getText();
                input.consume();
                return text;
            default:
                throw new NoViableAltException("", 0, 0, input);
        }
    }

    /** name = value [AND name = value ...], a value being a constant or a map literal. */
    public void properties(PropertyDefinitions props) throws RecognitionException
    {
        property(props);
        while (input.LA(1) == Cql_BackupsParser.K_AND)
        {
            input.consume();
            property(props);
        }
    }

    private void property(PropertyDefinitions props) throws RecognitionException
    {
        String name = input.LA(1) == Cql_BackupsParser.IDENT ? input.LT(1).getText() : null;
        if (name == null)
        {
            name = unreserved_keyword();
        }
        else
        {
            input.consume();
        }
        match(input, EQUALS, null);
        if (input.LA(1) != LBRACE)
        {
            props.addProperty(name.toLowerCase(Locale.US), constant());
            return;
        }
        input.consume();
        Map<String, String> map = new LinkedHashMap<>();
        while (input.LA(1) != RBRACE)
        {
            if (!map.isEmpty())
                match(input, COMMA, null);
            String key = constant();
            match(input, COLON, null);
            map.put(key, constant());
        }
        input.consume();
        props.addProperty(name.toLowerCase(Locale.US), map);
    }

    public String keyspaceName() throws RecognitionException
    {
        Token t = input.LT(1);
        switch (t.getType())
        {
            case Cql_BackupsParser.IDENT:
                input.consume();
                return t.getText().toLowerCase(Locale.US);
            case Cql_BackupsParser.QUOTED_NAME:
                input.consume();
                return t.getText();
            case Cql_BackupsParser.QMARK:
                input.consume();
                // The error is thrown at once in this stub, while Cassandra's parser only records
                // it, keeps parsing and leaves the throw to its caller.
                errorListener.syntaxError(this, "Bind variables cannot be used for keyspace names");
                errorListener.throwFirstSyntaxError();
                return null;
            default:
                return unreserved_keyword().toLowerCase(Locale.US);
        }
    }

    public String unreserved_keyword() throws RecognitionException
    {
        if (!isUnreservedKeyword(input.LA(1)))
            throw new NoViableAltException("", 0, 0, input);
        String text = input.LT(1).getText();
        input.consume();
        return text;
    }

    private static boolean isUnreservedKeyword(int type)
    {
        return type >= 0 && type < tokenNames.length && tokenNames[type] != null && tokenNames[type].startsWith("K_")
               && !RESERVED.contains(tokenNames[type].substring(2));
    }
}
