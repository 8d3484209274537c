/*
 * Stand-in for the node's CQL statement: checked, validated, then executed.
 */
package org.apache.cassandra.cql3;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import org.apache.cassandra.service.ClientState;
import org.apache.cassandra.service.QueryState;
import org.apache.cassandra.transport.messages.ResultMessage;

public interface CQLStatement
{
    void authorize(QueryState state);

    void validate(QueryState state);

    Single<? extends ResultMessage> execute(QueryState state, QueryOptions options, long queryStartNanoTime);

    /** A parsed statement, prepared into an executable one. */
    abstract class Raw
    {
        /** The specifications of the statement's bind markers, in order. */
        protected final List<ColumnSpecification> bindVariables = new ArrayList<>();

        public abstract CQLStatement prepare(ClientState state);
    }
}
