/*
 * Stand-in for the engine's response message: the answer of a verb handler to a request.
 */
package org.apache.cassandra.net;

public class Response<Q>
{
    private final Q payload;

    Response(Q payload)
    {
        this.payload = payload;
    }

    public Q payload()
    {
        return payload;
    }
}
