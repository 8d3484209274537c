/*
 * Integer percentage helper in which a zero maximum counts as complete (100).
 */
package com.datastax.bdp.db.backups.utils;

public final class Maths
{
    public static int percentage(long value, long maxValue)
    {
        assert maxValue >= 0;
        // Divides in double and truncates toward zero, so 1 of 3 gives 33. A value above maxValue
        // yields more than 100.
        return maxValue == 0 ? 100 : (int) (value * 100. / maxValue);
    }

    private Maths()
    {
    }
}
