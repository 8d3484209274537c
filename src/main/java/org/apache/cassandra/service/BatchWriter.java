package org.apache.cassandra.service;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import io.reactivex.Completable;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.cassandra.batchlog.Batch;
import org.apache.cassandra.batchlog.BatchRemove;
import org.apache.cassandra.batchlog.BatchlogManager;
import org.apache.cassandra.concurrent.TPC;
import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.db.ConsistencyLevel;
import org.apache.cassandra.db.Keyspace;
import org.apache.cassandra.db.Mutation;
import org.apache.cassandra.db.WriteOptions;
import org.apache.cassandra.db.WriteType;
import org.apache.cassandra.exceptions.UnavailableException;
import org.apache.cassandra.locator.TokenMetadata;
import org.apache.cassandra.net.MessagingService;
import org.apache.cassandra.net.Verbs;
import org.apache.cassandra.tracing.Tracing;
import org.apache.cassandra.utils.UUIDGen;
import org.apache.cassandra.utils.UnmodifiableArrayList;
import org.apache.cassandra.utils.concurrent.AsyncLatch;
import org.apache.cassandra.utils.time.ApolloTime;

/**
 * Writes a batch of mutations through the batchlog: the batch is first stored in the batchlog, then its mutations
 * are sent to their replicas, and the batchlog entry is removed once enough replicas acknowledged every mutation.
 */
public class BatchWriter
{
    /**
     * The same id is used to store the batch and to remove it, and is reused if perform() is
     * subscribed again.
     */
    private final UUID batchId = UUIDGen.getTimeUUID();

    final long queryStartNanoTime;
    final boolean useIdealConsistency;
    final WriteOptions opts;

    final Collection<Mutation> mutations;
    final ConsistencyLevel consistencyLevel;
    final ConsistencyLevel batchConsistencyLevel;

    final Runnable replicaWriteAttemptCallback;
    final Runnable replicaWriteSuccessCallback;

    public BatchWriter(Collection<Mutation> mutations,
                       ConsistencyLevel consistencyLevel,
                       boolean requireQuorumForRemove,
                       long queryStartNanoTime)
    {
        // Defaults to ideal consistency tracking, default write options and no callbacks.
        this(mutations, consistencyLevel, requireQuorumForRemove, queryStartNanoTime, true, WriteOptions.DEFAULT, null, null);
    }

    /**
     * Creates a new {@code BatchWriter}.
     *
     * @param mutations the mutations to write.
     * @param consistencyLevel the consistency of the batch.
     * @param requireQuorumForCleanup whether removing the batch from the batchlog requires at least a quorum of
     * replica acknowledgements for each mutation.
     */
    public BatchWriter(Collection<Mutation> mutations,
                       ConsistencyLevel consistencyLevel,
                       boolean requireQuorumForCleanup,
                       long queryStartNanoTime,
                       boolean useIdealConsistency,
                       WriteOptions opts,
                       Runnable replicaWriteAttemptCallback,
                       Runnable replicaWriteSuccessCallback)
    {
        this.mutations = mutations;
        this.consistencyLevel = consistencyLevel;
        this.queryStartNanoTime = queryStartNanoTime;
        // Cleanup may need more acknowledgements than the client waits for: with
        // requireQuorumForCleanup and ONE, the batchlog entry is only removed after QUORUM acks,
        // while the caller still completes at ONE. A level already at least QUORUM is kept as is.
        this.batchConsistencyLevel = requireQuorumForCleanup && !consistencyLevel.isAtLeastQuorum() ? ConsistencyLevel.QUORUM : consistencyLevel;
        this.useIdealConsistency = useIdealConsistency;
        this.opts = opts;
        this.replicaWriteAttemptCallback = replicaWriteAttemptCallback;
        this.replicaWriteSuccessCallback = replicaWriteSuccessCallback;
    }

