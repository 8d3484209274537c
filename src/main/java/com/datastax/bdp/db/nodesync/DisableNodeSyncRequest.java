package com.datastax.bdp.db.nodesync;

import java.io.IOException;

import org.apache.cassandra.db.TypeSizes;
import org.apache.cassandra.io.util.DataInputPlus;
import org.apache.cassandra.io.util.DataOutputPlus;
import org.apache.cassandra.utils.Serializer;

/**
 * A request sent on a specific node to disable NodeSync validation.
 */
public class DisableNodeSyncRequest
{
    /**
     * The wire form is a single boolean, so serialize, deserialize and serializedSize must be
     * changed together if a field is ever added.
     */
    public static final Serializer<DisableNodeSyncRequest> serializer = new Serializer<DisableNodeSyncRequest>()
    {
        public void serialize(DisableNodeSyncRequest request, DataOutputPlus out) throws IOException
        {
            out.writeBoolean(request.force);
        }

        public DisableNodeSyncRequest deserialize(DataInputPlus in) throws IOException
        {
            return new DisableNodeSyncRequest(in.readBoolean());
        }

        public long serializedSize(DisableNodeSyncRequest request)
        {
            // Must match the single writeBoolean in serialize.
            return TypeSizes.sizeof(request.force);
        }
    };

    /**
     * Whether the request was made with the force flag.
     */
    private boolean force;

    public DisableNodeSyncRequest(boolean force)
    {
        this.force = force;
    }

    /**
     * @return {@code true} if the request was made with the force flag.
     */
    public boolean isForce()
    {
        return force;
    }
}
