/*
 * Stand-in for the node's utilities: loading a class named in a setting, the partitioner of a name.
 */
package org.apache.cassandra.utils;

import org.apache.cassandra.dht.IPartitioner;
import org.apache.cassandra.dht.Murmur3Partitioner;
import org.apache.cassandra.exceptions.ConfigurationException;

public class FBUtilities
{
    @SuppressWarnings("unchecked")
    public static <T> Class<T> classForName(String classname, String readable)
    {
        try
        {
            return (Class<T>) Class.forName(classname);
        }
        catch (ClassNotFoundException | NoClassDefFoundError e)
        {
            throw new ConfigurationException(String.format("Unable to find %s class '%s'", readable, classname), e);
        }
    }

    /** The partitioner of this class name. */
    public static IPartitioner newPartitioner(String partitionerClassName)
    {
        if (!Murmur3Partitioner.class.getName().equals(partitionerClassName))
            throw new ConfigurationException("Unknown partitioner " + partitionerClassName);
        return Murmur3Partitioner.instance;
    }
}
