/*
 * Tracks, for this node, the endpoint that schema changes are forwarded to. That endpoint is taken
 * to be the owner of the smallest token in the sorted ring. Gossip STATUS changes that could move
 * the smallest token, or remove its owner, reset the stored leader to the INVALIDATED sentinel and
 * record the time of the reset. getSchemaLeaderMayThrow picks a new leader lazily, and only once
 * SETTLE_PERIOD_IN_MS has passed since the last reset. Until then it throws with the time still
 * remaining, and getSchemaLeader turns that into null. The handlers and the picker are
 * synchronized on the instance, so an invalidation and a pick cannot interleave.
 */
package com.datastax.bdp.schema.forwarding;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.config.PropertyConfiguration;
import org.apache.cassandra.dht.Token;
import org.apache.cassandra.gms.ApplicationState;
import org.apache.cassandra.gms.EndpointState;
import org.apache.cassandra.gms.Gossiper;
import org.apache.cassandra.gms.IEndpointStateChangeSubscriber;
import org.apache.cassandra.gms.VersionedValue;
import org.apache.cassandra.locator.TokenMetadata;
import org.apache.cassandra.net.Verbs;
import org.apache.cassandra.service.StorageService;
import org.apache.cassandra.utils.Pair;
import org.apache.cassandra.utils.time.ApolloTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A per-node schema leader manager which tracks the node that schema change queries are forwarded to.
 *
 * The leader is the current owner of the minimum token in the ring. Ring changes reported via gossip
 * that may affect the minimum token owner invalidate the current leader. A new leader is only picked once
 * SETTLE_PERIOD_IN_MS has elapsed since the last invalidation; until then 'getSchemaLeader' returns null
 * and 'getSchemaLeaderMayThrow' throws LeaderStillSettlingException.
 */
public class SchemaLeaderManager implements IEndpointStateChangeSubscriber
{
    private static final Logger logger = LoggerFactory.getLogger(SchemaLeaderManager.class);

    /**
     * Number of milliseconds to wait for the ring to settle before assuming the schema leader is stable.
     */
    private static final long SETTLE_PERIOD_IN_MS = StorageService.RING_DELAY;

    /**
     * Sentinel symbolizing that nobody is currently in charge of schema changes
     */
    private static final Pair<InetAddress, Token> INVALIDATED = Pair.create(null, null);

    /**
     * Enable forwarding schema changes to the schema leader
     */
    public static final boolean SCHEMA_CHANGE_FORWARDING_ENABLED = PropertyConfiguration.PRIVATE.getBoolean("dse.schema_change_forwarding.enabled", false);

    /**
     * Enable blocking selection of the schema leader. By default, blocking selection is disabled.
     * Enabling it also extends the forwarding timeout to cover the settle period.
     */
    public static final boolean SCHEMA_LEADER_BLOCKING_SELECTION_ENABLED;

    /**
     * The timeout for forwarded schema change requests.
     */
    public static final long SCHEMA_CHANGE_FORWARDING_TIMEOUT_IN_MS;

    static
    {
        // Adjust timeout
        boolean blockingSelectionEnabled = false;
        // The forwarding timeout starts at the regular RPC timeout. Blocking selection is read
        // only when forwarding is enabled and otherwise stays false.
        long forwardingTimeoutInMs = DatabaseDescriptor.getRpcTimeout();
        if (SCHEMA_CHANGE_FORWARDING_ENABLED)
        {
            blockingSelectionEnabled = PropertyConfiguration.PRIVATE.getBoolean("dse.schema_change_forwarding.blocking_selection_enabled", false);
        }

        SCHEMA_LEADER_BLOCKING_SELECTION_ENABLED = blockingSelectionEnabled;

        if (SCHEMA_LEADER_BLOCKING_SELECTION_ENABLED)
        {
            // Set the timeout to the max(settle period + 1s, regular timeout)
            forwardingTimeoutInMs = Math.max(SETTLE_PERIOD_IN_MS + 1000, DatabaseDescriptor.getRpcTimeout());
            // As an example, with a 30000 ms settle period and a 10000 ms RPC timeout, the timeout
            // becomes max(31000, 10000) = 31000 ms. A forwarded request can then outlast a full
            // settle period.
            logger.info("Schema leader blocking selection enabled - setting {} timeout to {} ms",
                        Verbs.SCHEMA.CHANGE_FORWARDING, forwardingTimeoutInMs);
        }
        SCHEMA_CHANGE_FORWARDING_TIMEOUT_IN_MS = forwardingTimeoutInMs;
    }
    
    private static class InstanceHolder
    {
        public static final SchemaLeaderManager instance = new SchemaLeaderManager();

        static
        {
            // The instance subscribes to gossip only when forwarding is enabled. This runs once,
            // on the first call to instance().
            if (SCHEMA_CHANGE_FORWARDING_ENABLED)
                Gossiper.instance.register(instance);
        }
    }

