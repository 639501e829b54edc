package com.landetia.lightning.ld;

/**
 * Summary data about a specific lightning strike
 */
public class LDBasic extends LD
{

    /**
     * Holds no state, so one shared instance serves all LDBasic values.
     */
    public static final LDTimeChanger<LDBasic> BASIC_TIME_CHANGER = new TimeChanger<LDBasic>();

    /**
     * Lat and lon are kept as float radians; degree getters convert on each call, so a degree
     * round trip can differ in the last digits.
     */
    private long _nanoTime;   // nanoSeconds since Epoch
    private float _lat;       // lat (radians)
    private float _lon;       // lon (radians)
    /**
     * E.g. 253 means 25.3 LLP.
     */
    private int _signal;      // llp scaled by 10
    private byte _freedom;    // degrees of freedom used in correlating solution
    private byte _mult;       // multiplicity
    private byte _numSensors; // number of sensors used in solution
    /**
     * Packed booleans from the K_* bits below; all of them fit in the low 5 bits, so the byte
     * stays non-negative.
     */
    private byte _flags;

    // Utility bits
    private static final int K_CLOUD    = 1 << 0;
    /**
     * K_SPARE1, K_SPARE2 and K_SPARE3 hold the usedAngle, usedSignal and usedTime flags.
     */
    private static final int K_SPARE1   = K_CLOUD   << 1;
    private static final int K_SPARE2   = K_SPARE1  << 1;
    private static final int K_SPARE3   = K_SPARE2  << 1;
    private static final int K_REAL     = K_SPARE3  << 1;

    /** No argument constructor for subclasses */
    protected LDBasic()
    {
    }

    /**
     * Initialize from known data
     * 
     * @param nTime          time in nano seconds since the epoch
     * @param sLat           latitude in desired form (deg or rad)
     * @param sLon           longitude in desired form (deg or rad)
     * @param iLLPx10        Signal strength of the strike in LLP scaled by 10;
     *                         this means the actual LLP value is 1/10 of this value
     * @param bmult          multiplicity for the strike
     * @param bsen           number of sensors used for the solution
     * @param bfree          degrees of freedom for solution
     * @param cloud          TRUE if the strike is a cloud strike, FALSE for a ground strike
     * @param usedAngle      were angles used in solution?
     * @param usedSignal     was signal used in solution?
     * @param usedTime       was time used in solution?
     * @param fromRad        If TRUE then initial lat+lon values are in Rad
     *                         otherwise they are in deg
     * @param real           TRUE if this LD is a real strike (false = simulated)
     */
    public LDBasic(long nTime, float sLat, float sLon, int iLLPx10, byte bmult,
                   byte bsen, byte bfree, boolean cloud, boolean usedAngle,
                   boolean usedSignal, boolean usedTime, boolean fromRad,
                   boolean real)
    {
        // Deg to Rads if needed
        if(fromRad == false)
        {
            // Converted before storing, so the fields always hold radians.
            sLat = (float)convertDegToRad(sLat);
            sLon = (float)convertDegToRad(sLon);
        }
        _nanoTime   = nTime;
        _lat        = sLat;
        _lon        = sLon;
        _signal     = iLLPx10;
        _mult       = bmult;
        _numSensors = bsen;
        _freedom    = bfree;

        // Any change to this bit layout must also be made in copy() and in the flag getters below.
        _flags  = (byte)((cloud      ?  K_CLOUD     :  0) |
                            (usedAngle  ?  K_SPARE1    :  0) |
                            (usedSignal ?  K_SPARE2    :  0) |
                            (usedTime   ?  K_SPARE3    :  0) |
                            (real       ?  K_REAL      :  0));
    }

    /**
     * Copy usable subset of constructor values from a different LD instance
     * @param  ld     LD instance to copy data from
     */
    @Override
    public void copy(LD ld)
    {
        // Accepts any LD subtype; only the fields this class stores are taken.
        _lat        = (float)ld.getLatRad();
        _lon        = (float)ld.getLonRad();
        _nanoTime   = ld.getTimeNanos();
        // Rounds to the nearest tenth of an LLP, e.g. 25.34 becomes 253.
        _signal     = (Math.round((float)ld.getSignalLLP() * 10f));
        // These values are narrowed to byte; only -128..127 come through unchanged.
        _mult       = (byte)ld.getMultiplicity();
        _numSensors = (byte)ld.getNumSensors();
        _freedom    = (byte)ld.getFreedom();

        _flags  = (byte)((ld.isCloud()?K_CLOUD:0) | (ld.usedAngle()?K_SPARE1:0) |
                         (ld.usedSignal()?K_SPARE2:0) |(ld.usedTime()?K_SPARE3:0) |
                         (ld.isReal()?K_REAL:0));
    }

    @Override
    public final double getLatRad()
    {
        return _lat;
    }

    @Override
    public final double getLonRad()
    {
        return _lon;
    }

    @Override
    public final double getLatDeg()
    {
        return convertRadToDeg(_lat);
    }

    @Override
    public final double getLonDeg()
    {
        return convertRadToDeg(_lon);
    }

    @Override
    public final long getTimeMillis()
    {
        return (_nanoTime / 1000000L);
    }

    @Override
    public final long getTimeNanos()
    {
        return _nanoTime;
    }

    @Override
    public final double getSignalLLP()
    {
        // E.g. 253 gives 25.3; the float divisor is promoted to double.
        return ((double) _signal / 10.0f);
    }

    @Override
    public final double getSignalKA()
    {
        return convertLLPToKA(getSignalLLP());
    }

    @Override
    public final int getMultiplicity()
    {
        return _mult;
    }

    @Override
    public int getNumSensors()
    {
        return _numSensors;
    }

    @Override
    public int getFreedom()
    {
        return _freedom;
    }

    @Override
    public boolean isGround()
    {
        return ((_flags & K_CLOUD) == 0);
    }

    @Override
    public boolean usedAngle()
    {
        return ((_flags & K_SPARE1) != 0);
    }

    @Override
    public boolean usedTime()
    {
        return ((_flags & K_SPARE3) != 0);
    }

    @Override
    public boolean usedSignal()
    {
        return ((_flags & K_SPARE2) != 0);
    }

    @Override
    public boolean isReal()
    {
        return ((_flags & K_REAL) != 0);
    }

    /**
     * Omits RISETIME, the ellipse bits, CHI_SQUARE, PEAK_TO_ZERO, MAX_RATE_OF_RISE and ALTITUDE,
     * whose getters return the LD defaults.
     */
    public static final int PROPERTIES = (LOCATION | TIME | SIGNAL | MULTIPLICITY
                                            | NUM_SENSORS | FREEDOM | SIMULATED
                                            | SOLUTION_USAGE | CLOUD);

    @Override
    public int getProperties()
    {
        return PROPERTIES;
    }

    /**
     * Stateless; each subclass exposes it through its own typed constant.
     */
    protected static final class TimeChanger<T extends LDBasic> implements LDTimeChanger<T>
    {
        @Override
        public T alterTimeNanos(T ld, long newTimeNanos)
        {
            LDBasic basic = ld;
            // Mutates and returns the same instance; no copy is made.
            basic._nanoTime = newTimeNanos;
            // an altered time is no longer real
            basic._flags &= ~K_REAL;
            return ld;
        }

    }
}
