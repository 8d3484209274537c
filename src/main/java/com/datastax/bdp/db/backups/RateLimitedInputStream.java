package com.datastax.bdp.db.backups;

import com.google.common.util.concurrent.RateLimiter;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that takes one permit of its rate limiter per byte read; without a limiter it
 * reads at full speed.
 */
public class RateLimitedInputStream extends FilterInputStream
{
    private final RateLimiter rateLimiter;

    public RateLimitedInputStream(InputStream in, RateLimiter rateLimiter)
    {
        super(in);
        this.rateLimiter = rateLimiter;
    }

    @Override
    public int read() throws IOException
    {
        int b = super.read();
        if (b >= 0 && rateLimiter != null)
            rateLimiter.acquire();
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException
    {
        int n = super.read(buffer, offset, length);
        if (n > 0 && rateLimiter != null)
            rateLimiter.acquire(n);
        return n;
    }
}
