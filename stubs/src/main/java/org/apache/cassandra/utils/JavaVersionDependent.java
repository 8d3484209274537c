/*
 * Stand-in for the engine's Java version specific setup; nothing is opened reflectively here, so
 * there are no illegal-access warnings to prevent.
 */
package org.apache.cassandra.utils;

public class JavaVersionDependent
{
    public static void preventIllegalAccessWarnings()
    {
    }
}
