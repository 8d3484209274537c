package org.apache.cassandra.concurrent;

import com.google.common.annotations.VisibleForTesting;

import org.apache.cassandra.utils.SystemTimeSource;
import org.apache.cassandra.utils.TimeSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A helper class for stopwatch sampling of an executor.
 */
public class SamplingStopwatchExecutor
{
    private final Logger logger = LoggerFactory.getLogger(SamplingStopwatchExecutor.class);

    private final TimeSource timeSource;
    private final String name;
    private final int delay;
    private final int decay;

    private int counter;
    private long time;

    /**
     * Constructor.
     *
     * @param name - a name of the executor, for logging purposes
     * @param delay - the number of times to skip stop watching
     * @param decay - the decay rate for new samples, a negative value will disable sampling
     */
    public SamplingStopwatchExecutor(String name, int delay, int decay)
    {
        this(new SystemTimeSource(), name, delay, decay);
    }

    /**
     * Constructor.  Made visible for mocking time in tests.
     *
     * @param timeSource - a time source
     * @param name - a name of the executor, for logging purposes
     * @param delay - the number of times to skip stop watching
     * @param decay - the decay rate for new samples, a negative value will disable sampling
     */
    @VisibleForTesting
    public SamplingStopwatchExecutor(TimeSource timeSource, String name, int delay, int decay)
    {
        this.timeSource = timeSource;
        this.name = name;
        this.delay = delay;
        this.decay = decay;
        this.counter = delay;
        this.time = -1;
    }

    /**
     * Runs r, but times only one run in every delay + 1. It returns the latest smoothed time in
     * nanoseconds, or -1 before the first timed run. The counter starts at delay, so the first
     * call is timed.
     */
    public long execute(Runnable r)
    {
        if(counter++ < delay)
            r.run();
        else
        {
            // With decay d > 0, a new sample weighs 1/d. For example, d = 4, a stored 100ns and a
            // new 200ns give 200*0.25 + 100*0.75 = 125ns. With d of zero or less the factor is 0,
            // so the stored value stays at the first sample.
            double factor = decay > 0 ? 1.0 / decay : 0.0;

            long time0 = timeSource.nanoTime();
            r.run();
            long time1 = timeSource.nanoTime();
            // A time that is not positive (the initial -1, or a 0ns sample) is replaced by the raw
            // sample instead of being blended.
            this.time = time > 0 ? (long)((time1 - time0) * factor + time * (1 - factor))
                                 : time1 - time0;
            counter = 0;

            logger.trace("{} took {}ns.", name, time);
        }

        return time;
    }
}
