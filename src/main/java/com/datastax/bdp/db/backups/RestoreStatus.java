/*
 * Records how the restore of one set of schema targets on one host is going, as an immutable value
 * in which every step returns a new RestoreStatus instead of changing the current one. A status
 * starts in CREATED through forNewTask. Each transition method checks the current state against
 * the states it may leave from, throws IllegalStateException if it is not one of them, and
 * otherwise copies the identifiers and targets into a new instance stamped with the current system
 * clock time. The forward path is CREATED, STARTED, an optional RESTORING_ENCRYPTION_KEYS,
 * PLANNING, DOWNLOADING, LOADING_SSTABLES, then FINISHED. Cancellation and failure are accepted
 * from any running state, and rejection only from CREATED.
 */
package com.datastax.bdp.db.backups;

import com.google.common.collect.ImmutableSet;

import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import org.apache.cassandra.dht.Range;
import org.apache.cassandra.dht.Token;
import org.apache.cassandra.utils.time.ApolloTime;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

@Immutable
public final class RestoreStatus
{
    /**
     * Only CREATED and the other running states can be left; once REJECTED, FINISHED, CANCELLED or
     * FAILED is reached, every transition method throws, and only withUpdatedMetrics still returns
     * a copy.
     */
    public enum State
    {
        /**
         * Synthetic state when a new task is created, all tasks
         * are in this state until the restore start, thus, this
         * is the only state from where {@link #rejected()} can
         * be called.
         */
        CREATED,

        /**
         * Final state when a restore start was rejected.
         */
        REJECTED,

        /**
         * State when a table restore starts
         */
        STARTED,

        /**
         * State when encryption keys are being restored
         */
        RESTORING_ENCRYPTION_KEYS,

        /**
         * State when the snapshot of the table is being
         * planned
         */
        PLANNING,

        /**
         * State when the snapshot of the table is being
         * downloaded
         */
        DOWNLOADING,

        /**
         * State when the snapshot of the table has been
         * downloaded and is being loaded
         */
        LOADING_SSTABLES,

        /**
         * Final state for a successful restore
         */
        FINISHED,

        /**
         * Final state for a cancelled restore.
         */
        CANCELLED,

        /**
         * Final state for an aborted restore.
         */
        ABORTED,

        /**
         * Final state for a failed restore.
         * Reachable from any running state when
         * an exception was thrown.
         */
        FAILED;

        /**
         * This is the set that cancelled() and failed() accept as a starting point, and CREATED
         * counts as running, so a task that never started can still be cancelled or failed; a new
         * array is built on each call, so callers cannot change it for others.
         */
        public static State[] runningStates()
        {
            return new State[] { CREATED,
                                 STARTED,
                                 PLANNING,
                                 RESTORING_ENCRYPTION_KEYS,
                                 DOWNLOADING,
                                 LOADING_SSTABLES };
        }

        /**
         * @return a list of string representation of all running {@link State}s.
         */
        public static List<String> runningStatesNames()
        {
            // The names come from the enum's default toString, which is the declared constant
            // name, for example "LOADING_SSTABLES".
            return Arrays.stream(runningStates())
                         .map(Object::toString)
                         .collect(Collectors.toList());
        }

        public static State[] allowedStatesForRejection()
        {
            // rejected(String) checks against this list and rejected() checks against CREATED
            // directly, so both allow rejection only before the task has started.
            return new State[] { CREATED };
        }
    }

    private final UUID restoreId;
    private final String backupId;
    private final UUID hostId;
    private final SchemaElements targets;
    /**
     * This is the state being left when a transition is validated, not the target state.
     */
    private final State state;
    /**
     * Wall-clock milliseconds taken when the instance is built, so every transition, and also
     * withUpdatedMetrics, gives a new timestamp.
     */
    private final long transitionedAt;
    /**
     * Null unless the status was made by failed or rejected(String); the other transitions copy it
     * forward unchanged.
     */
    private final Throwable errorCause;
    private final RestoreTaskMetrics.Snapshot metrics;
    /**
     * Token ranges on this host that no available backup covers; empty until downloading(metrics,
     * ranges) supplies them.
     */
    private final Set<Range<Token>> missingTokenRanges;


    private RestoreStatus(UUID restoreId, String backupId, UUID hostId, SchemaElements targets, State state, Throwable errorCause, RestoreTaskMetrics.Snapshot metrics)
    {
        // Passes an empty range set, so any status built through this constructor carries no
        // missing token ranges.
        this(restoreId, backupId, hostId, targets, state, errorCause, metrics, ImmutableSet.of());
    }

    private RestoreStatus(UUID restoreId,
                          String backupId,
                          UUID hostId,
                          SchemaElements targets,
                          State state,
                          Throwable errorCause,
                          RestoreTaskMetrics.Snapshot metrics,
                          Set<Range<Token>> missingTokenRanges)
    {
        this.restoreId = restoreId;
        this.backupId = backupId;
        this.hostId = hostId;
        this.targets = targets;
        this.state = state;
        this.transitionedAt = ApolloTime.systemClockMillis();
        this.errorCause = errorCause;
        this.metrics = metrics;
        // The copy keeps later changes to the caller's set out of this status; ImmutableSet.copyOf
        // rejects null elements.
        this.missingTokenRanges = ImmutableSet.copyOf(missingTokenRanges);
    }

    public static RestoreStatus forNewTask(UUID restoreId, String backupId, UUID hostId, SchemaElements targets)
    {
        // A new task has no error and empty metrics, and CREATED is the only state from which it
        // can be rejected.
        return new RestoreStatus(restoreId, backupId, hostId, targets, State.CREATED, null, RestoreTaskMetrics.EMPTY);
    }

