/*
 * Stand-in for the node's JMX resource (the root of all MBeans).
 */
package org.apache.cassandra.auth;

public class JMXResource
{
    private static final JMXResource ROOT = new JMXResource();

    public static JMXResource root()
    {
        return ROOT;
    }
}
