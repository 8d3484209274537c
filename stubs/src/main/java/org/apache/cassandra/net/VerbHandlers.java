/*
 * Stand-in for the engine's verb handler kinds: each turns the (sender, payload) form its verb
 * group writes into the request/response form of VerbHandler.
 */
package org.apache.cassandra.net;

import java.net.InetAddress;
import java.util.concurrent.CompletableFuture;

public abstract class VerbHandlers
{
    private VerbHandlers()
    {
    }

    /** Handles a request that gets no response. */
    public interface OneWay<P> extends VerbHandler<P, NoResponse>
    {
        void handle(InetAddress from, P message);

        default CompletableFuture<Response<NoResponse>> handle(Request<P, NoResponse> request)
        {
            handle(request.from(), request.payload());
            return CompletableFuture.completedFuture(null);
        }
    }

    /** Handles a request answered by an empty acknowledgement once the returned future completes. */
    public interface AckedRequest<P> extends VerbHandler<P, Void>
    {
        CompletableFuture<?> handle(InetAddress from, P message);

        default CompletableFuture<Response<Void>> handle(Request<P, Void> request)
        {
            return handle(request.from(), request.payload()).thenApply(done -> new Response<>(null));
        }
    }

    /** Handles a request answered by the payload of the returned future. */
    public interface RequestResponse<P, Q> extends VerbHandler<P, Q>
    {
        CompletableFuture<Q> handle(InetAddress from, P message);

        default CompletableFuture<Response<Q>> handle(Request<P, Q> request)
        {
            return handle(request.from(), request.payload()).thenApply(Response::new);
        }
    }
}
