/*
 * Generates random lightning records as a Source and passes each one to onData in a loop until the
 * thread is interrupted or canRun() turns false. run() paces the loop with a fixed-rate wait, a
 * random sleep or a one-millisecond pause while back-filling. It then calls createLightning(),
 * which works out a timestamp from the clock, the offset, the back-fill progress and the
 * fixed-rate slot. That method hands off to createLightning(long), which fills every other field
 * at random and builds an LDSimulated. fixedRateLast and fillCount are shared between run() and
 * createLightning(), so setProperties should finish before run() starts.
 */
package com.landetia.lightning.ld;

import com.landetia.lightning.source.Source;

import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.Properties;
import java.util.Random;

/**
 * Simple LD data simulator, generating random lightning data.
 */
public final class LDSimulator extends Source {
    /**
     * Supplies every random value used for position, signal, sensor details, burst content and
     * random-mode sleeps.
     */
    private transient Random randomNumGenerator = new SecureRandom();

    /** Send data on a fixed rate, else completely random */
    private boolean fixedRate = true;
    /** Track the timestamp from last sent message */
    private long fixedRateLast = 0;

    /** Whether this generator is simulating altitude */
    private boolean simulatedAltitude;
    /** The minimum value used for simulated altitude */
    private float minAltKm;
    /** The maximum value used for simulated altitude */
    private float maxAltKm;

    /** The number of messages generated each send */
    private int burstCount = 1;
    /** Maximum sleep between sends, in milliseconds */
    private int sleepMillsMax = 1000;

    // We simulate the rough and upper range of CONUS
    private transient double minLon = -130.0;
    /**
     * The box's bounds are exclusive and are not checked against each other here; an empty or
     * inverted box is handled where events are placed.
     */
    private transient double minLat = 10.0;
    private transient double maxLon = -55.0;
    private transient double maxLat = 50.0;

    private transient long timeOffsetMillis = 0;
    /**
     * Fraction of events whose signal stays positive; the rest are negated.
     */
    private transient double percentPositive = 0.10;
    private transient double signalBase = 300.0;
    private transient double signalRange = 200.0;
    /**
     * Threshold for the multiplicity loop: a higher value gives fewer strokes per flash.
     */
    private transient double multiFactor = 0.5;

    // Detail about simulated event
    private transient int     maxSensors = 12;
    private transient double  percentCloud = 0.10;
    private transient double  percentSignal = 0.0;
    private transient double  percentAngle = 0.8;
    private transient double  degreesFreedomMax = 3.0;

    /** Number of back-dated events still to generate */
    private transient int fillCount = 0;
    /* To track the percentage we are during fill */
    private transient int fillCountInit = 0;
    /** Number of minutes over which back-dated events are spread */
    private transient int fillMinutes = 600;

    /**
     * The default constructor just does the basics.
     * Further configuration happens with {@link #setProperties}
     */
    public LDSimulator() {
        minAltKm = 0.0F;
        // A maximum below the minimum leaves altitude simulation off until properties supply a
        // maximum of at least the minimum.
        maxAltKm = -1.0F;
        simulatedAltitude = false;
    }

    /**
     * Configure the Source from Properties.
     * Valid properties include:
     *    fixedRate, burstCount, minAltKm, maxAltKm, sleepMillis, offsetMillis,
     *    fillCount, fillMinutes, minLatDeg, minLonDeg, maxLatDeg, maxLonDeg
     * @return null or an exception.
     */
    public Exception setProperties(Properties props) {
        // Failures are returned rather than thrown; any properties applied before the failing one
        // stay in effect.
        Exception rc = null;
        try {
            Boolean b = propsBoolean(props, "fixedRate");
            if (b != null) {
                fixedRate = b;
            }
            Number n = propsNum(props, "burstCount");
            if (n != null) {
                int val = n.intValue();
                if (val >= 0) {
                    burstCount = val;
                }
            }
            n = propsNum(props, "minAltKm");
            if (n != null) {
                minAltKm = n.floatValue();
            }
            n = propsNum(props, "maxAltKm");
            if (n != null) {
                maxAltKm = n.floatValue();
            }
            // Recomputed on every call from the current values: for example, minAltKm=0 and
            // maxAltKm=15 enables altitude, while giving only minAltKm=0 leaves the maximum at -1
            // and altitude off.
            simulatedAltitude = maxAltKm >= minAltKm;
            n = propsNum(props, "sleepMillis");
            if (n != null) {
                int val = n.intValue();
                // Sleeps of 10 ms or less are ignored so that the loop cannot spin.
                if (val > 10) {
                    sleepMillsMax = val;
                }
            }
            n = propsNum(props, "offsetMillis");
            if (n != null) {
                long val = n.longValue();
                if ((val > 0) && (val < 1000000)) {
                    timeOffsetMillis = val;
                }
            }
            n = propsNum(props, "fillCount");
            if (n != null) {
                int val = n.intValue();
                if ((val > 0) && (val < 1000000)) {
                    fillCount = val;
                    fillCountInit = val;
                }
            }
            n = propsNum(props, "fillMinutes");
            if (n != null) {
                int val = n.intValue();
                if (val > 0) {
                    fillMinutes = val;
                }
            }
            n = propsNum(props, "minLatDeg");
            if (n != null) {
                double val = n.doubleValue();
                if ((val > -90.0) && (val < 90.0)) {
                    minLat = val;
                }
            }
            n = propsNum(props, "minLonDeg");
            if (n != null) {
                double val = n.doubleValue();
                if ((val > -180.0) && (val < 180.0)) {
                    minLon = val;
                }
            }
            n = propsNum(props, "maxLatDeg");
            if (n != null) {
                double val = n.doubleValue();
                if ((val > -90.0) && (val < 90.0)) {
                    maxLat = val;
                }
            }
            n = propsNum(props, "maxLonDeg");
            if (n != null) {
                double val = n.doubleValue();
                if ((val > -180.0) && (val < 180.0)) {
                    maxLon = val;
                }
            }
        } catch (Exception e) {
            // For example, a non-numeric value such as "abc" makes Double.valueOf throw
            // NumberFormatException, which ends parsing here.
            rc = e;
        }
        return rc;
    }

