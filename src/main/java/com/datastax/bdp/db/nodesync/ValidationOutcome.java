package com.datastax.bdp.db.nodesync;

/**
 * How the validation of a segment ended, sent to the replicas as a one-byte code.
 */
public enum ValidationOutcome
{
    /** All replicas took part and were found in sync. */
    IN_SYNC((byte) 0),
    /** All replicas took part and their differences were repaired. */
    REPAIRED((byte) 1),
    /** Not all replicas could take part. */
    UNCOMPLETED((byte) 2),
    /** The validation failed with an error. */
    FAILED((byte) 3);

    private final byte code;

    ValidationOutcome(byte code)
    {
        this.code = code;
    }

    public byte code()
    {
        return code;
    }

    public static ValidationOutcome fromCode(byte code)
    {
        for (ValidationOutcome outcome : values())
        {
            if (outcome.code == code)
                return outcome;
        }
        throw new IllegalArgumentException("Invalid validation outcome code " + code);
    }

    /** Whether the segment is known to be in sync on all its replicas after the validation. */
    public boolean wasSuccessful()
    {
        return this == IN_SYNC || this == REPAIRED;
    }
}
