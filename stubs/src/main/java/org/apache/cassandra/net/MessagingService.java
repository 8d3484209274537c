/*
 * Stand-in for the engine's messaging service. This node is the only one it reaches: a request
 * to this node's address is written with its verb's serializer, read back as the receiving side
 * would, handed to the handler of the verb group registered under the verb's group id, and the
 * response goes the same way back. Requests to any other address fail.
 */
package org.apache.cassandra.net;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.io.util.DataInputBuffer;
import org.apache.cassandra.io.util.DataOutputBuffer;
import org.apache.cassandra.utils.Serializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessagingService
{
    private static final Logger logger = LoggerFactory.getLogger(MessagingService.class);

    private static final MessagingService instance = new MessagingService();

    private final Map<Verbs.Group, VerbGroup<?>> groups = new ConcurrentHashMap<>();

    private final ExecutorService ioExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "messaging-io");
        thread.setDaemon(true);
        return thread;
    });

    public static MessagingService instance()
    {
        return instance;
    }

    /** Makes this node handle the verbs of {@code group}. */
    public void register(VerbGroup<?> group)
    {
        groups.put(group.id(), group);
    }

    /** Sends a request and returns its response payload, failed on error or timeout. */
    public <P, Q> CompletableFuture<Q> sendSingleTarget(Request<P, Q> request)
    {
        CompletableFuture<Q> response = deliver(request);
        long timeout = request.verb().timeoutMillis();
        return timeout < 0 ? response : response.orTimeout(timeout, TimeUnit.MILLISECONDS);
    }

    /** Sends a request that gets no response; a failure is only logged. */
    public <P> void send(Request<P, NoResponse> request)
    {
        deliver(request).whenComplete((response, error) -> {
            if (error != null)
                logger.warn("{} request to {} failed: {}", request.verb(), request.to(), error.getMessage());
        });
    }

    /** Sends the dispatcher's payload to each of its targets. */
    public <P> void send(Verb.Dispatcher<P> dispatcher)
    {
        for (InetAddress target : dispatcher.targets)
            send(dispatcher.verb.newRequest(target, dispatcher.payload));
    }

    @SuppressWarnings("unchecked")
    private <P, Q> CompletableFuture<Q> deliver(Request<P, Q> request)
    {
        Verb<P, Q> verb = request.verb();
        try
        {
            if (!request.to().equals(DatabaseDescriptor.getListenAddress()))
                throw new IllegalStateException("Cannot reach " + request.to().getHostAddress() + ": only this node (" + DatabaseDescriptor.getListenAddress().getHostAddress() + ") is reachable");
            VerbGroup<?> group = groups.get(verb.group().id());
            Verb<P, Q> local = group == null ? null : (Verb<P, Q>) group.verb(verb.name());
            if (local == null)
                throw new IllegalStateException("No handler registered for " + verb);

            Request<P, Q> received = new Request<>(request.from(), request.to(), local, copy(request.payload(), verb.requestSerializer, local.requestSerializer));
            Executor executor = local.requestExecutor(received.payload());
            if (executor == null)
                executor = local.executeOnIOScheduler() ? ioExecutor : Runnable::run;
            return CompletableFuture.supplyAsync(() -> local.handler().handle(received), executor)
                                    .thenCompose(future -> future)
                                    .thenApply(response -> response == null ? null : copy(response.payload(), local.responseSerializer, verb.responseSerializer));
        }
        catch (RuntimeException e)
        {
            return CompletableFuture.failedFuture(e);
        }
    }

    /** The value as the other side reads it: written by one serializer, read by the other. */
    private static <T> T copy(T value, Serializer<T> writer, Serializer<T> reader)
    {
        if (writer == null)
            return null;
        try (DataOutputBuffer out = new DataOutputBuffer())
        {
            writer.serialize(value, out);
            byte[] bytes = out.toByteArray();
            if (bytes.length != writer.serializedSize(value))
                throw new IllegalStateException("Serialized " + bytes.length + " bytes, but the serializer's size is " + writer.serializedSize(value));
            return reader.deserialize(new DataInputBuffer(bytes));
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}
