package com.landetia.lightning.ld;

import com.landetia.circularcache.PtTime;
import com.landetia.circularcache.util.Utc;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Lightning data; properly adds concept of Nanoseconds; extended into subclasses
 */
public abstract class LD implements PtTime, Serializable
{
    /**
     * Property bits reported by getProperties and tested by hasProperties; LOCATION is 1, TIME 2,
     * and so on up to ALTITUDE at 1 << 15.
     */
    public static final int   LOCATION          = 1 << 0;
    public static final int   TIME              = (LOCATION << 1);
    public static final int   SIGNAL            = (TIME << 1);
    public static final int   MULTIPLICITY      = (SIGNAL << 1);
    public static final int   RISETIME          = (MULTIPLICITY << 1);
    /**
     * Shares the RISETIME bit, so a mask with either bit tests both.
     */
    public static final int   SEMI_MAJOR_ELLIPSE= RISETIME;
    public static final int   SEMI_MINOR_ELLIPSE= (RISETIME << 1);
    public static final int   ELLIPSE_ANGLE     = (SEMI_MINOR_ELLIPSE << 1);
    public static final int   CHI_SQUARE        = (ELLIPSE_ANGLE << 1);
    public static final int   PEAK_TO_ZERO      = (CHI_SQUARE << 1);
    public static final int   MAX_RATE_OF_RISE  = (PEAK_TO_ZERO << 1);
    public static final int   NUM_SENSORS       = (MAX_RATE_OF_RISE << 1);
    public static final int   FREEDOM           = (NUM_SENSORS << 1);
    public static final int   SIMULATED         = (FREEDOM << 1);
    public static final int   CLOUD             = (SIMULATED << 1);
    public static final int   SOLUTION_USAGE    = (CLOUD << 1);
    public static final int   ALTITUDE          = (SOLUTION_USAGE << 1);


    protected LD()
    {}

    /**
     * copy over all properties from another instance 
     */
    public abstract void copy(LD ld);

    /**
     * @return latitude (rad)
     */
    public abstract double getLatRad();

    /**
     * @return longitude (rad)
     */
    public abstract double getLonRad();

    /**
     * @return latitude (deg)
     */
    @Override
    public abstract double getLatDeg();

    /**
     * @return longitude (deg)
     */
    @Override
    public abstract double getLonDeg();

    /**
     * @return time (millis since 1970)
     */
    @Override
    public abstract long getTimeMillis();

    /**
     * @return time (nanos since 1970)
     */
    @Override
    public long getTimeNanos()
    {
        // This default has only millisecond resolution; the sub-millisecond digits are always zero
        // unless a subclass overrides it.
        return (getTimeMillis() * 1000000L);
    }

    /**
     * @return time (nanos since 1970), computed from secs + nanos offset
     */
    public static long convertSecsNanos(int time_t, int nsecOfSec)
    {
        // The long literal widens the product before multiplying, so large second counts do not
        // overflow int; e.g. (2, 500) gives 2000000500.
        return (time_t * 1000000000L) + nsecOfSec;
    }

    /**
     * @return time as SQL TIMESTAMP
     */
    public final Timestamp getTimestamp()
    {
        return convertNanosToTimestamp(getTimeNanos());
    }

    /**
     * @return nanosecond of second value
     */
    public int getNanoOfSec()
    {
        // E.g. 2000000500 nanos gives 500.
        return ((int) (getTimeNanos() % 1000000000L));
    }

    /**
     * @return normal signed LLP value
     */
    public abstract double getSignalLLP();

    /**
     * @return normal signed kiloamps
     */
    public abstract double getSignalKA();

    /**
     * @return multiplicity (-1 = unknown/unavailable)
     */
    public int getMultiplicity()
    {
        // Default for subclasses without a multiplicity; isFirstStroke is false for it.
        return -1;
    }

    /**
     * @return risetime (nanos)
     */
    public int getRisetimeNanos()
    {
        return 0;
    }

    /**
     * @return number in kilometers of Semi Major Ellipse
     */
    public double getSemiMajorEllipseKm()
    {
        // 0 here also means no value; hasProperties(SEMI_MAJOR_ELLIPSE) tells it apart from a real
        // 0.
        return 0f;
    }

    /**
     * @return number in kilometers of Semi Minor Ellipse
     */
    public double getSemiMinorEllipseKm()
    {
        return 0f;
    }

    /**
     * @return number in radians of Ellipse Angle
     */
    public double getEllipseAngleRad()
    {
        return 0f;
    }

