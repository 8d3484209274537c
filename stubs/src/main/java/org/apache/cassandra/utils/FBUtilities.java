/*
 * Stand-in for the node's utilities: loading a class named in a setting.
 */
package org.apache.cassandra.utils;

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
}
