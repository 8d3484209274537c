/*
 * Stand-in for the node's messaging service: this node is its only peer, so a request is handed
 * to its verb's handler on the verb's executor, once per target.
 */
package org.apache.cassandra.net;

import java.net.InetAddress;

import org.apache.cassandra.config.DatabaseDescriptor;

public class MessagingService
{
    private static final MessagingService instance = new MessagingService();

    public static MessagingService instance()
    {
        return instance;
    }

    public <P> void send(Verb.Dispatcher<P> dispatcher)
    {
        InetAddress from = DatabaseDescriptor.getListenAddress();
        for (InetAddress target : dispatcher.targets)
        {
            Verb.OneWay<P> verb = dispatcher.verb;
            verb.requestExecutor.get(dispatcher.payload).execute(() -> verb.handler.handle(from, dispatcher.payload));
        }
    }
}
