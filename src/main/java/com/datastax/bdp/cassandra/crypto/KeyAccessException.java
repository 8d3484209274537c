package com.datastax.bdp.cassandra.crypto;

/**
 * A key provider could not read a key it holds.
 */
public class KeyAccessException extends Exception
{
    public KeyAccessException(String message)
    {
        super(message);
    }
}
