/*
 * Stand-in for the engine's check of caught throwables: an error of the virtual machine itself
 * is not swallowed.
 */
package org.apache.cassandra.utils;

public class JVMStabilityInspector
{
    public static void inspectThrowable(Throwable t)
    {
        if (t instanceof VirtualMachineError)
            throw (VirtualMachineError) t;
    }
}
