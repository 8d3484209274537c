/*
 * Stand-in for the node's error for an invalid setting (unchecked).
 */
package org.apache.cassandra.exceptions;

public class ConfigurationException extends RequestValidationException
{
    public ConfigurationException(String message)
    {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
