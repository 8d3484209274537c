/*
 * Unchecked exception that callers need not declare or catch, carrying a message and optionally
 * the underlying cause.
 */
package com.datastax.bdp.cassandra.crypto;

public final class RestoreEncryptionKeyException extends RuntimeException
{
    public RestoreEncryptionKeyException(String msg)
    {
        super(msg);
    }

    /**
     * Chains the original throwable so its stack trace appears beneath this message.
     */
    public RestoreEncryptionKeyException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
