package com.datastax.bdp.cassandra.crypto;

/**
 * Takes the same backup wrapper that IKeyProvider returns and puts its key back into the store.
 */
public interface KeyRestorer
{
    /**
     * Restore the specified key (i.e., add it to the backing store)
     * @param backup the backup wrapper containing the key to restore
     */
    void restoreKey(EncryptionKeyBackup backup);
}
