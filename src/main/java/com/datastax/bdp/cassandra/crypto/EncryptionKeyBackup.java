/*
 * Describes one backed up encryption key as an immutable value built through its Builder, and puts
 * the key back with restore(), which loads the named restorer class by reflection and hands it
 * this value. Instances order, compare equal and hash by all seven fields, so sorted sets and maps
 * of them hold each distinct key once.
 */
package com.datastax.bdp.cassandra.crypto;

import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * A key that encrypted backed up sstables, with what restoring it takes: the class of the
 * {@link KeyRestorer} that puts it back into its store, its cipher, strength and type, whether it
 * is global to the cluster or local to a node, and its provider's metadata. The key itself may be
 * left out when its store keeps it.
 */
public final class EncryptionKeyBackup implements Comparable<EncryptionKeyBackup>
{
    /**
     * Ties on one field fall to the next: restorer class, cipher, strength, key type, scope (false
     * before true), key with an absent key first, then metadata. Metadata compares by its text;
     * because it is always a TreeMap, equal maps print their entries in the same key order and so
     * compare equal.
     */
    private static final Comparator<EncryptionKeyBackup> ORDER = Comparator.<EncryptionKeyBackup, String>comparing(k -> k.keyRestorerClassName)
                                                                           .thenComparing(k -> k.cipher)
                                                                           .thenComparingInt(k -> k.strength)
                                                                           .thenComparing(k -> k.keyType)
                                                                           .thenComparing(k -> k.isGlobal)
                                                                           .thenComparing(k -> k.key, Comparator.nullsFirst(Comparator.naturalOrder()))
                                                                           .thenComparing(k -> k.metadata.toString());

    public final String keyRestorerClassName;
    public final String cipher;
    public final int strength;
    public final String key;
    public final String keyType;
    public final boolean isGlobal;
    public final Map<String, String> metadata;

    private EncryptionKeyBackup(Builder builder)
    {
        this.keyRestorerClassName = builder.keyRestorerClassName;
        this.cipher = builder.cipher;
        this.strength = builder.strength;
        this.key = builder.key;
        this.keyType = builder.keyType;
        this.isGlobal = builder.isGlobal;
        // Copied into a fresh sorted map, so later withMetadataProperty calls on the same builder
        // do not change an instance already built.
        this.metadata = new TreeMap<>(builder.metadata);
    }

    public static Builder builder(String keyRestorerClassName)
    {
        return new Builder(keyRestorerClassName);
    }

    public boolean isGlobal()
    {
        return isGlobal;
    }

    /**
     * Puts the key back into its store through a new instance of its restorer class.
     */
    public void restore()
    {
        KeyRestorer restorer;
        try
        {
            // The class needs a no-argument constructor; a missing class or constructor, or a
            // class that is no KeyRestorer, is rethrown as RestoreEncryptionKeyException.
            restorer = (KeyRestorer) Class.forName(keyRestorerClassName).getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException | ClassCastException e)
        {
            throw new RestoreEncryptionKeyException("Unable to create the key restorer " + keyRestorerClassName, e);
        }
        // Outside the try, so any exception the restorer itself throws passes up unwrapped.
        restorer.restoreKey(this);
    }

    @Override
    public int compareTo(EncryptionKeyBackup other)
    {
        return ORDER.compare(this, other);
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality follows compareTo, so it agrees with ORDER field for field.
        return o instanceof EncryptionKeyBackup && compareTo((EncryptionKeyBackup) o) == 0;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(keyRestorerClassName, cipher, strength, key, keyType, isGlobal, metadata);
    }

    public static final class Builder
    {
        private final String keyRestorerClassName;
        private final Map<String, String> metadata = new TreeMap<>();
        /**
         * Unset fields keep their defaults: null cipher, key and key type, strength 0 and isGlobal
         * false.
         */
        private String cipher;
        private int strength;
        private String key;
        private String keyType;
        private boolean isGlobal;

        private Builder(String keyRestorerClassName)
        {
            this.keyRestorerClassName = keyRestorerClassName;
        }

        public Builder withCipher(String cipher)
        {
            this.cipher = cipher;
            return this;
        }

        public Builder withStrength(int strength)
        {
            this.strength = strength;
            return this;
        }

        public Builder withKey(String key)
        {
            this.key = key;
            return this;
        }

        public Builder withKeyType(String keyType)
        {
            this.keyType = keyType;
            return this;
        }

        public Builder isGlobal(boolean isGlobal)
        {
            this.isGlobal = isGlobal;
            return this;
        }

        public Builder withMetadataProperty(String name, String value)
        {
            // A repeated name replaces the earlier value; the map is sorted by name, so a null
            // name is refused with a NullPointerException.
            metadata.put(name, value);
            return this;
        }

        public EncryptionKeyBackup build()
        {
            return new EncryptionKeyBackup(this);
        }
    }
}
