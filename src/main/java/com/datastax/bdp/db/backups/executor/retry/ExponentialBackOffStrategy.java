/*
 * Produces retry delays that grow exponentially with random jitter, keeping the upcoming delay in
 * nanoseconds as state advanced by each call.
 */
package com.datastax.bdp.db.backups.executor.retry;

import java.util.Random;
import java.util.concurrent.TimeUnit;

class ExponentialBackOffStrategy implements BackOffStrategy
{
    private static final double MULTIPLIER = 1.7;
    private static final double JITTER = 0.3;
    private Random random = new Random();

    private final long initialBackOffInSeconds;
    private final long maxBackOff;
    private long nextBackOff;

    ExponentialBackOffStrategy(long initialBackOffInSeconds, long maxBackOffMinutes)
    {
        this.initialBackOffInSeconds = initialBackOffInSeconds;
        maxBackOff = TimeUnit.MINUTES.toNanos(maxBackOffMinutes);
        nextBackOff = TimeUnit.SECONDS.toNanos(initialBackOffInSeconds);
    }

    @Override
    public long nextBackOff(TimeUnit unit)
    {
        long currentBackOff = nextBackOff;
        // Each delay is 1.7 times the previous one, capped at the maximum, so with defaults 30 s
        // becomes 51 s, then 86.7 s.
        nextBackOff = Math.min((long) (currentBackOff * MULTIPLIER), maxBackOff);
        // Jitter shifts the result by up to 30% either way, so the first default delay falls
        // between 21 and 39 seconds.
        return unit.convert(currentBackOff + randomBetween(-JITTER * currentBackOff,
                                                           JITTER * currentBackOff),
                            TimeUnit.NANOSECONDS);
    }

    private long randomBetween(double min, double max)
    {
        double diff = max - min;
        return (long) (random.nextDouble() * diff + min);
    }

    @Override
    public BackOffStrategy newInstance()
    {
        // The copy restarts at the initial delay.
        return new ExponentialBackOffStrategy(initialBackOffInSeconds, TimeUnit.NANOSECONDS.toMinutes(maxBackOff));
    }
}
