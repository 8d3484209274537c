/*
 * Stand-in for the engine's partitioner: the token of a partition key.
 */
package org.apache.cassandra.dht;

import java.nio.ByteBuffer;

public interface IPartitioner
{
    Token getToken(ByteBuffer key);

    Token.TokenFactory getTokenFactory();
}
