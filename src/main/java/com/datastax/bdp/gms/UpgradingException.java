package com.datastax.bdp.gms;

/**
 * Indicates that a node is still not fully upgraded.
 *
 */
public class UpgradingException extends RuntimeException
{
    /**
     * Unchecked, so callers need not declare or catch it.
     */
    public UpgradingException(String msg)
    {
        super(msg);
    }
}
