package com.datastax.bdp.db.nodesync;

import java.util.function.Function;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.net.Verb;
import org.apache.cassandra.net.VerbGroup;
import org.apache.cassandra.net.Verbs;
import org.apache.cassandra.utils.versioning.Version;
import org.apache.cassandra.utils.versioning.Versioned;

/**
 * Verb group of the requests a node validating a {@link Segment} sends to the segment's replicas:
 * each request is handed to its own {@code handle} on the replica.
 */
public class NodeSyncVerbs extends VerbGroup<NodeSyncVerbs.NodeSyncVersion>
{
    /**
     * Wire protocol versions for this group.
     */
    public enum NodeSyncVersion implements Version<NodeSyncVersion>
    {
        V1;

        /**
         * Builds one value per NodeSyncVersion from the given factory. The message classes use it
         * to get a serializer for each version.
         */
        public static <T> Versioned<NodeSyncVersion, T> versioned(Function<NodeSyncVersion, ? extends T> function)
        {
            return new Versioned<>(NodeSyncVersion.class, function);
        }
    }

    public final Verb.RequestResponse<ValidationMessages.StartRequest, ValidationMessages.StartResponse> VALIDATION_START;
    public final Verb.AckedRequest<ValidationMessages.EndRequest> VALIDATION_END;
    public final Verb.AckedRequest<ValidationMessages.CancelRequest> VALIDATION_CANCEL;

    public NodeSyncVerbs(Verbs.Group id)
    {
        super(id, true, NodeSyncVersion.class);

        RegistrationHelper helper = helper();

        VALIDATION_START = helper.requestResponse("VALIDATION_START", ValidationMessages.StartRequest.class, ValidationMessages.StartResponse.class)
                                 .timeout(DatabaseDescriptor::getRpcTimeout)
                                 .handler((from, request) -> request.handle(from));

        VALIDATION_END = helper.ackedRequest("VALIDATION_END", ValidationMessages.EndRequest.class)
                               .timeout(DatabaseDescriptor::getRpcTimeout)
                               .handler((from, request) -> request.handle(from));

        VALIDATION_CANCEL = helper.ackedRequest("VALIDATION_CANCEL", ValidationMessages.CancelRequest.class)
                                  .timeout(DatabaseDescriptor::getRpcTimeout)
                                  .handler((from, request) -> request.handle(from));
    }
}
