package com.datastax.bdp.cassandra.crypto;

import java.util.List;

import javax.crypto.SecretKey;

public interface IKeyProvider
{
    /**
     * Access and generation failures are reported through separate checked exceptions.
     */
    public SecretKey getSecretKey(String algorithm, int size) throws KeyAccessException, KeyGenerationException;

    /**
     * Get the backup keys which will be used to encrypt the backup data
     * in the data bundle.
     *
     * @return  backup keys to encrypt the backups with
     */
    public List<EncryptionKeyBackup> getEncryptionKeyBackups(String algorithm, int size);
}
