/*
 * Stand-in for the engine's default partitioner; holds its token type, a signed long.
 */
package org.apache.cassandra.dht;

public class Murmur3Partitioner
{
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
