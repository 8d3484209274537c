/*
 * Runs a management operation named in a CQL statement by reflectively calling a static method of
 * NodeOperations that carries the NodeOperation annotation. A static block indexes those methods
 * by upper-cased name once, at class load, and the constructor upper-cases the requested name, so
 * lookup ignores case. prepare checks the argument count and registers a column specification for
 * each argument given as a bind marker; execute turns each literal or bound value into the
 * parameter's Java type, invokes the method and wraps a non-null return value in a one-row,
 * one-column result. Callers need EXECUTE permission on the JMX root resource.
 */
package org.apache.cassandra.cql3;

import com.datastax.bdp.db.audit.AuditableEventType;
import com.datastax.bdp.db.audit.CoreAuditableEventType;

import io.reactivex.Single;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.annotation.Nullable;

import org.apache.cassandra.auth.JMXResource;
import org.apache.cassandra.auth.permission.CorePermission;
import org.apache.cassandra.concurrent.StagedScheduler;
import org.apache.cassandra.concurrent.TPC;
import org.apache.cassandra.db.marshal.AbstractType;
import org.apache.cassandra.exceptions.InvalidRequestException;
import org.apache.cassandra.exceptions.RequestExecutionException;
import org.apache.cassandra.exceptions.UnauthorizedException;
import org.apache.cassandra.management.NodeOperation;
import org.apache.cassandra.management.NodeOperations;
import org.apache.cassandra.service.ClientState;
import org.apache.cassandra.service.QueryState;
import org.apache.cassandra.transport.messages.ResultMessage;
import org.apache.cassandra.utils.UnmodifiableArrayList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NodeOperationStatement<T> extends CQLStatement.Raw implements CQLStatement
{
    private static final Logger logger = LoggerFactory.getLogger(NodeOperationStatement.class);

    /**
     * Keyed by upper-cased method name, so two annotated methods whose names differ only in case,
     * or overloads, share one key and one replaces the other.
     */
    private static final Map<String, Method> operations = new HashMap<>();

    private final String operation;
    private final List<Term.Raw> values;

    // Names used for the column specifications of arguments and results
    private final String keyspace;
    private final String tableName;

    static
    {
        for (Method method : NodeOperations.class.getMethods())
        {
            if (method.isAnnotationPresent(NodeOperation.class))
            {
                // execute invokes with a null receiver, which only works for static methods; these
                // checks run only when assertions are enabled.
                assert Modifier.isStatic(method.getModifiers()) : "Should be static: " + method.getName();
                assert Modifier.isPublic(method.getModifiers()) : "Should be public: " + method.getName();

                operations.put(method.getName().toUpperCase(), method);
            }
        }
    }

    public NodeOperationStatement(String operation, List<Term.Raw> values)
    {
        this.operation = operation.toUpperCase();
        this.values = values;
        this.keyspace = "system";
        // For example, operation "flush" gives the lookup key FLUSH and the table name "NODE
        // FLUSH" used in argument and result column specifications.
        this.tableName = "NODE " + operation.toUpperCase();
    }

    public AuditableEventType getAuditEventType()
    {
        return CoreAuditableEventType.MANAGEMENT_API_OP;
    }

    public void authorize(QueryState state) throws UnauthorizedException
    {
        state.checkPermission(JMXResource.root(), CorePermission.EXECUTE);
    }

    public void validate(QueryState state) throws InvalidRequestException
    {
        // Only the operation's existence is checked here; argument count is checked in prepare.
        if (!operations.containsKey(operation))
            throw new InvalidRequestException(String.format("The operation %s does not exist.", operation));
    }

    public CQLStatement prepare(ClientState state)
    {
        Method method = operations.get(operation);
        // An unknown operation is returned unchanged, leaving validate and execute to report it.
        if (method == null)
            return this;

        if (method.getParameters().length != values.size())
            throw new InvalidRequestException(String.format("Incorrect number of arguments received for %s", method));

        int argumentIndex = 0;
        int bindIndex = 0;
        // getArgTypes yields one spec per parameter in declaration order, named arg0, arg1 and so
        // on, so values.get(i) pairs with parameter i. Literals register nothing; each bind marker
        // appends its spec, so with values (5, ?, ?) arg1 and arg2 become bind variables 0 and 1.
        for (ColumnSpecification spec : getArgTypes(method))
        {
            Term.Raw value = values.get(argumentIndex++);
            if (value.prepare(spec.ksName, spec).containsBindMarker())
                bindVariables.add(bindIndex++, spec);
        }

        return this;
    }

    public Single<? extends ResultMessage> executeLocally(QueryState state, QueryOptions options) throws RequestExecutionException
    {
        // Uses the current time as the query start.
        return execute(state, options, System.nanoTime());
    }

    public Single<? extends ResultMessage> execute(QueryState state, QueryOptions options, long queryStartNanoTime)
    throws RequestExecutionException
    {
        Method method = operations.get(operation);
        if (method == null)
            throw new InvalidRequestException("Operation does not exist: " + operation);

        try
        {
            Object[] args = new Object[values.size()];

            // Advances in step with i, so it always selects the spec of parameter i.
            int argumentIndex = 0;
            // bound values only cover the arguments given as bind markers
            int bindIndex = 0;

            logger.debug("NODE {} with {} args", method, values.size());

            for (int i = 0; i < args.length; i++)
            {
                String value = values.get(i).toString();
                logger.debug("Arg {} = '{}'", argumentIndex, value);
                List<ColumnSpecification> argTypes = getArgTypes(method);
                ColumnSpecification spec = argTypes.get(argumentIndex++);
                // A value whose text is exactly "?" takes the next bound value, in the same order
                // prepare registered the markers; with ('a', ?, 3) the first bound value goes to
                // arg1. Other values are parsed from their text by the parameter's CQL type and
                // then composed into a Java object.
                if (value.equals("?"))
                    args[i] = spec.type.compose(options.getValues().get(bindIndex++));
                else
                    args[i] = spec.type.compose(spec.type.fromString(value));
            }

            // The null receiver makes this a static call; the returned object is converted by
            // toResult.
            return Single.just(toResult(method, method.invoke(null, args)));
        }
        catch (InvocationTargetException | IllegalAccessException ex)
        {
            logger.error("Failed to invoke operation {}: {}", method.getName(), ex.getMessage(), ex);
            throw new InvalidRequestException(String.format("Failed to invoke operation %s due to exception %s/%s", method.getName(), ex.getClass().getName(), ex.getMessage()));
        }
    }

    /**
     * Each parameter's generic Java type is mapped to a CQL type by GenericSerializer, so the
     * operation's signature alone defines the argument types.
     */
    private List<ColumnSpecification> getArgTypes(Method method)
    {
        Type[] argTypes = method.getGenericParameterTypes();

        return IntStream.range(0, argTypes.length)
                        .mapToObj(i -> new ColumnSpecification(keyspace, tableName,
                                                               new ColumnIdentifier("arg"+i, false),
                                                               GenericSerializer.getTypeOrException(argTypes[i])))
                        .collect(Collectors.toList());
    }

    /**
     * A null return, including from a void method, becomes a Void message. Otherwise the result
     * forms exactly one row with one column named "result", whose CQL type comes from the method's
     * generic return type and whose cell is the value serialized with decompose.
     */
    private ResultMessage toResult(Method method, Object result)
    {
        if (result == null)
            return new ResultMessage.Void();

        Type jtype = method.getGenericReturnType();
        List<Object> results = UnmodifiableArrayList.of(result);

        AbstractType ctype = GenericSerializer.getTypeOrException(jtype);

        ColumnSpecification col = new ColumnSpecification(keyspace, tableName,
                                                          new ColumnIdentifier("result", true),
                                                          ctype);

        ResultSet.ResultMetadata metadata = new ResultSet.ResultMetadata(UnmodifiableArrayList.of(col));

        ResultSet rs = new ResultSet(metadata,
                                     results.stream().map(r -> UnmodifiableArrayList.of(ctype.decompose(r)))
                                            .collect(Collectors.toList()));

        return new ResultMessage.Rows(rs);
    }

    @Nullable
    public StagedScheduler getScheduler(QueryState queryState)
    {
        // Always returns the TPC I/O scheduler, whatever the query state.
        return TPC.ioScheduler();
    }

    public String toString()
    {
        List<String> vals = values.stream().map(Term.Raw::toString).collect(Collectors.toList());
        // For example, operation flush with arguments 'ks' and 'tbl' renders as "Nodetool FLUSH ("
        // followed by each raw term's text joined with commas and ")".
        return String.format("Nodetool %s (%s)", operation, String.join(",", vals));
    }
}
