/*
 * Stand-in for the engine's MurmurHash: the 128-bit x64 variant of MurmurHash3, and the pieces of
 * it that ByteBufferUtil.generateMurmurCollision runs backwards.
 */
package org.apache.cassandra.utils;

import java.nio.ByteBuffer;

public class MurmurHash
{
    static final long C1 = 0x87c37b91114253d5L;
    static final long C2 = 0x4cf5ad432745937fL;

    public static long[] hash3_x64_128(ByteBuffer key, int offset, int length, long seed)
    {
        byte[] bytes = new byte[length];
        key.duplicate().position(offset).get(bytes);
        long[] h = state(bytes, length, seed);
        h[0] ^= length;
        h[1] ^= length;
        h[0] += h[1];
        h[1] += h[0];
        h[0] = fmix(h[0]);
        h[1] = fmix(h[1]);
        h[0] += h[1];
        h[1] += h[0];
        return h;
    }

    /** The two halves of the state after the whole blocks and the tail, before the length is mixed in. */
    static long[] state(byte[] key, int length, long seed)
    {
        long[] h = { seed, seed };
        int blocks = length >> 4;
        for (int i = 0; i < blocks; i++)
            mixBlock(h, littleEndian(key, i * 16, 8), littleEndian(key, i * 16 + 8, 8));
        int tail = length & 15;
        if (tail > 8)
            h[1] ^= mixK2(littleEndian(key, blocks * 16 + 8, tail - 8));
        if (tail > 0)
            h[0] ^= mixK1(littleEndian(key, blocks * 16, Math.min(tail, 8)));
        return h;
    }

    static void mixBlock(long[] h, long k1, long k2)
    {
        h[0] ^= mixK1(k1);
        h[0] = Long.rotateLeft(h[0], 27) + h[1];
        h[0] = h[0] * 5 + 0x52dce729;
        h[1] ^= mixK2(k2);
        h[1] = Long.rotateLeft(h[1], 31) + h[0];
        h[1] = h[1] * 5 + 0x38495ab5;
    }

    /** The block (k1, k2) that mixBlock turns from state {@code from} into state {@code to}. */
    static long[] blockBetween(long[] from, long[] to)
    {
        long h1 = Long.rotateRight((to[0] - 0x52dce729) * inverse(5) - from[1], 27) ^ from[0];
        long h2 = Long.rotateRight((to[1] - 0x38495ab5) * inverse(5) - to[0], 31) ^ from[1];
        return new long[]{ Long.rotateRight(h1 * inverse(C2), 31) * inverse(C1),
                           Long.rotateRight(h2 * inverse(C1), 33) * inverse(C2) };
    }

    static long littleEndian(byte[] b, int offset, int count)
    {
        long k = 0;
        for (int i = count - 1; i >= 0; i--)
            k = (k << 8) | (b[offset + i] & 0xff);
        return k;
    }

    private static long mixK1(long k)
    {
        return Long.rotateLeft(k * C1, 31) * C2;
    }

    private static long mixK2(long k)
    {
        return Long.rotateLeft(k * C2, 33) * C1;
    }

    private static long fmix(long k)
    {
        k ^= k >>> 33;
        k *= 0xff51afd7ed558ccdL;
        k ^= k >>> 33;
        k *= 0xc4ceb9fe1a85ec53L;
        k ^= k >>> 33;
        return k;
    }

    /** The inverse of an odd number modulo 2^64 (Newton's iteration). */
    private static long inverse(long a)
    {
        long x = a;
        for (int i = 0; i < 5; i++)
            x *= 2 - a * x;
        return x;
    }
}
