/*
 * Stand-in for the engine's default partitioner; holds its token type, a signed long.
 */
package org.apache.cassandra.dht;

import java.nio.ByteBuffer;

import com.google.common.hash.Hashing;

public class Murmur3Partitioner implements IPartitioner
{
    public static final Murmur3Partitioner instance = new Murmur3Partitioner();

    /** The key's token: the first 64 bits of its 128-bit murmur3 hash. */
    public Token getToken(ByteBuffer key)
    {
        return new LongToken(Hashing.murmur3_128().hashBytes(key.duplicate()).asLong());
    }

    /** A token as its decimal number. */
    public Token.TokenFactory getTokenFactory()
    {
        return new Token.TokenFactory()
        {
            public String toString(Token token)
            {
                return Long.toString(((LongToken) token).token);
            }

            public Token fromString(String string)
            {
                return new LongToken(Long.parseLong(string));
            }
        };
    }

    public static class LongToken extends Token
    {
        public final long token;

        public LongToken(long token)
        {
            this.token = token;
        }

        public int compareTo(Token other)
        {
            return Long.compare(token, ((LongToken) other).token);
        }

        public boolean equals(Object o)
        {
            return o instanceof LongToken && ((LongToken) o).token == token;
        }

        public int hashCode()
        {
            return Long.hashCode(token);
        }
    }
}