    /**
     * @return {@link #transitionedAt} as a {@link Date}
     */
    public Date getTransitionedAt()
    {
        return Date.from(Instant.ofEpochMilli(transitionedAt));
    }

    public State getState()
    {
        return state;
    }

    @Nullable
    public String getErrorMessage()
    {
        // Null when there is no cause; it can also be null when the throwable itself has no
        // message.
        return errorCause == null ? null : errorCause.getMessage();
    }

    @Nullable
    public String getErrorStackTrace()
    {
        if (errorCause == null)
            return null;
        return ExceptionUtils.getStackTrace(errorCause);
    }

    public RestoreTaskMetrics.Snapshot getMetrics()
    {
        return metrics;
    }

    public String getKeyspace()
    {
        return targets.toString();
    }

    public UUID getHostId()
    {
        return hostId;
    }

    public String getBackupId()
    {
        return backupId;
    }

    public UUID getRestoreId()
    {
        return restoreId;
    }

    public Set<Range<Token>> getMissingTokenRanges()
    {
        return missingTokenRanges;
    }

    public RestoreStatus rejected()
    {
        // Resets metrics to EMPTY but keeps the error cause and missing token ranges that were
        // already there.
        return transition(State.REJECTED, RestoreTaskMetrics.EMPTY, State.CREATED);
    }

    public RestoreStatus rejected(String rejectionReason)
    {
        // Unlike rejected(), this stores the reason as an IllegalStateException so getErrorMessage
        // returns it, and the shorter constructor resets missing token ranges to empty.
        validateTransitions(State.REJECTED, State.allowedStatesForRejection());
        return new RestoreStatus(restoreId, backupId, hostId, targets, State.REJECTED, new IllegalStateException(rejectionReason), RestoreTaskMetrics.EMPTY);
    }

    public RestoreStatus started()
    {
        // Only CREATED may be left this way, so calling started() on a status that has already
        // started throws.
        return transition(State.STARTED, RestoreTaskMetrics.EMPTY, State.CREATED);
    }

    public RestoreStatus restoringEncryptionKeys()
    {
        return transition(State.RESTORING_ENCRYPTION_KEYS, RestoreTaskMetrics.EMPTY, State.STARTED);
    }

    public RestoreStatus planning()
    {
        // Both STARTED and RESTORING_ENCRYPTION_KEYS are accepted, so the encryption key step may
        // be skipped.
        return transition(State.PLANNING, RestoreTaskMetrics.EMPTY, State.STARTED, State.RESTORING_ENCRYPTION_KEYS);
    }

    public RestoreStatus downloading(RestoreTaskMetrics.Snapshot updatedMetrics)
    {
        return downloading(updatedMetrics, ImmutableSet.of());
    }

    public RestoreStatus downloading(RestoreTaskMetrics.Snapshot updatedMetrics, Set<Range<Token>> missingTokenRanges)
    {
        // This is the only transition that takes missing token ranges; the later steps copy them
        // forward, so they can still be read in LOADING_SSTABLES, FINISHED, CANCELLED and FAILED.
        validateTransitions(State.DOWNLOADING, State.PLANNING);
        return new RestoreStatus(restoreId, backupId, hostId, targets, State.DOWNLOADING, errorCause, updatedMetrics, missingTokenRanges);
    }

    public RestoreStatus loadingSSTables(RestoreTaskMetrics.Snapshot updatedMetrics)
    {
        return transition(State.LOADING_SSTABLES, updatedMetrics, State.DOWNLOADING);
    }

    public RestoreStatus cancelled(RestoreTaskMetrics.Snapshot updatedMetrics)
    {
        // Accepted from every running state, including CREATED, but from no end state.
        return transition(State.CANCELLED, updatedMetrics, State.runningStates());
    }

    public RestoreStatus finished(RestoreTaskMetrics.Snapshot updatedMetrics)
    {
        // FINISHED can follow only LOADING_SSTABLES, so a restore cannot go straight from
        // downloading to finished.
        return transition(State.FINISHED, updatedMetrics, State.LOADING_SSTABLES);
    }

    public RestoreStatus failed(Throwable errorCause, RestoreTaskMetrics.Snapshot updatedMetrics)
    {
        validateTransitions(State.FAILED, State.runningStates());
        // The new cause takes the place of any earlier one, and the missing token ranges are kept
        // for reporting.
        return new RestoreStatus(restoreId, backupId, hostId, targets, State.FAILED, errorCause, updatedMetrics, missingTokenRanges);
    }

    public RestoreStatus withUpdatedMetrics(RestoreTaskMetrics.Snapshot updatedMetrics)
    {
        // No validation is done, so metrics can be refreshed in any state, end states included;
        // the copy still gets a new transitionedAt.
        return new RestoreStatus(restoreId, backupId, hostId, targets, state, errorCause, updatedMetrics, missingTokenRanges);
    }

    private RestoreStatus transition(State newState, RestoreTaskMetrics.Snapshot updatedMetrics, State... validTransitions)
    {
        // The check runs before anything is built, so an illegal transition creates no new status.
        validateTransitions(newState, validTransitions);
        return new RestoreStatus(restoreId, backupId, hostId, targets, newState, errorCause, updatedMetrics, missingTokenRanges);
    }

    private void validateTransitions(State newState, State... validTransitions)
    {
        // Only the current state is checked against the allowed sources, and newState is used only
        // in the message; for example, calling finished() on a DOWNLOADING status throws "Illegal
        // table restore state transition from 'DOWNLOADING' to 'FINISHED'".
        if (!ArrayUtils.contains(validTransitions, state))
        {
            throw new IllegalStateException(String.format("Illegal table restore state transition from '%s' to '%s'",
                                                          state, newState));
        }
    }
}
