package com.datastax.bdp.cassandra.auth;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Holds information related to the Role login failures and lockout.
 */
@ThreadSafe
public class RoleLockoutInfo implements Serializable
{
    private final AtomicLong unauthorizedAttempts;

    private final long maxUnauthorizedAttempts;

    private volatile Instant lockoutTime;

    // On expire, Role should no longer be locked.
    private final Duration lockoutDuration;
    private final Clock clock;

    public RoleLockoutInfo(long maxUnauthorizedAttempts, Duration lockoutDuration)
    {
        this(maxUnauthorizedAttempts, lockoutDuration, Clock.systemUTC());
    }

    protected RoleLockoutInfo(long maxUnauthorizedAttempts, Duration lockoutDuration, Clock clock) throws IllegalArgumentException
    {
        Preconditions.checkArgument(maxUnauthorizedAttempts > 0, "maxUnauthorizedAttempts must be greater than 0");
        // A zero duration is rejected along with negative ones, so a lock always lasts some time.
        Preconditions.checkArgument(!lockoutDuration.isNegative() && !lockoutDuration.isZero(), "lockoutDuration must be greater than 0");
        this.unauthorizedAttempts = new AtomicLong(0L);
        this.maxUnauthorizedAttempts = maxUnauthorizedAttempts;
        this.lockoutTime = null;
        this.lockoutDuration = lockoutDuration;
        this.clock = clock;
    }

    public void updateUnauthorizedAttempts()
    {
        // We don't account for the lockout period as it should be expired when this method is called.
        long localUnauthorizedAttempts = this.unauthorizedAttempts.incrementAndGet();
        // It is possible that the role is locked between the check for lockout and the attempt, in which case
        // it will be moot anyway until lockout period expires
        if (localUnauthorizedAttempts == maxUnauthorizedAttempts)
        {
            // Stamped only when the count equals the maximum, so later failures don't push the
            // lockout start forward. With max 3, the third failure sets the time and the fourth
            // leaves it.
            this.lockoutTime = Instant.now(clock);
        }
    }

    public long getUnauthorizedAttempts()
    {
        return unauthorizedAttempts.get();
    }

    public long getMaxUnauthorizedAttempts()
    {
        return maxUnauthorizedAttempts;
    }

    public Instant getLockoutTime()
    {
        return lockoutTime;
    }

    public Duration getLockoutDuration()
    {
        return lockoutDuration;
    }

    public Duration getLockoutRemainingDuration()
    {
        if (this.isLocked() && !this.isExpired())
        {
            // With a 900s duration and 300s elapsed, 600s remain. A lockout whose start is not
            // stamped yet has just begun.
            Instant start = lockoutTime;
            Duration elapsedTime = start == null ? Duration.ZERO : Duration.between(start, Instant.now(clock));
            return lockoutDuration.minus(elapsedTime);
        }
        return Duration.ZERO;
    }

    public boolean isExpired()
    {
        // No lockout has started yet
        if (lockoutTime == null)
            return false;

        Duration elapsedTime = Duration.between(lockoutTime, Instant.now(clock));
        // Elapsed time equal to the duration counts as expired.
        return elapsedTime.compareTo(lockoutDuration) >= 0;
    }

    public boolean isLocked()
    {
        // Depends only on the count, so this stays true after expiry until the entry is dropped.
        return unauthorizedAttempts.get() >= maxUnauthorizedAttempts;
    }
}
