/*
 * Stand-in for the node's messaging verbs: a named request type of a verb group, with the handler
 * and the executor that serve it.
 */
package org.apache.cassandra.net;

import java.net.InetAddress;
import java.util.Collection;

import org.apache.cassandra.concurrent.ExecutorSupplier;

public abstract class Verb<P>
{
    final String name;
    final ExecutorSupplier<P> requestExecutor;

    Verb(String name, ExecutorSupplier<P> requestExecutor)
    {
        this.name = name;
        this.requestExecutor = requestExecutor;
    }

    /** A request that expects no answer. */
    public static class OneWay<P> extends Verb<P>
    {
        final VerbHandlers.OneWay<P> handler;

        OneWay(String name, ExecutorSupplier<P> requestExecutor, VerbHandlers.OneWay<P> handler)
        {
            super(name, requestExecutor);
            this.handler = handler;
        }

        public Dispatcher<P> newDispatcher(Collection<InetAddress> targets, P payload)
        {
            return new Dispatcher<>(this, targets, payload);
        }
    }

    /** A payload to send with a verb to some nodes. */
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

    @Override
    public String toString()
    {
        return name;
    }
}
