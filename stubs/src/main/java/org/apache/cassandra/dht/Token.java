/*
 * Stand-in for the engine's token: a position on the node ring.
 */
package org.apache.cassandra.dht;

public abstract class Token implements Comparable<Token>
{
    /** Tokens as text and back. */
    public interface TokenFactory
    {
        String toString(Token token);

        Token fromString(String string);
    }
}
