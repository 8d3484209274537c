/*
 * Holds the TDE system key directory path in a single final field set by the constructor.
 */
package com.datastax.bdp.cassandra.crypto;

/**
 * Configuration for TDE
 */
public class TDEConfiguration
{

    public final String systemKeyDirectory;

    public TDEConfiguration(String systemKeyDirectory)
    {
        this.systemKeyDirectory = systemKeyDirectory;
    }

}
