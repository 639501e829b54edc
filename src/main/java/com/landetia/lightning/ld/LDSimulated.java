package com.landetia.lightning.ld;

/**
 * All LD values, but IDENTIFYABLE as being SIMULATED;
 * includes an optional altitude
 */
public final class LDSimulated extends LDFull
{
    /**
     * Since isReal is always false here, clearing K_REAL changes nothing for these instances; only
     * the time changes.
     */
    public static final LDTimeChanger<LDSimulated> SIM_TIME_CHANGER = new LDBasic.TimeChanger<LDSimulated>();

    /**
     * The inherited copy() does not touch these, so copying into an instance keeps its own
     * altitude.
     */
    private boolean _HasAltitude;
    private float _Altitude;

    /** No argument constructor */
    protected LDSimulated()
    {
    }

    /**
     * Initialize a LDSimulated instance, without any altitude
     * 
     * @param lnanoTime     time in nano seconds since the epoch
     * @param llat          latitude in desired form (deg or rad)
     * @param llon          longitude in desired form (deg or rad)
     * @param lllpSignalX10 Signal strength of the strike in LLP scaled by 10;
     *                         this means the actual LLP value is 1/10 of this value
     * @param lmultiplicity multiplicity for the strike
     * @param lnSensors     number of sensors used for the solution
     * @param lfreedom      degrees of freedom for solution
     * @param lisCloud      TRUE if the strike is a cloud strike, FALSE for a ground strike
     * @param lusedAngle    were angles used in solution?
     * @param lusedSignal   was signal used in solution?
     * @param lusedTime     was time used in solution?
     * @param lellAzimuth   ellipse azimuth (deg or rad depending on lrad value)
     * @param lellSmaj      semi major ellipse length(km?)
     * @param lellSmin      semi minor ellipse length(km?)
     * @param lchiSquare    solution chi square error value
     * @param lrisetime     microseconds
     * @param lpeakToZero   microseconds
     * @param lmaxRateOfRise maximum rate of rise (kamps per microsec)
     * @param lrad           If TRUE then initial lat+lon values are in Rad
     *                         otherwise they are in deg
     */
    public LDSimulated(long lnanoTime, float llat, float llon, int lllpSignalX10,
                       byte lmultiplicity, byte lnSensors, byte lfreedom,
                       boolean lisCloud, boolean lusedAngle, boolean lusedSignal,
                       boolean lusedTime, float lellAzimuth, float lellSmaj, float lellSmin,
                       float lchiSquare, float lrisetime, float lpeakToZero,
                       float lmaxRateOfRise, boolean lrad)
    {
        // The true passed for isReal has no effect, because isReal below ignores the stored flag.
        super(lnanoTime, llat, llon, lllpSignalX10, lmultiplicity, lnSensors,
                lfreedom, lisCloud, lusedAngle, lusedSignal, lusedTime, lellAzimuth,
                lellSmaj, lellSmin, lchiSquare, lrisetime, lpeakToZero, lmaxRateOfRise,
                lrad, true);
        // Without an altitude, getAltitudeKm reports 0 and ALTITUDE is not advertised.
        _HasAltitude = false;
    }

    /**
     * Initialize a LDSimulated instance WITH ALTITUDE VALUE
     * 
     * @param lnanoTime     time in nano seconds since the epoch
     * @param llat          latitude in desired form (deg or rad)
     * @param llon          longitude in desired form (deg or rad)
     * @param hasAlt        TRUE if an altitude value is given
     * @param alt           altitude value (km)
     * @param lllpSignalX10 Signal strength of the strike in LLP scaled by 10;
     *                         this means the actual LLP value is 1/10 of this value
     * @param lmultiplicity multiplicity for the strike
     * @param lnSensors     number of sensors used for the solution
     * @param lfreedom      degrees of freedom for solution
     * @param lisCloud      TRUE if the strike is a cloud strike, FALSE for a ground strike
     * @param lusedAngle    were angles used in solution?
     * @param lusedSignal   was signal used in solution?
     * @param lusedTime     was time used in solution?
     * @param lellAzimuth   ellipse azimuth (deg or rad depending on lrad value)
     * @param lellSmaj      semi major ellipse length(km?)
     * @param lellSmin      semi minor ellipse length(km?)
     * @param lchiSquare    solution chi square error value
     * @param lrisetime     microseconds
     * @param lpeakToZero   microseconds
     * @param lmaxRateOfRise maximum rate of rise (kamps per microsec)
     * @param lrad           If TRUE then initial lat+lon values are in Rad
     *                         otherwise they are in deg
     */
    public LDSimulated(long lnanoTime, float llat, float llon, boolean hasAlt,
                       float alt, int lllpSignalX10, byte lmultiplicity,
                       byte lnSensors, byte lfreedom, boolean lisCloud,
                       boolean lusedAngle, boolean lusedSignal, boolean lusedTime,
                       float lellAzimuth, float lellSmaj, float lellSmin,
                       float lchiSquare, float lrisetime, float lpeakToZero,
                       float lmaxRateOfRise, boolean lrad)
    {
        super(lnanoTime, llat, llon, lllpSignalX10, lmultiplicity, lnSensors,
                lfreedom, lisCloud, lusedAngle, lusedSignal, lusedTime, lellAzimuth,
                lellSmaj, lellSmin, lchiSquare, lrisetime, lpeakToZero, lmaxRateOfRise,
                lrad, true);
        _HasAltitude = hasAlt;
        // Stored even when hasAlt is false, but only read when it is true.
        _Altitude = alt;
    }

    @Override
    public final boolean isReal()
    {
        // Overrides the K_REAL flag, so a simulated strike stays simulated after copy() or a time
        // change.
        return false;
    }

    @Override
    public double getAltitudeKm()
    {
        // 0.0 also means no altitude; hasProperties(ALTITUDE) tells it apart from a real zero.
        return _HasAltitude ? _Altitude : 0.0;
    }

    @Override
    public int getProperties()
    {
        // ALTITUDE is added per instance, so two LDSimulated values can report different masks.
        int props = PROPERTIES;
        if (_HasAltitude)
            props |= ALTITUDE;
        return props;
    }
}