    private Boolean propsBoolean(Properties props, String key) {
        String val = props.getProperty(key);
        // Boolean.valueOf yields true only for "true" in any letter case; any other text yields
        // false.
        return (val == null) ? null : Boolean.valueOf(val);
    }

    private Number propsNum(Properties props, String key) {
        String val = props.getProperty(key);
        // Every number is parsed as a double, so "2.7" given for burstCount becomes 2 through
        // intValue truncation.
        return (val == null) ? null : Double.valueOf(val);
    }

    /** Generate a single lightning record with the current system-time */
    public LD createLightning() {
        long timeMillis = System.currentTimeMillis() - timeOffsetMillis;
        if (fillCount > 0) {
            // Skew the startup by further fillMinutes ago
            timeMillis -= ((long)fillCount * (long)fillMinutes * 60 * 1000) / fillCountInit;
            fillCount--;
        }
        if (fixedRate) {
            if (fixedRateLast == 0) {
                // Round down to a multiple of sleepMillis
                fixedRateLast = ((timeMillis + timeOffsetMillis) / sleepMillsMax) * sleepMillsMax;
            } else {
                fixedRateLast += sleepMillsMax;
            }
            timeMillis = fixedRateLast;
        }
        // Converts milliseconds to nanoseconds, the unit createLightning(long) expects.
        return createLightning(timeMillis * 1000000);
    }

    /** Generate a single lightning record with the supplied timestamp. */
    public LD createLightning(long timeNanos) {
        double degDistLat = maxLat - minLat;
        double degDistLon = maxLon - minLon;

        double latRad, lonRad;
        // When the box has no positive width on either axis, every event is placed at the min
        // corner instead of at random.
        if ((degDistLat > 0) && (degDistLon > 0)) {
            latRad = LD.convertDegToRad(minLat + (randomNumGenerator.nextDouble() * degDistLat));
            lonRad = LD.convertDegToRad(minLon + (randomNumGenerator.nextDouble() * degDistLon));
        } else {
            latRad = LD.convertDegToRad(minLat);
            lonRad = LD.convertDegToRad(minLon);
        }
        // The magnitude falls in [300, 500) with the defaults.
        double signal = signalBase + signalRange * randomNumGenerator.nextDouble();
        if (randomNumGenerator.nextDouble() > percentPositive) {
            signal = -signal;
        }
        byte mult = 1;
        double multFactor = randomNumGenerator.nextDouble();
        double multAccum = multFactor;
        // multAccum holds f^(i+2), and mult grows while that stays at or above multiFactor. With
        // f=0.9 the run goes 0.81, 0.729, 0.656, 0.590, 0.531, then 0.478 breaks, giving 6. The
        // result is capped at 13.
        for (int i = 0; i < 12; ++i) {
            multAccum *= multFactor;
            if (multAccum < multiFactor) {
                break;
            }
            ++mult;
        }

        // Truncation gives 2 to 11 sensors with maxSensors=12.
        byte numSensors = (byte)(2 + randomNumGenerator.nextDouble() * (maxSensors - 2));
        boolean isCloud = (randomNumGenerator.nextDouble() < percentCloud);
        boolean usedSignal = (randomNumGenerator.nextDouble() < percentSignal);
        // A time-based solution needs at least four sensors.
        boolean usedTime = (numSensors >= 4) && (randomNumGenerator.nextDouble() < percentAngle);
        // Whenever time is not used, the angle is, so every event has at least one method.
        boolean usedAngle = !usedTime || (randomNumGenerator.nextDouble() < percentAngle);
        // Truncates to a value from 1 to 3.
        byte degreesFreedom = (byte)(1.0 + randomNumGenerator.nextDouble() * degreesFreedomMax); 

        // Arbitrary values for the remaining event details
        float ellAzimuth = (float)(randomNumGenerator.nextDouble() * Math.PI);
        float ellSemiMajor = (float)(8.0 * (randomNumGenerator.nextDouble() + .10));
        // The semi-major axis lies in [0.8, 8.8), and the semi-minor axis is always 90% of it.
        float ellSemiMinor = (float)(ellSemiMajor * .90);
        float chiSquare = (float)(randomNumGenerator.nextDouble());
        float riseTime = (float)(50.0 + randomNumGenerator.nextDouble() * 200);
        float peakToZero = (float)(50.0 + randomNumGenerator.nextDouble() * 400);
        float maxRateOfRise = (float)(1.0 + randomNumGenerator.nextDouble() * 10);
        float alt = 0;
        if (simulatedAltitude) {
            alt = (float)(minAltKm + (randomNumGenerator.nextDouble() * (maxAltKm - minAltKm)));
        }
        // The signal is scaled by ten and truncated toward zero, e.g. -345.67 becomes -3456.
        return new LDSimulated(
                timeNanos,
                (float)latRad, (float)lonRad, simulatedAltitude, alt,
                (int) (signal * 10.0), mult, numSensors, degreesFreedom,
                isCloud, usedAngle, usedSignal, usedTime,
                ellAzimuth, ellSemiMajor, ellSemiMinor, chiSquare,
                riseTime, peakToZero, maxRateOfRise, true
                );
    }

