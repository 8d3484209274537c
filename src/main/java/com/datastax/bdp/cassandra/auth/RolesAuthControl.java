package com.datastax.bdp.cassandra.auth;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.google.common.base.Preconditions;

import java.lang.management.ManagementFactory;
import java.time.Duration;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.cassandra.auth.RoleResource;
import org.apache.cassandra.config.DatabaseDescriptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds in memory data structures related to auth failure handling and lockout.
 */
public class RolesAuthControl implements RolesAuthControlMBean
{
    private static final Logger logger = LoggerFactory.getLogger(RolesAuthControl.class);

    /* The lockout option names we look for in the role data */
    protected static final String MAX_ATTEMPTS_OPTION = "unauthorized_access_max_attempts";
    protected static final String LOCKOUT_DURATION_OPTION = "unauthorized_access_lockout_duration_seconds";

    protected static final Long DEFAULT_LOCK_DURATION = 900L;
    /**
     * Set per instance from the cache expiry, and used both as that expiry and as the cap on
     * lockout durations.
     */
    protected final Duration MAX_LOCKOUT_DURATION;

    // role, role lockout info
    protected final Cache<RoleResource, RoleLockoutInfo> rolesLockout;

    // MBEAN
    public static final String MBEAN_NAME = "org.apache.cassandra.auth:type=RolesAuthControl";

    public RolesAuthControl()
    {
        // Only this constructor registers the MBean. The protected one leaves registration to the
        // caller.
        this(DatabaseDescriptor.getRoleLockoutExpireDuration());
        registerMBean();
    }

    protected RolesAuthControl(Duration expireDuration)
    {
        MAX_LOCKOUT_DURATION = expireDuration;
        // The write time is when the entry is created. Counting attempts changes the value object
        // but never rewrites the entry, so it expires this long after the first recorded failure.
        rolesLockout = Caffeine.newBuilder().expireAfterWrite(MAX_LOCKOUT_DURATION).build();
    }

    protected void registerMBean()
    {
        try
        {
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            ObjectName objectName = new ObjectName(MBEAN_NAME);
            // Unregistering first lets a new instance take over the name instead of failing with
            // an already-registered error.
            if (mbs.isRegistered(objectName))
                mbs.unregisterMBean(objectName);

            mbs.registerMBean(this, objectName);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public Optional<RoleLockoutInfo> getRoleLockoutInfo(RoleResource role) {
        RoleLockoutInfo lockoutInfo = rolesLockout.getIfPresent(role);
        if (lockoutInfo == null)
            return Optional.empty();
        // Expired entries are dropped on read so the next failure starts a fresh count at zero.
        if (lockoutInfo.isExpired())
        {
            rolesLockout.invalidate(role);
            return Optional.empty();
        }
        return Optional.of(lockoutInfo);
    }

    public void setRoleLockoutInfo(RoleResource role, Map<String, String> options)
    {
        Optional<RoleLockoutInfo> roleLockoutInfo = readLockoutInfoFromOptions(role, options);
        // If role shouldn't be considered for lockout, return right away
        if (!roleLockoutInfo.isPresent())
            return;

        // Use computeIfAbsent to ensure atomicity
        RoleLockoutInfo lockoutInfo = rolesLockout.get(role, k -> roleLockoutInfo.get());
        assert lockoutInfo != null;
        lockoutInfo.updateUnauthorizedAttempts();
    }

    public void removeRoleLockout(RoleResource role)
    {
        rolesLockout.invalidate(role);
    }

    protected Optional<RoleLockoutInfo> readLockoutInfoFromOptions(RoleResource role, Map<String, String> options) {
        // If role does not have a max attempts option return right away.
        if (!options.containsKey(MAX_ATTEMPTS_OPTION))
            return Optional.empty();

        int maxUnauthorizedAttempts = 0;
        // First try to parse the max attempts to avoid unnecessary processing
        try
        {
            maxUnauthorizedAttempts = Integer.parseInt(options.get(MAX_ATTEMPTS_OPTION));
            // Zero or negative values throw here so they share the parse-failure handling below.
            Preconditions.checkState(maxUnauthorizedAttempts > 0);
        }
        catch (NumberFormatException | IllegalStateException e)
        {
            logger.warn("Invalid role option value for {}: '{}'. Role lockout will not be set for user - {}.",
                        MAX_ATTEMPTS_OPTION, options.get(MAX_ATTEMPTS_OPTION), role.getName());
            return Optional.empty();
        }

        // We have a role for which we need to monitor lockouts. Read the duration or set default
        long lockoutDurationSeconds;

        try
        {
            String lockoutDurationOption = options.get(LOCKOUT_DURATION_OPTION);
            if (lockoutDurationOption == null)
            {
                lockoutDurationSeconds = DEFAULT_LOCK_DURATION;
            }
            else
            {
                lockoutDurationSeconds = Long.parseLong(lockoutDurationOption);
                // Non-positive durations reuse the NumberFormatException path, which falls back to
                // the 900s default.
                if (lockoutDurationSeconds <= 0)
                    throw new NumberFormatException();
            }
        }
        catch (NumberFormatException e)
        {
            lockoutDurationSeconds = DEFAULT_LOCK_DURATION;
            logger.warn("Invalid role option value for {}: '{}'. Role lockout duration will default to {}s for user - {}.",
                        LOCKOUT_DURATION_OPTION,
                        options.get(LOCKOUT_DURATION_OPTION),
                        DEFAULT_LOCK_DURATION,
                        role.getName());
        }
        // First time role info is parsed to set lockout. Multiple users beginning to fail at the same time
        // Or multiple nodes sending the info at the same time are ignored.
        Duration lockoutDuration = Duration.ofSeconds(lockoutDurationSeconds);
        // Limit lockout duration in case it exceeds the max expire duration of the cache
        if (lockoutDuration.compareTo(MAX_LOCKOUT_DURATION) > 0)
        {
            logger.warn("Invalid role option value for {}: '{}'. Role lockout duration will be capped at {} for user - {}.",
                        LOCKOUT_DURATION_OPTION,
                        lockoutDurationSeconds,
                        MAX_LOCKOUT_DURATION.getSeconds(),
                        role.getRoleName());
            lockoutDuration = MAX_LOCKOUT_DURATION;
        }
        RoleLockoutInfo lockoutInfo = new RoleLockoutInfo(maxUnauthorizedAttempts, lockoutDuration);

        return Optional.of(lockoutInfo);
    }

    // MBean methods
    @Override
    public Map<String, RoleLockoutInfo> listRolesLockoutInfo(boolean onlyLocked)
    {
        return rolesLockout.asMap()
                           .entrySet()
                           .stream()
                           .filter(e -> !onlyLocked || e.getValue().isLocked())
                           .collect(Collectors.toMap(e -> e.getKey().getRoleName(), Map.Entry::getValue));
    }

    @Override
    public void removeRoleLockout(String username)
    {
        removeRoleLockout(RoleResource.role(username));
    }

    @Override
    public void clearAllRolesLockout()
    {
        rolesLockout.invalidateAll();
    }
}
