/*
 * Stand-in for the engine's default partitioner: a key's token is the first half of its 128-bit
 * Murmur3 hash (seed 0), a signed long; the smallest long is kept for the empty key.
 */
package org.apache.cassandra.dht;

import java.nio.ByteBuffer;

import org.apache.cassandra.utils.MurmurHash;

public class Murmur3Partitioner implements IPartitioner
{
    public static final Murmur3Partitioner instance = new Murmur3Partitioner();
    public static final LongToken MINIMUM = new LongToken(Long.MIN_VALUE);

    private static final Token.TokenFactory tokenFactory = new Token.TokenFactory()
    {
        public Token fromString(String string)
        {
            return new LongToken(Long.parseLong(string.trim()));
        }

        public String toString(Token token)
        {
            return token.toString();
        }
    };

    public LongToken getToken(ByteBuffer key)
    {
        if (key.remaining() == 0)
            return MINIMUM;
        long hash = MurmurHash.hash3_x64_128(key, key.position(), key.remaining(), 0)[0];
        return new LongToken(hash == Long.MIN_VALUE ? Long.MAX_VALUE : hash);
    }

    public Token.TokenFactory getTokenFactory()
    {
        return tokenFactory;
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

        public String toString()
        {
            return Long.toString(token);
        }
    }
}
