/*
 * Stand-in for the engine's verb: one kind of message of a verb group, with its payload
 * serializers, timeout and handler.
 */
package org.apache.cassandra.net;

import java.net.InetAddress;
import java.util.Collection;
import java.util.concurrent.Executor;
import java.util.function.LongSupplier;

import org.apache.cassandra.concurrent.ExecutorSupplier;
import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.utils.Serializer;

public abstract class Verb<P, Q>
{
    private final VerbGroup<?> group;
    private final String name;
    private final LongSupplier timeoutMillis;
    private final boolean executeOnIOScheduler;
    private final ExecutorSupplier<P> requestExecutor;
    private final VerbHandler<P, Q> handler;
    final Serializer<P> requestSerializer;
    final Serializer<Q> responseSerializer;

    Verb(VerbGroup.VerbBuilder<P, Q, ?, ?> builder)
    {
        this.group = builder.group;
        this.name = builder.name;
        this.timeoutMillis = builder.timeoutMillis;
        this.executeOnIOScheduler = builder.executeOnIOScheduler;
        this.requestExecutor = builder.requestExecutor;
        this.handler = builder.handler;
        this.requestSerializer = group.serializerFor(builder.requestClass);
        this.responseSerializer = group.serializerFor(builder.responseClass);
    }

    public VerbGroup<?> group()
    {
        return group;
    }

    public String name()
    {
        return name;
    }

    VerbHandler<P, Q> handler()
    {
        return handler;
    }

    boolean executeOnIOScheduler()
    {
        return executeOnIOScheduler;
    }

    /** The executor this verb names for a request with {@code payload}, or null. */
    Executor requestExecutor(P payload)
    {
        return requestExecutor == null ? null : requestExecutor.get(payload);
    }

    /** The timeout of a request of this verb in milliseconds, or -1 if it has none. */
    long timeoutMillis()
    {
        return timeoutMillis == null ? -1 : timeoutMillis.getAsLong();
    }

    /** A request of this verb from this node to {@code to}. */
    public Request<P, Q> newRequest(InetAddress to, P payload)
    {
        return new Request<>(DatabaseDescriptor.getListenAddress(), to, this, payload);
    }

    public String toString()
    {
        return group.id() + "." + name;
    }

    /** A verb whose requests get no response. */
    public static class OneWay<P> extends Verb<P, NoResponse>
    {
        OneWay(VerbGroup.VerbBuilder<P, NoResponse, ?, ?> builder)
        {
            super(builder);
        }

        public Dispatcher<P> newDispatcher(Collection<InetAddress> targets, P payload)
        {
            return new Dispatcher<>(this, targets, payload);
        }
    }

    /** A payload to send with a one-way verb to some nodes. */
    public static class Dispatcher<P>
    {
        final OneWay<P> verb;
        final Collection<InetAddress> targets;
        final P payload;

        Dispatcher(OneWay<P> verb, Collection<InetAddress> targets, P payload)
        {
            this.verb = verb;
            this.targets = targets;
            this.payload = payload;
        }
    }

    /** A verb whose requests are answered by an empty acknowledgement. */
    public static class AckedRequest<P> extends Verb<P, Void>
    {
        AckedRequest(VerbGroup.VerbBuilder<P, Void, ?, ?> builder)
        {
            super(builder);
        }
    }

    /** A verb whose requests are answered by a response payload. */
    public static class RequestResponse<P, Q> extends Verb<P, Q>
    {
        RequestResponse(VerbGroup.VerbBuilder<P, Q, ?, ?> builder)
        {
            super(builder);
        }
    }
}
