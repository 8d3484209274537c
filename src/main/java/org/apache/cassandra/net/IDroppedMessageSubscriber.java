package org.apache.cassandra.net;

import java.util.List;

/**
 * Implement this interface to subscribe to dropped messages and process them any way suited
 */
public interface IDroppedMessageSubscriber
{
    /**
     * Reports dropped message statistics.
     * @param droppedMessageGroupStats aggregated metrics on some set of dropped messages
     */
    void onMessageDropped(List<DroppedMessages.DroppedMessageGroupStats> droppedMessageGroupStats);
}