    public static SchemaLeaderManager instance()
    {
        return InstanceHolder.instance;
    }

    private SchemaLeaderManager() {}

    /**
     * The field starts as INVALIDATED, so the first lookup has to pick a leader. A null left side
     * always marks the invalidated state.
     */
    private AtomicReference<Pair<InetAddress, Token>> leaderData = new AtomicReference<>(INVALIDATED);
    /**
     * The field is 0 until the first invalidation. Before that, the elapsed time in
     * getSchemaLeaderMayThrow equals the raw clock value.
     */
    private volatile long lastLeaderInvalidationTimestamp;

    @Override
    public void onJoin(InetAddress endpoint, EndpointState epState)
    {
        // A joining endpoint's STATUS is replayed through onChange, so joins get the same handling
        // as later status updates.
        for (Map.Entry<ApplicationState, VersionedValue> entry : epState.states())
        {
            if (entry.getKey() == ApplicationState.STATUS)
                onChange(endpoint, entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void beforeChange(InetAddress endpoint, EndpointState currentState, ApplicationState newStateKey, VersionedValue newValue)
    {
    }

    @Override
    public void onChange(InetAddress endpoint, ApplicationState state, VersionedValue value)
    {
        if (state != ApplicationState.STATUS)
            return;

        // The limit of -1 keeps trailing empty pieces. The first piece is the status and the
        // second is its value, which for NORMAL and MOVING holds the token.
        String[] pieces = value.value.split(VersionedValue.DELIMITER_STR, -1);
        assert pieces.length > 0;
        String newStatus = pieces[0];
        String newValue = pieces[1];

        logger.debug("Received new ApplicationState.STATUS {} for endpoint {}", newStatus, endpoint);

        // Any status outside the cases listed here throws IllegalStateException.
        switch (newStatus)
        {
            // Checks what's happening when nodes are added.
            case VersionedValue.STATUS_NORMAL:
                handleAddedTokens(endpoint, newValue);
                break;
            case VersionedValue.STATUS_MOVING:
                handleMovingTokens(endpoint, newValue);
                break;
            case VersionedValue.STATUS_LEAVING:
            case VersionedValue.REMOVING_TOKEN:
            case "shutdown":
            case "hibernate":
                handleRemovingTokens(endpoint);
                break;
            case VersionedValue.STATUS_BOOTSTRAPPING_REPLACE:
            case VersionedValue.STATUS_BOOTSTRAPPING:
            case VersionedValue.STATUS_LEFT:
            case VersionedValue.REMOVED_TOKEN:
                // These statuses leave the schema leader manager's state unchanged
                if (endpoint.equals(leaderData.get().left))
                {
                    logger.info("No action taken for ApplicationState.STATUS changing to {} for the current schema leader {}", newStatus, endpoint);
                }
                break;
            default:
                // Fail fast on statuses that are not handled above
                throw new IllegalStateException("Unexpected ApplicationState.STATUS " + newStatus + " for node " + endpoint);
        }
    }

    /**
     * A node turning NORMAL invalidates the leader only if it brings a token below the current
     * minimum. For example, with a minimum of 100 and a new token of 50, compareTo(50) is positive
     * and the leader is reset. A new token of 150 changes nothing.
     */
    private synchronized void handleAddedTokens(InetAddress endpoint, String newTokenValue)
    {
        Pair<InetAddress, Token> currentLeaderData = leaderData.get();
        InetAddress currentLeader = currentLeaderData.left;
        // Once the leader is invalidated there is nothing to compare against, and the next pick
        // reads the whole ring anyway.
        if (currentLeader == null) // Already invalidated
            return;

        Token currentMinToken = currentLeaderData.right;
        Token newToken = StorageService.instance.getTokenFactory().fromString(newTokenValue);

        if (currentMinToken.compareTo(newToken) > 0)
        {
            logger.info("Invalidating schema leader {} with token {} as the new minimum token {} is now owned by {}",
                        currentLeader, currentMinToken, newToken, endpoint);
            leaderData.set(INVALIDATED);
            lastLeaderInvalidationTimestamp = ApolloTime.systemClockMillis();
        }
    }

    private synchronized void handleMovingTokens(InetAddress endpoint, String newTokenValue)
    {
        Pair<InetAddress, Token> currentLeaderData = leaderData.get();
        InetAddress currentLeader = currentLeaderData.left;
        if (currentLeader == null) // Already invalidated
            return;

        Token currentMinToken = currentLeaderData.right;
        Token newToken = StorageService.instance.getTokenFactory().fromString(newTokenValue);

        // If the leader itself moves up, for example from 100 to 200, it may no longer hold the
        // minimum. If another node moves below the minimum, it takes the minimum. Either case
        // invalidates the leader. A leader that moves down, or another node that moves up, stays
        // valid.
        if (currentLeader.equals(endpoint) && currentMinToken.compareTo(newToken) < 0)
        {
            logger.info("Invalidating schema leader {} as its token will change from {} to {} and might no longer be the minimum",
                        currentLeader, currentMinToken, newToken);
            leaderData.set(INVALIDATED);
            lastLeaderInvalidationTimestamp = ApolloTime.systemClockMillis();
        }
        else if (!currentLeader.equals(endpoint) && currentMinToken.compareTo(newToken) > 0)
        {
            logger.info("Invalidating schema leader {} as the minimum token owner will change from ({}, {}) to ({}, {})",
                        currentLeader, currentLeader, currentMinToken, endpoint, newToken);
            leaderData.set(INVALIDATED);
            lastLeaderInvalidationTimestamp = ApolloTime.systemClockMillis();
        }
    }

    private synchronized void handleRemovingTokens(InetAddress endpoint)
    {
        InetAddress currentLeader = leaderData.get().left;
        // The equals call is made on the endpoint argument, so an invalidated leader (null) never
        // matches and nothing changes.
        if (!endpoint.equals(currentLeader))
            return;

        // The current schema leader is leaving, so it has to be invalidated.
        logger.info("Invalidating schema leader {} as it is leaving the ring", currentLeader);
        leaderData.set(INVALIDATED);
        lastLeaderInvalidationTimestamp = ApolloTime.systemClockMillis();
    }

    @Override
    public void onAlive(InetAddress endpoint, EndpointState state)
    {
    }

    @Override
    public void onDead(InetAddress endpoint, EndpointState state)
    {
    }

    @Override
    public synchronized void onRemove(InetAddress endpoint)
    {
        // Only the removal of the current leader requires invalidation.
        InetAddress currentLeader = leaderData.get().left;
        if (endpoint.equals(currentLeader))
        {
            logger.info("Invalidating schema leader {} as it's getting removed from the ring", endpoint);
            leaderData.set(INVALIDATED);
            lastLeaderInvalidationTimestamp = ApolloTime.systemClockMillis();
        }
    }

    @Override
    public void onRestart(InetAddress endpoint, EndpointState state)
    {
    }

    /**
     * Carries how many milliseconds remain until a leader can be picked. For example, with a 30000
     * ms settle period and 12000 ms elapsed, it holds 18000.
     */
    public static class LeaderStillSettlingException extends Exception
    {
        public final long remainingTimeToSettleInMs;

        private LeaderStillSettlingException(long remainingTimeToSettleInMs)
        {
            this.remainingTimeToSettleInMs = remainingTimeToSettleInMs;
        }
    }

    /**
     * Returns the stored leader if there is one. Otherwise it picks the owner of the first token
     * in the ring's sorted token list, but only after the settle period. In all other cases it
     * throws.
     */
    public synchronized InetAddress getSchemaLeaderMayThrow() throws LeaderStillSettlingException
    {
        InetAddress currentLeader = leaderData.get().left;
        if (currentLeader != null)
        {
            return currentLeader;
        }
        long elapsedSinceLastLeaderInvalidation = ApolloTime.systemClockMillis() - lastLeaderInvalidationTimestamp;
        // The comparison is strict, so at exactly SETTLE_PERIOD_IN_MS elapsed the method still
        // throws, with 0 ms remaining.
        if (elapsedSinceLastLeaderInvalidation > SETTLE_PERIOD_IN_MS)
        {
            TokenMetadata tokenMetadata = StorageService.instance.getTokenMetadata();
            List<Token> sortedTokens = tokenMetadata.sortedTokens();
            // Picking a leader assumes the local token metadata already holds at least one token.
            assert sortedTokens != null && sortedTokens.size() > 0;
            Token minToken = sortedTokens.get(0);
            currentLeader = tokenMetadata.getEndpoint(minToken);
            // The minimum token is stored together with the leader so that later gossip changes
            // can be compared against it.
            leaderData.set(Pair.create(currentLeader, minToken));
            logger.info("Setting new schema leader {} with minimum token {}", currentLeader, minToken);
            return currentLeader;
        }
        logger.debug("Cannot pick schema leader as ring changes are still settling (settle period: {} ms, elapsed time: {} ms)",
                     SETTLE_PERIOD_IN_MS, elapsedSinceLastLeaderInvalidation);
        throw new LeaderStillSettlingException(SETTLE_PERIOD_IN_MS - elapsedSinceLastLeaderInvalidation);
    }

    /**
     * The non-throwing variant returns null while the ring is settling; callers must handle a null
     * leader.
     */
    public InetAddress getSchemaLeader()
    {
        try
        {
            return getSchemaLeaderMayThrow();
        }
        catch (LeaderStillSettlingException ex)
        {
            return null;
        }
    }
}
