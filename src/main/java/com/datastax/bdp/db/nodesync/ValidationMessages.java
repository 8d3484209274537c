/*
 * Defines the request messages a node sends to replicas while validating a segment (start, end and
 * cancel), the reply to a start, and a versioned serializer for each. Every request is written as
 * the validation UUID, then the segment, then any fields specific to its type. AbstractSerializer
 * fixes that order and leaves subclasses only the trailing part. On receipt, each handle method
 * looks up the table's store and forwards to its nodeSyncTracker, returning a future; if the table
 * no longer exists, it returns an already completed future and touches nothing.
 */
package com.datastax.bdp.db.nodesync;

import java.io.IOException;
import java.net.InetAddress;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.apache.cassandra.db.ColumnFamilyStore;
import org.apache.cassandra.db.TypeSizes;
import org.apache.cassandra.io.util.DataInputPlus;
import org.apache.cassandra.io.util.DataOutputPlus;
import org.apache.cassandra.utils.Serializer;
import org.apache.cassandra.utils.UUIDSerializer;
import org.apache.cassandra.utils.versioning.VersionDependent;
import org.apache.cassandra.utils.versioning.Versioned;

/**
 * The messages sent to replicas to track the progress of the validation of a {@link Segment}.
 * 
 * Every request includes the {@link AbstractRequest#validationId} of the validation it belongs to, as well as
 * the {@link Segment} being validated, providing a context to the handler of the message.
 */
abstract class ValidationMessages
{
    /**
     * Never instantiated: the outer class only groups the nested message types.
     */
    private ValidationMessages() {}

    /**
     * Base class for all the requests used during segment validation.
     */
    protected abstract static class AbstractRequest
    {
        // The ID of the validation this request belongs to.
        protected final UUID validationId;
        /**
         * Handlers use segment.table to find the local store, and segment.range for start and end
         * notifications.
         */
        protected final Segment segment;

        AbstractRequest(UUID validationId, Segment segment)
        {
            this.validationId = validationId;
            this.segment = segment;
        }

        /**
         * Template serializer: the header (UUID, then segment) is written and read here, and
         * subclasses handle only the trailer through the three remainder hooks.
         */
        protected abstract static class AbstractSerializer<T extends AbstractRequest> extends VersionDependent<NodeSyncVerbs.NodeSyncVersion> implements Serializer<T>
        {
            private final Serializer<Segment> segmentSerializer;

            protected AbstractSerializer(NodeSyncVerbs.NodeSyncVersion v)
            {
                super(v);
                // Resolved once per protocol version, so the segment encoding always matches the
                // version this serializer was built for.
                this.segmentSerializer = Segment.serializers.get(v);
            }

            public void serialize(T request, DataOutputPlus out) throws IOException
            {
                UUIDSerializer.serializer.serialize(request.validationId, out);
                segmentSerializer.serialize(request.segment, out);
                // The trailer must come after the header, because deserialize reads the header
                // first and then hands the rest of the stream to deserializeRemainder.
                serializeRemainder(request, out);
            }

            protected void serializeRemainder(T request, DataOutputPlus out) throws IOException
            {
                // Default empty, can be overridden by subclasses.
            }

            public T deserialize(DataInputPlus in) throws IOException
            {
                UUID validationId = UUIDSerializer.serializer.deserialize(in);
                Segment segment = segmentSerializer.deserialize(in);
                // Subclasses must read exactly what their serializeRemainder wrote, or the next
                // message on the stream is misread.
                return deserializeRemainder(validationId, segment, in);
            }

            protected abstract T deserializeRemainder(UUID validationId, Segment segment, DataInputPlus in) throws IOException;

            public long serializedSize(T request)
            {
                // The sum must equal the bytes serialize writes: header parts plus whatever
                // remainderSerializedSize reports for the trailer.
                return UUIDSerializer.serializer.serializedSize(request.validationId)
                       + segmentSerializer.serializedSize(request.segment)
                       + remainderSerializedSize(request);
            }

            /**
             * Override this together with serializeRemainder so the size and the written bytes
             * stay in step.
             */
            protected long remainderSerializedSize(T request)
            {
                return 0; // Default empty, can be overridden by subclasses.
            }
        }
    }

    public static class StartRequest extends AbstractRequest
    {
        /**
         * One serializer per NodeSyncVersion, each built by passing that version to the
         * RequestSerializer constructor.
         */
        public static final Versioned<NodeSyncVerbs.NodeSyncVersion, Serializer<StartRequest>> serializers =
            NodeSyncVerbs.NodeSyncVersion.versioned(RequestSerializer::new);

        StartRequest(UUID validationId, Segment segment)
        {
            super(validationId, segment);
        }

        /**
         * The returned future completes with a StartResponse that wraps the long produced by the
         * tracker's onValidationStart future.
         */
        CompletableFuture<StartResponse> handle(InetAddress from)
        {
            ColumnFamilyStore store = ColumnFamilyStore.getIfExists(segment.table);
            // If we don't have this table anymore, we just don't modify the status.
            if (store == null)
                return CompletableFuture.completedFuture(new StartResponse(Long.MIN_VALUE));

            // The sender's address and the validation ID are passed so the tracker can tie this
            // start to the matching end or cancel.
            return store.nodeSyncTracker
                        .onValidationStart(from, validationId, segment.range)
                        .thenApply(StartResponse::new);
        }

