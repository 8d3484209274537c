/*
 * Stand-in for the engine's partition key with its token.
 */
package org.apache.cassandra.db;

import java.nio.ByteBuffer;

import org.apache.cassandra.dht.Token;

/**
 * Equality here is identity, unlike Cassandra's, which compares token and key.
 */
public class DecoratedKey
{
    private final Token token;
    private final ByteBuffer key;

    public DecoratedKey(Token token, ByteBuffer key)
    {
        this.token = token;
        this.key = key;
    }

    public Token getToken()
    {
        return token;
    }

    public ByteBuffer getKey()
    {
        return key;
    }
}
