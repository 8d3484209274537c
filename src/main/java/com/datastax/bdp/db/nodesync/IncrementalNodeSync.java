package com.datastax.bdp.db.nodesync;

/**
 * Constants used by incremental NodeSync.
 */
public class IncrementalNodeSync
{
    public static final long NO_UPDATES_SINCE_LAST = Long.MAX_VALUE;

    /**
     * This marker and INCREMENTAL_TRACKER_IS_ENABLING differ by one and must stay distinct.
     */
    static final long NOT_INCREMENTAL = Long.MIN_VALUE;
    /*
     * Marks that the incremental tracker is being enabled.
     *
     * Stands for MIN+1
     */
    static final long INCREMENTAL_TRACKER_IS_ENABLING = Long.MIN_VALUE + 1;

}
