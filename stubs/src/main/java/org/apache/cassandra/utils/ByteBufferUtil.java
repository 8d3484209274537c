/*
 * Stand-in for the engine's byte buffer helpers: hex text, and keys that collide under Murmur3.
 */
package org.apache.cassandra.utils;

import java.nio.ByteBuffer;
import java.util.HexFormat;

public class ByteBufferUtil
{
    public static String bytesToHex(ByteBuffer bytes)
    {
        byte[] b = new byte[bytes.remaining()];
        bytes.duplicate().get(b);
        return HexFormat.of().formatHex(b);
    }

    public static ByteBuffer hexToBytes(String hex)
    {
        return ByteBuffer.wrap(HexFormat.of().parseHex(hex));
    }

    /**
     * A key with the same 128-bit Murmur3 hash (so the same token) as the given one: its bytes, the
     * added bytes, zeros up to a whole 16-byte block, then one block chosen so that the hash state
     * before the length is mixed in equals the original's, corrected for the new length.
     */
    public static ByteBuffer generateMurmurCollision(ByteBuffer original, byte... bytesToAdd)
    {
        byte[] key = new byte[original.remaining()];
        original.duplicate().get(key);
        int blocks = (key.length + bytesToAdd.length + 15) / 16 * 16;
        byte[] collision = new byte[blocks + 16];
        System.arraycopy(key, 0, collision, 0, key.length);
        System.arraycopy(bytesToAdd, 0, collision, key.length, bytesToAdd.length);
        long[] target = MurmurHash.state(key, key.length, 0);
        target[0] ^= key.length ^ collision.length;
        target[1] ^= key.length ^ collision.length;
        long[] block = MurmurHash.blockBetween(MurmurHash.state(collision, blocks, 0), target);
        for (int i = 0; i < 16; i++)
            collision[blocks + i] = (byte) (block[i / 8] >>> (8 * (i % 8)));
        return ByteBuffer.wrap(collision);
    }
}
