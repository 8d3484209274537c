/*
 * Stand-in for the engine's token: a position on the node ring.
 */
package org.apache.cassandra.dht;

public abstract class Token implements Comparable<Token>
{
    /** Tokens to and from their text form. */
    public abstract static class TokenFactory
    {
        public abstract Token fromString(String string);

        public abstract String toString(Token token);
    }
}
