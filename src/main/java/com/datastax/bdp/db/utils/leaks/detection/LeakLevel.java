/*
 * Declares two levels, FIRST_LEVEL and SECOND_LEVEL, with no behavior.
 */
package com.datastax.bdp.db.utils.leaks.detection;

public enum LeakLevel
{
    FIRST_LEVEL,

    SECOND_LEVEL
}