    /**
     * Performs the batch write.
     *
     * @return a {@code Completable} that completes when the writes of the batch mutations that are waited for
     * complete at the batch consistency level. If an error occurs, the completable terminates with the
     * corresponding exception.
     */
    public Completable perform()
    {
        // Deferred so endpoint computation and any UnavailableException happen at subscription
        // time.
        return Completable.defer(() -> {
            List<MutationAndEndpoints> mae = computeWriteEndpoints();
            // When no mutation has endpoints, nothing is written, not even to the batchlog.
            if (mae.isEmpty())
                return Completable.complete();

            WriteEndpoints batchlogEndpoints = computeBatchlogEndpoints(mae);
            // Without batchlog endpoints the mutations are written directly, and the later removal
            // returns without sending anything.
            if (batchlogEndpoints.isEmpty())
                return writeBatchMutations(mae, batchlogEndpoints);

            // Store the batch in the batchlog before writing its mutations.
            return writeToBatchlog(batchlogEndpoints)
                   .andThen(writeBatchMutations(mae, batchlogEndpoints));
        });
    }

    private List<MutationAndEndpoints> computeWriteEndpoints() throws UnavailableException
    {
        Tracing.trace("Determining replicas for atomic batch");
        List<MutationAndEndpoints> mutationsAndEndpoints = new ArrayList<>(mutations.size());
        for (Mutation mutation : mutations)
        {
            WriteEndpoints endpoints = computeEndpointForMutation(mutation);
            if (endpoints.isEmpty())
                continue; // nothing to write for a mutation without endpoints

            mutationsAndEndpoints.add(new MutationAndEndpoints(mutation, endpoints));
        }
        return mutationsAndEndpoints;
    }

    /**
     * Computes the endpoints to which {@code mutation} should be sent and checks that they are enough for the
     * consistency level of the batch.
     *
     * @param mutation the mutation for which to compute the endpoints.
     * @return the endpoints to which {@code mutation} should be sent.
     */
    protected WriteEndpoints computeEndpointForMutation(Mutation mutation)
    {
        WriteEndpoints endpoints = WriteEndpoints.compute(mutation);
        // Availability is checked against the client level, before anything is written to the
        // batchlog or to replicas.
        endpoints.checkAvailability(consistencyLevel);
        return endpoints;
    }

    /**
     * Chooses, among the endpoints of the local datacenter, those that will store the batchlog.
     *
     * @return the batchlog endpoints.
     */
    protected WriteEndpoints computeBatchlogEndpoints(List<MutationAndEndpoints> mae) throws UnavailableException
    {
        TokenMetadata.Topology topology = StorageService.instance.getTokenMetadata().cachedOnlyTokenMap().getTopology();
        Multimap<String, InetAddress> localEndpoints = HashMultimap.create(topology.getDatacenterRacks().get(DatabaseDescriptor.getLocalDataCenter()));
        String localRack = DatabaseDescriptor.getLocalRack();

        Keyspace keyspace = Keyspace.open("system");
        Collection<InetAddress> chosenEndpoints = BatchlogManager.filterEndpoints(batchConsistencyLevel, localRack, localEndpoints);
        assert chosenEndpoints.size() > 0;
        return WriteEndpoints.withLive(keyspace, chosenEndpoints);
    }

    protected final Completable writeToBatchlog(WriteEndpoints batchlogEndpoints)
    {
        return Completable.defer(() -> {
            // The batch carries the timestamp from when it is stored, not from when the writer was
            // created.
            Batch batch = Batch.createLocal(batchId, ApolloTime.systemClockMicros(), mutations);
            // A local-only batchlog is stored directly, without messaging.
            if (batchlogEndpoints.isLocalOnly())
            {
                return BatchlogManager.store(batch, opts);
            }
            else
            {
                // A batch store needs two acks unless only one batchlog endpoint is live.
                WriteHandler handler = WriteHandler.create(batchlogEndpoints,
                                                           batchlogEndpoints.liveCount() == 1 ? ConsistencyLevel.ONE : ConsistencyLevel.TWO,
                                                           WriteType.BATCH_LOG,
                                                           queryStartNanoTime,
                                                           TPC.bestTPCTimer());

                MessagingService.instance()
                                .send(Verbs.WRITES.BATCH_STORE.newDispatcher(batchlogEndpoints.live(), batch), handler);

                return handler.toObservable();
            }
        });
    }

