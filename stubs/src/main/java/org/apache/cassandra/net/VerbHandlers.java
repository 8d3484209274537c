/*
 * Stand-in for the node's verb handler kinds.
 */
package org.apache.cassandra.net;

import java.net.InetAddress;

public class VerbHandlers
{
    public interface OneWay<P>
    {
        void handle(InetAddress from, P message);
    }
}
