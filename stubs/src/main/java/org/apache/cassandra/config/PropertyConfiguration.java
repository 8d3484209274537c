/*
 * Stand-in for the engine's reader of JVM system properties.
 */
package org.apache.cassandra.config;

public class PropertyConfiguration
{
    /** The same reader, for the properties that are not documented to users. */
    public static final Properties PRIVATE = new Properties();

    public static boolean getBoolean(String name, boolean defaultValue)
    {
        return PRIVATE.getBoolean(name, defaultValue);
    }

    public static class Properties
    {
        public boolean getBoolean(String name, boolean defaultValue)
        {
            String value = System.getProperty(name);
            return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
        }

        public int getInteger(String name, int defaultValue)
        {
            return Integer.getInteger(name, defaultValue);
        }
    }
}