    private Completable writeBatchMutations(List<MutationAndEndpoints> mutationAndEndpoints,
                                            WriteEndpoints batchlogEndpoints)
    {
        return Completable.defer(() -> {
            // One count per mutation that has endpoints, so the removal is sent only after every
            // such mutation reached the batch consistency level. If any mutation never does, the
            // entry stays in the batchlog.
            AsyncLatch batchCleanupLatch =
                new AsyncLatch(mutationAndEndpoints.size(),
                               () -> asyncRemoveFromBatchlog(batchlogEndpoints, batchId));

            UnmodifiableArrayList.Builder<WriteHandler> handlersToWait = UnmodifiableArrayList.builder();
            for (MutationAndEndpoints mae : mutationAndEndpoints)
            {
                Mutation mutation = mae.mutation;
                WriteHandler handler = createBatchWriteHandler(mae, batchCleanupLatch);
                // Either callback may be null. The attempt callback runs once per mutation, and
                // the success callback once per replica response.
                if (replicaWriteAttemptCallback != null)
                    replicaWriteAttemptCallback.run();
                StorageProxy.sendToHintedEndpoints(mutation, handler.endpoints(), handler, Verbs.WRITES.WRITE);

                if (shouldWaitFor(mae))
                    handlersToWait.add(handler);
            }

            // The batchlog cleanup is triggered asynchronously by the latch; only the selected handlers are waited for
            return Completable.concat(handlersToWait.build().stream().map(WriteHandler::toObservable).collect(Collectors.toList()));
        });
    }

    /**
     * Mutations not waited for are still sent and still count toward batchlog cleanup.
     */
    protected boolean shouldWaitFor(MutationAndEndpoints mae)
    {
        return true;
    }

    private WriteHandler createBatchWriteHandler(MutationAndEndpoints mae, AsyncLatch cleanupLatch)
    {
        // Counts acks up to the batch level's blockFor, not the client level's; with QUORUM and
        // replication factor 3 that is 2. Reaching it decrements the cleanup latch once for this
        // mutation.
        AsyncLatch replicaWriteResponseLatch = new AsyncLatch(batchConsistencyLevel.blockFor(mae.endpoints.keyspace()), cleanupLatch::countDown);

        WriteHandler.Builder builder =
        WriteHandler.builder(mae.endpoints, consistencyLevel, WriteType.BATCH, queryStartNanoTime, TPC.bestTPCTimer())
                    .onResponse(r -> {
                        if (replicaWriteSuccessCallback != null)
                            replicaWriteSuccessCallback.run();
                        replicaWriteResponseLatch.countDown();
                    });
        if (useIdealConsistency)
            builder.withIdealConsistencyLevel(DatabaseDescriptor.getIdealConsistencyLevel());

        return builder.build();
    }

    private static void asyncRemoveFromBatchlog(WriteEndpoints endpoints, UUID uuid)
    {
        // With no batchlog endpoints nothing was stored, so there is nothing to remove.
        if (endpoints.isEmpty())
        {
            return;
        }

        MessagingService.instance()
                        .send(Verbs.WRITES.BATCH_REMOVE.newDispatcher(endpoints.live(), new BatchRemove(uuid)));
    }

    static class MutationAndEndpoints
    {
        final Mutation mutation;
        final WriteEndpoints endpoints;

        public MutationAndEndpoints(Mutation mutation, WriteEndpoints endpoints)
        {
            this.mutation = mutation;
            this.endpoints = endpoints;
        }
    }
}
