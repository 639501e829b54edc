package com.landetia.lightning.ld;

/**
 * Summary data about a specific lightning strike including all available values of a strike
 */
public class LDFull extends LDBasic
{
    /**
     * Reuses the LDBasic changer; the changed strike keeps its extra fields.
     */
    public static final LDTimeChanger<LDFull> FULL_TIME_CHANGER = new LDBasic.TimeChanger<LDFull>();

    private float _chiSquare;
    private float _ellMajor;
    private float _ellMinor;
    private float _ellAngle;
    private float _maxRateRise; // kiloamps per microsec
    private int _risetime;      // nanosec
    private int _peakToZero;    // nanosec

    /** No argument constructor for subclasses */
    protected LDFull()
    {
    }

    /**
     * Initialize from known data
     * 
     * @param nTime         time in nano seconds since the epoch
     * @param sLat          latitude in desired form (deg or rad)
     * @param sLon          longitude in desired form (deg or rad)
     * @param iLLPx10       Signal strength of the strike in LLP scaled by 10;
     *                       this means the actual LLP value is 1/10 of this value
     * @param bmult         multiplicity for the strike
     * @param bsen          number of sensors used for the solution
     * @param bfree         degrees of freedom for solution
     * @param cloud         TRUE if the strike is a cloud strike, FALSE for a ground strike
     * @param usedAngle     were angles used in solution?
     * @param usedSignal    was signal used in solution?
     * @param usedTime      was time used in solution?
     * @param sAzimuth      ellipse azimuth (deg or rad depending on fromRad value)
     * @param sSemiMaj      semi major ellipse length(km?)
     * @param sSemiMin      semi minor ellipse length(km?)
     * @param sChi          solution chi square error value
     * @param sRise         microseconds
     * @param sPeakToZero   microseconds
     * @param sMax          maximum rate of rise (kamps per microsec)
     * @param fromRad       If TRUE then initial lat+lon values are in Rad
     *                         otherwise they are in deg
     * @param isReal        TRUE if this LD is a real strike (false = simulated)
     */
    public LDFull(long nTime, float sLat, float sLon, int iLLPx10,
                  byte bmult, byte bsen, byte bfree, boolean cloud,
                  boolean usedAngle, boolean usedSignal, boolean usedTime,
                  float sAzimuth, float sSemiMaj, float sSemiMin,
                  float sChi, float sRise, float sPeakToZero, float sMax,
                  boolean fromRad, boolean isReal)
    {
        super(nTime, sLat, sLon, iLLPx10, bmult, bsen, bfree, cloud, usedAngle,
              usedSignal, usedTime, fromRad, isReal);

        // Only the azimuth is converted here; lat and lon are converted by the superclass, while
        // the ellipse axes and chi square are stored as given.
        if(fromRad == false)
            sAzimuth = (float)convertDegToRad(sAzimuth);

        _chiSquare  = sChi;
        _ellMajor   = sSemiMaj;
        _ellMinor   = sSemiMin;
        _ellAngle   = sAzimuth;       
        // Microseconds to whole nanoseconds, e.g. 2.5 µs gives 2500.
        _risetime   = Math.round(sRise * 1000f);
        _maxRateRise= sMax;
        _peakToZero = Math.round(sPeakToZero * 1000f);
    }

    /**
     * Fills every field through copy(), including those of LDBasic.
     */
    public LDFull(LD ld)
    {
        copy(ld);
    }

    /**
     * Copy ALL values from a different LD instance
     * @param  ld     LD instance to copy data from
     */
    @Override
    public void copy(LD ld)
    {
        // Superclass fields first, then the values only this class holds.
        super.copy(ld);
        _chiSquare  = (float)ld.getChiSquare();
        _ellMajor   = (float)ld.getSemiMajorEllipseKm();
        _ellMinor   = (float)ld.getSemiMinorEllipseKm();
        _ellAngle   = (float)ld.getEllipseAngleRad();
        // The source already reports nanos, so there is no * 1000 as in the constructor.
        _risetime   = ld.getRisetimeNanos();
        _maxRateRise= (float)ld.getMaxRateRiseKAUsec();
        _peakToZero = ld.getPeakToZeroNanos();
    }

    @Override
    public final int getRisetimeNanos()
    {
        return _risetime;
    }

    @Override
    public final double getSemiMajorEllipseKm()
    {
        return _ellMajor;
    }

    @Override
    public final double getSemiMinorEllipseKm()
    {
        return _ellMinor;
    }

    @Override
    public final double getEllipseAngleRad()
    {
        return _ellAngle;
    }

    @Override
    public final double getEllipseAngleDeg()
    {
        // Converted from the stored radians on each call.
        return Math.toDegrees(_ellAngle);
    }

    @Override
    public final double getChiSquare()
    {
        return _chiSquare;
    }

    @Override
    public int getPeakToZeroNanos()
    {
        return _peakToZero;
    }

    @Override
    public double getMaxRateRiseKAUsec()
    {
        return _maxRateRise;
    }

    /**
     * Covers all bits except ALTITUDE.
     */
    public static final int PROPERTIES = (LOCATION | TIME | SIGNAL | RISETIME |
                                            SEMI_MAJOR_ELLIPSE | SEMI_MINOR_ELLIPSE |
                                            PEAK_TO_ZERO | MAX_RATE_OF_RISE |
                                            ELLIPSE_ANGLE | CHI_SQUARE | MULTIPLICITY | NUM_SENSORS |
                                            FREEDOM | SIMULATED | CLOUD | SOLUTION_USAGE);

    @Override
    public int getProperties()
    {
        return PROPERTIES;
    }

}
