/*
 * Declares the entry points a CQL request handler offers: running a query string, preparing a
 * query and looking up a prepared one by its MD5 digest id, running an already built statement,
 * and running a batch with its own options. Each of these runs asynchronously, returning an RxJava
 * Single, and receives the client's custom payload map; the executing ones also receive the query
 * start time in nanoseconds. Prepared pairs a statement with the id of its result metadata.
 */
package org.apache.cassandra.cql3;

import io.reactivex.Single;

import java.nio.ByteBuffer;
import java.util.Map;

import org.apache.cassandra.cql3.statements.BatchStatement;
import org.apache.cassandra.service.QueryState;
import org.apache.cassandra.transport.messages.ResultMessage;
import org.apache.cassandra.utils.MD5Digest;

public interface QueryHandler
{
    public static final String PROXY_EXECUTE = "ProxyExecute";

    public Single<ResultMessage> process(String query,
                                         QueryState state,
                                         QueryOptions options,
                                         Map<String, ByteBuffer> customPayload,
                                         long queryStartNanoTime);
    public Single<ResultMessage.Prepared> prepare(String query,
                                                  QueryState state,
                                                  Map<String, ByteBuffer> customPayload);
    public Prepared getPrepared(MD5Digest id);
    public Single<ResultMessage> processStatement(CQLStatement statement,
                                                  QueryState state,
                                                  QueryOptions options,
                                                  Map<String, ByteBuffer> customPayload,
                                                  long queryStartNanoTime);
    public Single<ResultMessage> processBatch(BatchStatement statement,
                                              QueryState state,
                                              BatchQueryOptions options,
                                              Map<String, ByteBuffer> customPayload,
                                              long queryStartNanoTime);

    static class Prepared
    {
        public final CQLStatement statement;
        public final MD5Digest resultMetadataId;

        public Prepared(CQLStatement statement)
        {
            this.statement = statement;
            // The metadata id is computed once, here, from the statement's result metadata, so it
            // reflects the statement as it stood when Prepared was built.
            this.resultMetadataId = ResultSet.ResultMetadata.fromStatement(statement).getResultMetadataId();
        }
    }
}