    @Override
    public void run() {
        Thread thisThread = Thread.currentThread();
        thisThread.setName("LD Simulator");
        Long runId = thisThread.getId();
        log.debug("Starting LD Simulator #{}", runId);
        // The source reports itself connected for as long as the loop runs, and disconnected after
        // it ends.
        markConnected(true);
        try {
            long lastSecTime = -1;
            int dataCnt = 0;
            while (!thisThread.isInterrupted() && canRun()) {
                if (fillCount > 0) {
                    // In case we are hogging the onData call-out, sleep at
                    // least a millisecond to let message processing catch up.
                    Thread.sleep(1);
                } else if (fixedRate) {
                    long curTime = System.currentTimeMillis();
                    // Waits until the next slot, e.g. last slot 12,000, interval 1000 and now
                    // 12,400 gives a 600 ms sleep.
                    if ((fixedRateLast + sleepMillsMax) > curTime) {
                        int smsecs = (int)((fixedRateLast + sleepMillsMax) - curTime);
                        Thread.sleep(smsecs);
                    } else if ((fixedRateLast + (sleepMillsMax * 16)) < curTime) {
                        // Out of sync with the system clock...
                        if (log.isTraceEnabled() && (fixedRateLast != 0)) {
                            log.trace("LDSimulator #{} Last: {}, now: {}", runId, new Timestamp(fixedRateLast), new Timestamp(curTime));
                        }
                        // When the clock has run more than 16 intervals past the last slot,
                        // clearing it makes the next createLightning re-anchor to the current
                        // clock instead of emitting a long catch-up run.
                        fixedRateLast = 0;
                    }
                } else {
                    // Random mode sleeps anywhere from 0 up to sleepMillsMax, and the event takes
                    // the current clock time.
                    int smsecs = (int) (randomNumGenerator.nextDouble() * sleepMillsMax);
                    Thread.sleep(smsecs);
                }
                LD ld = createLightning();
                if (log.isDebugEnabled()) {
                    // Counts events per wall-second of event time, logging each completed second
                    // when it rolls over.
                    long curSecTime = ld.getTimeMillis() / 1000;
                    if (lastSecTime != curSecTime) {
                        if (lastSecTime > 0) {
                            log.debug("LDSimulator #{}: {} events in second starting at: {}", runId, dataCnt, new Timestamp(lastSecTime * 1000));
                        }
                        dataCnt = 0;
                        lastSecTime = curSecTime;
                    }
                    dataCnt += burstCount;
                }
                onData(ld);
                if (burstCount > 1) {
                    long bTimeNanos = ld.getTimeNanos();
                    // Extra burst events follow the first at 1,000,000/burstCount ns steps, e.g.
                    // 250,000 ns for a burst of 4, so a burst fits within one millisecond.
                    long aTimeNanos = (1000000 / burstCount);
                    for (int i = 1; i < burstCount; ++i) {
                        bTimeNanos += aTimeNanos;
                        onData(createLightning(bTimeNanos));
                        ++dataCnt;
                    }
                }
            }
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag that the caught exception cleared, so code above can
            // still see the interruption.
            Thread.currentThread().interrupt();
        }
        markConnected(false);
        log.info("LDSimulator #{} ending", runId);
    }
}
