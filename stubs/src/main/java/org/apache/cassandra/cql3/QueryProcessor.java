/*
 * Stand-in for the node's query processor: parses a CQL statement, prepares, checks, validates and
 * executes it.
 */
package org.apache.cassandra.cql3;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.apache.cassandra.exceptions.InvalidRequestException;
import org.apache.cassandra.exceptions.SyntaxException;
import org.apache.cassandra.service.QueryState;
import org.apache.cassandra.transport.messages.ResultMessage;

public class QueryProcessor
{
    public static CQLStatement.Raw parseStatement(String query)
    {
        ErrorCollector errorCollector = new ErrorCollector(query);
        CqlLexer lexer = new CqlLexer(new ANTLRStringStream(query));
        lexer.addErrorListener(errorCollector);
        CqlParser parser = new CqlParser(new CommonTokenStream(lexer));
        parser.addErrorListener(errorCollector);
        // Runtime errors from the lexer or parser pass through unwrapped here, while Cassandra's
        // parseStatement wraps them in a SyntaxException.
        try
        {
            CQLStatement.Raw statement = parser.query();
            errorCollector.throwFirstSyntaxError();
            return statement;
        }
        catch (RecognitionException e)
        {
            throw new SyntaxException("Invalid or malformed statement: " + e.getMessage());
        }
    }

    public static ResultMessage process(String query, QueryState state, QueryOptions options)
    {
        CQLStatement.Raw raw = parseStatement(query);
        CQLStatement statement = raw.prepare(state.getClientState());
        if (raw.bindVariables.size() != options.getValues().size())
            throw new InvalidRequestException(String.format("There were %d markers(?) in CQL but %d bound variables", raw.bindVariables.size(), options.getValues().size()));
        statement.authorize(state);
        statement.validate(state);
        return statement.execute(state, options, System.nanoTime()).blockingGet();
    }
}
