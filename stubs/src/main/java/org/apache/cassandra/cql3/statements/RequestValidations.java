/*
 * Stand-in for the node's request checks: each failed check is an InvalidRequestException with the
 * formatted message.
 */
package org.apache.cassandra.cql3.statements;

import java.util.HashSet;
import java.util.List;

import org.apache.cassandra.exceptions.InvalidRequestException;

public final class RequestValidations
{
    private RequestValidations()
    {
    }

    public static void checkTrue(boolean expression, String messageTemplate, Object... messageArgs)
    {
        if (!expression)
            throw invalidRequest(messageTemplate, messageArgs);
    }

    public static void checkFalse(boolean expression, String messageTemplate, Object... messageArgs)
    {
        checkTrue(!expression, messageTemplate, messageArgs);
    }

    public static <T> T checkNotNull(T object, String messageTemplate, Object... messageArgs)
    {
        checkTrue(object != null, messageTemplate, messageArgs);
        return object;
    }

    public static void checkContainsNoDuplicates(List<?> list, String message)
    {
        checkTrue(new HashSet<>(list).size() == list.size(), message);
    }

    public static InvalidRequestException invalidRequest(String messageTemplate, Object... messageArgs)
    {
        // With no arguments the template is kept as it is, so a doubled percent sign stays
        // doubled, while Cassandra's version always formats the template.
        return new InvalidRequestException(messageArgs.length == 0 ? messageTemplate : String.format(messageTemplate, messageArgs));
    }
}
