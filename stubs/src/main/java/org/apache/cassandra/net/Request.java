/*
 * Stand-in for the engine's request message: a payload sent from one node to another for a verb.
 */
package org.apache.cassandra.net;

import java.net.InetAddress;

public class Request<P, Q>
{
    private final InetAddress from;
    private final InetAddress to;
    private final Verb<P, Q> verb;
    private final P payload;

    Request(InetAddress from, InetAddress to, Verb<P, Q> verb, P payload)
    {
        this.from = from;
        this.to = to;
        this.verb = verb;
        this.payload = payload;
    }

    public InetAddress from()
    {
        return from;
    }

    public InetAddress to()
    {
        return to;
    }

    public Verb<P, Q> verb()
    {
        return verb;
    }

    public P payload()
    {
        return payload;
    }
}