    /**
     * @return number in degrees of Ellipse Angle
     */
    public double getEllipseAngleDeg()
    {
        return 0f;
    }

    /**
     * @return solution chi square error value
     */
    public double getChiSquare()
    {
        return 0f;
    }

    /**
     * @return time peak to zero crossing (nanos)
     */
    public int getPeakToZeroNanos()
    {
        return 0;
    }

    /**
     * @return maximum rate of rise (kAmps per usec)
     */
    public double getMaxRateRiseKAUsec()
    {
        return 0f;
    }

    /**
     * @return number of sensors used in solution
     */
    public int getNumSensors()
    {
        return 0;
    }

    /**
     * @return degrees of freedom of solution
     */
    public int getFreedom()
    {
        return 0;
    }

    /**
     * @return TRUE if location is real, otherwise FALSE if it's simulated
     */
    public boolean isReal()
    {
        return true;
    }

    /**
     * @return TRUE if location is simulated, otherwise FALSE
     */
    public final boolean isSimulated()
    {
        return !isReal();
    }

    /**
     * @return TRUE if lightning is a ground strike, otherwise FALSE (cloud)
     */
    public boolean isGround()
    {
        return true;
    }

    /**
     * @return TRUE if lightning is a cloud strike, otherwise FALSE
     */
    public final boolean isCloud()
    {
        return !isGround();
    }

    /**
     * @return TRUE if multiplicity is positive
     */
    public boolean isFirstStroke()
    {
        // Both unknown (-1) and 0 give false.
        return (getMultiplicity() > 0);
    }

    /**
     * @return TRUE if angle was used in positioning the source
     */
    public boolean usedAngle()
    {
        return false;
    }

    /**
     * @return TRUE if time was used in positioning the source
     */
    public boolean usedTime()
    {
        return false;
    }

    /**
     * @return TRUE if signal was used in positioning the source
     */
    public boolean usedSignal()
    {
        return false;
    }

    /**
     * @return altitude value (km)
     */
    public double getAltitudeKm()
    {
        return 0f;
    }

    /**
     * @return a bit-mask describing the members of this class with values
     */
    public abstract int getProperties();

    /**
     * @param mask
     *            of properties you wish check for
     * @return true if ALL the attributes described in the bitmask are present
     */
    public final boolean hasProperties(int mask)
    {
        // Every bit of the mask must be set; a mask of 0 is always true.
        return (getProperties() & mask) == mask;
    }

    /** @return string form, primarily for debugging / logging purposes */
    @Override
    public String toString()
    {
        // Uses UTC and Locale.ROOT so the output does not depend on the host time zone or locale.
        final Calendar cal = new GregorianCalendar(Utc.TZ, Locale.ROOT);
        cal.setTimeInMillis(getTimeMillis());
        // Fields are date, time, nanos of second (nine digits), lat and lon in degrees, signed LLP
        // with one decimal, and multiplicity.
        return String.format(Locale.ROOT, "%1$tF %1$tT.%2$09d %3$.4f %4$.4f %5$+.1f %6$d", cal,
                getTimeNanos() % 1000000000L, getLatDeg(), getLonDeg(), getSignalLLP(), getMultiplicity());
    }

    /**
     * Convert radian value to Degrees.
     */
    public static double convertRadToDeg(double radianValue)
    {
        return ((radianValue) * (180.0 / Math.PI));
    }

    /**
     * Convert degree value to Radians.
     */
    public static double convertDegToRad(double degreeValue)
    {
        return ((degreeValue) * (Math.PI / 180.0));
    }

    /**
     * Convert LLP to KAmps.
     */
    public static double convertLLPToKA(double llpValue)
    {
        // E.g. 100 LLP gives 18.5 kA; convertKAToLLP is the inverse.
        return ((llpValue) * 0.185);
    }

    /**
     * Convert KAmps to LLP.
     */
    public static double convertKAToLLP(double kaValue)
    {
        return ((kaValue) / 0.185);
    }

    public static Timestamp convertNanosToTimestamp(long nanoTime)
    {
        final Timestamp ts = new Timestamp(nanoTime / 1000000L); // Yes, loss of precision here
        // Replaces the whole fractional second, so the precision lost above comes back; e.g.
        // 1500123456 nanos gives 1500 ms, then nanos 500123456, i.e. 1.500123456 s.
        ts.setNanos((int) (nanoTime % 1000000000L));
        return ts;
    }
}
