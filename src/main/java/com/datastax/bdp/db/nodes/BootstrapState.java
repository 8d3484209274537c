/*
 * Lists the bootstrap states a node can report. The constants carry no data or behavior.
 */
package com.datastax.bdp.db.nodes;

public enum BootstrapState
{
    NEEDS_BOOTSTRAP,
    COMPLETED,
    IN_PROGRESS,
    DECOMMISSIONED,
}
