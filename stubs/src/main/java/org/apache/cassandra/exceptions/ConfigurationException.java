/*
 * Stand-in for the engine's error for invalid configuration or schema options.
 */
package org.apache.cassandra.exceptions;

public class ConfigurationException extends RuntimeException
{
    public ConfigurationException(String message)
    {
        super(message);
    }
}
