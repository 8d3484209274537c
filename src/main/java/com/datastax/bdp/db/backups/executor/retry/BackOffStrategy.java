/*
 * Defines a source of successive retry delays; defaults come from private properties, and the
 * factory builds the exponential strategy from them.
 */
package com.datastax.bdp.db.backups.executor.retry;

import java.util.concurrent.TimeUnit;

import org.apache.cassandra.config.PropertyConfiguration;

public interface BackOffStrategy
{
    int INITIAL_BACKOFF = PropertyConfiguration.PRIVATE.getInteger("dse.backups.initial_backoff_in_seconds",
                                                                   30);
    int MAX_BACKOFF_MINUTES = PropertyConfiguration.PRIVATE.getInteger("dse.backups.max_backoff_in_minutes", 20);

    static BackOffStrategy createExponentialBackOffStrategy()
    {
        return new ExponentialBackOffStrategy(INITIAL_BACKOFF, MAX_BACKOFF_MINUTES);
    }

    /**
     * Returns the delay before the next retry, in the given unit, and advances the sequence.
     */
    long nextBackOff(TimeUnit unit);

    BackOffStrategy newInstance();
}
