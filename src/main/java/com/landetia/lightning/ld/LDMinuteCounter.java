package com.landetia.lightning.ld;

import com.landetia.circularcache.DataListener;
import com.landetia.circularcache.TimedCounter;

/**
 * Track # of LTG per minute over a window of minutes
 */
public final class LDMinuteCounter implements DataListener<LD>
{
    /**
     * Window length in minutes used by the no-argument constructor.
     */
    public static final int DEFAULT_MINS = 15;

    private final TimedCounter counter;

    public LDMinuteCounter()
    {
        this(DEFAULT_MINS);
    }

    public LDMinuteCounter(int mins)
    {
        counter = new TimedCounter(mins);
    }

    @Override
    public void onData(LD dataToProcess)
    {
        // Counts by the strike's own time, not its arrival time; the returned total is not used
        // here.
        counter.incrForTimestampAndGetTotal(dataToProcess.getTimeMillis());
    }

    /** @return timed counter instance */
    public TimedCounter getCounter()
    {
        return counter;
    }
}
