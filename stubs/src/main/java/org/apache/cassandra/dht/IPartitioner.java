/*
 * Stand-in for the engine's partitioner: keys to tokens.
 */
package org.apache.cassandra.dht;

import java.nio.ByteBuffer;

import org.apache.cassandra.db.DecoratedKey;

public interface IPartitioner
{
    Token getToken(ByteBuffer key);

    Token.TokenFactory getTokenFactory();

    default DecoratedKey decorateKey(ByteBuffer key)
    {
        return new DecoratedKey(getToken(key), key);
    }
}
