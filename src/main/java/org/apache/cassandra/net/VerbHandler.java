package org.apache.cassandra.net;

import java.util.concurrent.CompletableFuture;

/**
 * {@code VerbHandler} manages the actual logic of a particular verb.
 * <p>
 * It is responsible for crafting the appropriate {@link Response} for the {@link Request}s of the {@link Verb}
 * this is responsible for, or for throwing the appropriate exception if it cannot.
 *
 * @param <P> the type of the request payload this handler expects/accepts.
 * @param <Q> the type of the response payload for this handler.
 */
public interface VerbHandler<P, Q>
{
    /**
     * Processes a given request, returning the created response, or throwing an exception on errors.
     *
     * @param request the request to process.
     * @return the created response.
     */
    CompletableFuture<Response<Q>> handle(Request<P, Q> request);
}
