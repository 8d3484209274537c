/*
 * Stand-in for the engine's per-table NodeSync state, kept in memory: the validations in
 * progress (with their start time) and, for each range, the start time of its last successful
 * validation.
 */
package org.apache.cassandra.db;

import java.net.InetAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import com.datastax.bdp.db.nodesync.ValidationOutcome;
import org.apache.cassandra.dht.Range;
import org.apache.cassandra.dht.Token;

public class NodeSyncTracker
{
    private final Map<UUID, Long> inProgress = new ConcurrentHashMap<>();
    private final Map<Range<Token>, Long> lastValidation = new ConcurrentHashMap<>();

    /**
     * Records the start of a validation; answers the start time of the range's last successful
     * validation, or Long.MIN_VALUE if it has had none.
     */
    public CompletableFuture<Long> onValidationStart(InetAddress from, UUID validationId, Range<Token> range)
    {
        inProgress.put(validationId, System.currentTimeMillis());
        return CompletableFuture.completedFuture(lastValidation.getOrDefault(range, Long.MIN_VALUE));
    }

    /** Ends a validation in progress; a successful one becomes the range's last validation. */
    public CompletableFuture<Void> onValidationEnd(InetAddress from, UUID validationId, Range<Token> range, ValidationOutcome outcome)
    {
        Long started = inProgress.remove(validationId);
        if (started != null && outcome.wasSuccessful())
            lastValidation.merge(range, started, Math::max);
        return CompletableFuture.completedFuture(null);
    }

    /** Drops a validation in progress: its end, if it comes, is ignored. */
    public CompletableFuture<Void> onValidationCanceled(InetAddress from, UUID validationId)
    {
        inProgress.remove(validationId);
        return CompletableFuture.completedFuture(null);
    }
}
