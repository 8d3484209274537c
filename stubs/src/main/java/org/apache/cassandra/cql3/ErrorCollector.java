/*
 * Stand-in for the node's collector of lexer and parser errors: keeps them and throws the first
 * one as a SyntaxException.
 */
package org.apache.cassandra.cql3;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.BaseRecognizer;
import org.antlr.runtime.RecognitionException;
import org.apache.cassandra.exceptions.SyntaxException;

public class ErrorCollector implements ErrorListener
{
    private final String query;
    private final List<String> errors = new ArrayList<>();

    public ErrorCollector(String query)
    {
        this.query = query;
    }

    public void syntaxError(BaseRecognizer recognizer, String[] tokenNames, RecognitionException e)
    {
        String position = e.token == null ? "" : "line " + e.line + ":" + e.charPositionInLine + " ";
        errors.add(position + recognizer.getErrorMessage(e, tokenNames));
    }

    public void syntaxError(BaseRecognizer recognizer, String errorMsg)
    {
        errors.add(errorMsg);
    }

    public void throwFirstSyntaxError()
    {
        // The node's collector puts a snippet of the query around the error into each message,
        // while this stub appends the whole query.
        if (!errors.isEmpty())
            throw new SyntaxException(errors.get(0) + " (" + query + ")");
    }
}
