package com.datastax.bdp.cassandra.crypto;

/**
 * A key provider could not make a new key.
 */
public class KeyGenerationException extends Exception
{
    public KeyGenerationException(String message)
    {
        super(message);
    }
}
