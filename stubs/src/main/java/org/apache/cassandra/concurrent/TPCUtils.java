/*
 * Stand-in for the node's thread-per-core helpers.
 */
package org.apache.cassandra.concurrent;

public class TPCUtils
{
    public static int getNumCores()
    {
        return Runtime.getRuntime().availableProcessors();
    }
}
