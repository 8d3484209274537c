package org.apache.cassandra.net;

/**
 * A dummy class to indicate when a {@link Request} should not send any response (we exclude it from the {@link Verb}
 * enum).
 */
abstract class NoResponse
{
    /**
     * The private constructor means no instance can exist; the type is only a marker.
     */
    private NoResponse() {}
}
