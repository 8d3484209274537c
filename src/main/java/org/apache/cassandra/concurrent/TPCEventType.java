package org.apache.cassandra.concurrent;

/**
 * Thread-per-core events, with the name they are logged under and whether they are reported in tpstats.
 */
public enum TPCEventType
{
    /** Netty event loop loop spins */
    EVENTLOOP_SPIN("EventLoopSpins"),
    /** Netty event loop await yields */
    EVENTLOOP_YIELD("EventLoopYields"),
    /** Netty event loop wait parks */
    EVENTLOOP_PARK("EventLoopParks"),
    /** Netty event loop select calls */
    EVENTLOOP_SELECT_CALLS("EventLoopSelectCalls"),
    /** Netty event loop select now calls */
    EVENTLOOP_SELECT_NOW_CALLS("EventLoopSelectNowCalls"),
    /** Netty handled events */
    EVENTLOOP_SELECTOR_EVENTS("EventLoopSelectorEvents"),
    /** Netty scheduled tasks */
    EVENTLOOP_SCHEDULED_TASKS("EventLoopScheduledTasks"),
    /** Total tasks run by the netty event loops */
    EVENTLOOP_TOTAL_PROCESSED_TASKS("EventLoopProcessedTasks"),

    /** Internode messages */
    INTERNODE_MESSAGE("InternodeMessages", true),

    /** Client requests */
    CLIENT_REQUEST("ClientRequests", true);

    /**
     * Only INTERNODE_MESSAGE and CLIENT_REQUEST are reported in tpstats. All the event loop
     * counters are logged only.
     */
    private final String loggedEventName;
    private final boolean reportedInTPStats;

    /**
     * Events created with only a name are never reported in tpstats.
     */
    TPCEventType(String name)
    {
        loggedEventName = name;
        reportedInTPStats = false;
    }


    TPCEventType(String name, boolean inTPStats)
    {
        loggedEventName = name;
        reportedInTPStats = inTPStats;
    }


    /**
     * Returns the name the event is logged under. For example, CLIENT_REQUEST logs as
     * "ClientRequests".
     */
    public String loggedEventName()
    {
        return loggedEventName;
    }

    public boolean reportedInTPStats()
    {
        return reportedInTPStats;
    }
}
