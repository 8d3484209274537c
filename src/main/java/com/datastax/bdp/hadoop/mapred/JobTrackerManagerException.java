/*
 * Unchecked exception for job tracker management failures, built from either a cause or a message.
 */
package com.datastax.bdp.hadoop.mapred;

public class JobTrackerManagerException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public JobTrackerManagerException(Exception cause)
    {
        super(cause);
    }

    public JobTrackerManagerException(String message)
    {
        super(message);
    }

}