        private static class RequestSerializer extends AbstractSerializer<StartRequest>
        {
            RequestSerializer(NodeSyncVerbs.NodeSyncVersion v)
            {
                super(v);
            }

            /**
             * A start request has no trailer, so nothing is read past the header.
             */
            @Override
            protected StartRequest deserializeRemainder(UUID validationId, Segment segment, DataInputPlus in)
            {
                return new StartRequest(validationId, segment);
            }
        }
    }

    public static class StartResponse
    {
        public static final Versioned<NodeSyncVerbs.NodeSyncVersion, Serializer<StartResponse>> serializers =
            NodeSyncVerbs.NodeSyncVersion.versioned(ResponseSerializer::new);

        /**
         * Set to Long.MIN_VALUE when the replica no longer has the table; otherwise it is the
         * value returned by the tracker.
         */
        private final long minTimestampSinceLastValidation;

        StartResponse(long minTimestampSinceLastValidation)
        {
            this.minTimestampSinceLastValidation = minTimestampSinceLastValidation;
        }

        long minTimestampSinceLastValidation()
        {
            return minTimestampSinceLastValidation;
        }

        /**
         * Has no request header; the whole message is the single long below, whatever the version.
         */
        private static class ResponseSerializer extends VersionDependent<NodeSyncVerbs.NodeSyncVersion> implements Serializer<StartResponse>
        {
            ResponseSerializer(NodeSyncVerbs.NodeSyncVersion v)
            {
                super(v);
            }

            public void serialize(StartResponse response, DataOutputPlus out) throws IOException
            {
                // A fixed-width long, so serializedSize below is always TypeSizes.sizeof(long).
                out.writeLong(response.minTimestampSinceLastValidation);
            }

            public StartResponse deserialize(DataInputPlus in) throws IOException
            {
                long minTimestampSinceLastValidation = in.readLong();
                return new StartResponse(minTimestampSinceLastValidation);
            }

            public long serializedSize(StartResponse response)
            {
                return TypeSizes.sizeof(response.minTimestampSinceLastValidation);
            }
        }
    }

    public static class EndRequest extends AbstractRequest
    {
        public static final Versioned<NodeSyncVerbs.NodeSyncVersion, Serializer<EndRequest>> serializers =
            NodeSyncVerbs.NodeSyncVersion.versioned(RequestSerializer::new);

        /**
         * Sent as the single-byte code from ValidationOutcome.code() and rebuilt with fromCode on
         * the replica.
         */
        private final ValidationOutcome outcome;

        EndRequest(UUID validationId, Segment segment, ValidationOutcome outcome)
        {
            super(validationId, segment);
            this.outcome = outcome;
        }

        /**
         * The future completes once the tracker has recorded the outcome for the segment's range.
         */
        CompletableFuture<Void> handle(InetAddress from)
        {
            ColumnFamilyStore store = ColumnFamilyStore.getIfExists(segment.table);
            // If we don't have this table anymore, we just don't modify the status.
            if (store == null)
                return CompletableFuture.completedFuture(null);

            return store.nodeSyncTracker
                        .onValidationEnd(from, validationId, segment.range, outcome);
        }

        private static class RequestSerializer extends AbstractSerializer<EndRequest>
        {
            RequestSerializer(NodeSyncVerbs.NodeSyncVersion v)
            {
                super(v);
            }

            @Override
            protected void serializeRemainder(EndRequest request, DataOutputPlus out) throws IOException
            {
                // The only trailer of an end request, placed right after the shared header.
                out.writeByte(request.outcome.code());
            }

            protected EndRequest deserializeRemainder(UUID validationId, Segment segment, DataInputPlus in) throws IOException
            {
                // Reads the byte written by serializeRemainder and maps it back to an outcome with
                // fromCode.
                ValidationOutcome outcome = ValidationOutcome.fromCode(in.readByte());
                return new EndRequest(validationId, segment, outcome);
            }

            @Override
            protected long remainderSerializedSize(EndRequest request)
            {
                // Must match the one byte written above, or serializedSize disagrees with the
                // actual output.
                return TypeSizes.sizeof(request.outcome.code());
            }
        }
    }

    public static class CancelRequest extends AbstractRequest
    {
        public static final Versioned<NodeSyncVerbs.NodeSyncVersion, Serializer<CancelRequest>> serializers =
            NodeSyncVerbs.NodeSyncVersion.versioned(RequestSerializer::new);

        CancelRequest(UUID validationId, Segment segment)
        {
            super(validationId, segment);
        }

        /**
         * Unlike start and end, only the validation ID is passed to the tracker, not the segment's
         * range.
         */
        CompletableFuture<Void> handle(InetAddress from)
        {
            ColumnFamilyStore store = ColumnFamilyStore.getIfExists(segment.table);
            // If we don't have this table anymore, we just don't modify the status.
            if (store == null)
                return CompletableFuture.completedFuture(null);

            return store.nodeSyncTracker
                        .onValidationCanceled(from, validationId);
        }

        /**
         * A cancel request has no trailer, so the inherited remainder hooks that write nothing and
         * add zero size are kept.
         */
        private static class RequestSerializer extends AbstractRequest.AbstractSerializer<CancelRequest>
        {
            RequestSerializer(NodeSyncVerbs.NodeSyncVersion v)
            {
                super(v);
            }

            @Override
            protected CancelRequest deserializeRemainder(UUID validationId, Segment segment, DataInputPlus in)
            {
                return new CancelRequest(validationId, segment);
            }
        }
    }
}
