/*
 * Loads XML configuration files into JAXB-bound classes and checks the resulting objects before
 * use. readConfig opens a path and unmarshals it into the requested class. Each validate method
 * then checks one configuration type and throws ConfigException on the first rule broken. The
 * exception carries the class, the attribute name(s) and the offending value so its message can
 * name them. validateGravConfiguration is the only check that can also change its input: it raises
 * nHistory in place and reports that through its return value. The grid check has an overload so
 * callers can test a list of standard parallels other than the one stored in the configuration.
 */
package com.landetia.futureLtng.util;

import com.landetia.xml.schema.internal.draft.futureltng.futurelightningmainconfig.v1.FutureLightningMainConfig;
import com.landetia.xml.schema.internal.draft.futureltng.gravconfiguration.v1.GravConfiguration;
import com.landetia.xml.schema.internal.draft.futureltng.griddefinitionconfig.v1.GridDefinitionConfig;
import com.landetia.xml.schema.internal.draft.futureltng.griddefinitionconfig.v1.ProjectionType;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.bind.JAXB;

public final class ConfigUtils {
    
    private static final Logger LOGGER = Logger.getLogger( ConfigUtils.class.getName() );
    
    /**
     * Private constructor, since the class holds only static methods.
     */
    private ConfigUtils() {
        
    }
    
    /**
     * Unmarshals the XML file at configPath into a new instance of configClass. A missing or
     * unreadable path fails in the FileInputStream constructor with FileNotFoundException.
     * Malformed XML surfaces as JAXB's unchecked DataBindingException, not as a checked exception.
     */
    public static <T> T readConfig( final String configPath, final Class<T> configClass ) throws FileNotFoundException {
        
        InputStream is = null;
        
        try {
            
            is = new FileInputStream( configPath );
            
            return JAXB.unmarshal( is, configClass );
            
        } finally {
            
            // Runs whether unmarshal returned or threw; is is still null here when the
            // FileInputStream constructor itself failed.
            IOUtils.closeQuietly( is );
            
        }
    }  

    /**
     * Validate main configuration file for Future Lightning product:
     *       Horizons are positive (zero/negative invalid)
     *       Port number exists for real time streams of all near term forecast horizons
     *
     * @param conf
     * @throws ConfigException 
     */
    public static void    validateFutureLightningConfig( final FutureLightningMainConfig conf ) throws ConfigException {
        
        Class	clazz = FutureLightningMainConfig.class;

        // The empty list is rejected first, so the loop below always sees at least one horizon.
        if( conf.getFcstHorizonsMinutes().isEmpty() ) {

            throw new ConfigException( clazz, "no horizon configured" );

        }

        // Horizons are checked before the count comparison below, so a zero or negative horizon is
        // reported even when the horizon and port lists also differ in length.
        for( int horizon: conf.getFcstHorizonsMinutes() ) {

            if( horizon <= 0 ) {

                throw new ConfigException( clazz, "FcstHorizonMinutes", horizon, "zero/negative horizon configured" );

            }

        }

        // Horizons and ports are paired by position, so the two lists must have equal length; for
        // example, horizons [10, 30] with a single port fails here.
        if( conf.getFcstHorizonsMinutes().size() != conf.getFcstStreamPorts().size() ) {

            throw new ConfigException( clazz, "One real-time port number per forecast horizon is REQUIRED" );

        }

        for( int port: conf.getFcstStreamPorts() ) {

            if( port <= 0 ) {

                throw new ConfigException( clazz, "FcstStreamPorts", port, "zero/negative port number specified" );

            }

        }

        // The remaining three scalar settings must each be strictly positive; the first failure
        // stops validation.
        if( conf.getFcstUpdateIntervalMultiplier() <= 0 ) {

            throw new ConfigException( clazz, "FcstUpdateIntervalMultiplier", conf.getFcstUpdateIntervalMultiplier(), "zero/negative forecast update multiplier specified" );

        }

        if( conf.getGravUpdateIntervalSeconds() <= 0 ) {

            throw new ConfigException( clazz, "GravUpdateIntervalSeconds", conf.getGravUpdateIntervalSeconds(), "zero/negative gravitational update interval specified" );

        }

        if( conf.getGravInitLtngMinutes() <= 0 ) {

            throw new ConfigException( clazz, "GravInitLtngMinutes", conf.getGravInitLtngMinutes(), "zero/negative gravitational initialization period specified" );

        }

        return;

    }

    /**
     * Does sanity check on input
     *
     * Returns boolean indicating whether configuration is updated
     *
     * @param conf                  Gravity configuration POJO
     * @param updateInterval        Gravity update period (in secs)
     * @return                      True         Conf updated; False     Conf not updated
     * @throws ConfigException      Throws exception if sanity check fails
     */
    public static boolean validateGravConfiguration( final GravConfiguration conf, int updateInterval ) throws ConfigException {

        boolean confUpdated = false;

        Class clazz = GravConfiguration.class;
        // Grid dimensions must be at least 1 in each direction. These exceptions carry attribute
        // and value but no description, so the message ends with "is incorrectly configured".
        if( conf.getVHFnX() <= 0 )  {

            throw new ConfigException( clazz, "VHFnX", conf.getVHFnX() );

        }

        if( conf.getVHFnY() <= 0 )  {

            throw new ConfigException( clazz, "VHFnY", conf.getVHFnY() );

        }

        // Equal min and max also fail, so the X extent must be a non-empty range; both names and
        // both values travel as arrays in one exception.
        if( conf.getVHFgridXMin() >= conf.getVHFgridXMax() ) {
            throw new ConfigException(
                    clazz,
                    new String[]{ "VHFgridXMin", "VHFgridXMax" },
                    new Object[]{ conf.getVHFgridXMin(), conf.getVHFgridXMax() },
                    "VHFgridXMin/VHFgridXMax are out of order"
            );
        }

        if( conf.getVHFgridYMin() >= conf.getVHFgridYMax() ) {
            throw new ConfigException(
                    clazz,
                    new String[]{ "VHFgridYMin", "VHFgridYMax" },
                    new Object[]{ conf.getVHFgridYMin(), conf.getVHFgridYMax() },
                    "VHFgridYMin/VHFgridYMax are out of order"
            );
        }

        // Min history needed = VelocityOnlyAfterNMinutes in update intervals, plus two;
        //       compute minimum "int nHistory" value required (and increase it where needed)
        // Minutes multiplied by 60 to have time in secs.

        int numberOfHistoryNeeded = ( ( conf.getVelocityOnlyAfterNMinutes() * 60 ) / updateInterval ) + 2;
        // updateInterval is in seconds and divides the minute count converted to seconds, so it
        // must be nonzero. With VelocityOnlyAfterNMinutes 10 and updateInterval 90, 600 / 90
        // truncates to 6, and adding 2 gives 8. An nHistory of 5 is therefore raised to 8, while a
        // configured value of 8 or more is left alone.
        if( conf.getNHistory() < numberOfHistoryNeeded ) {

            LOGGER.warning(
                    "CAUTION - value of 'nHistory' was insufficient ot satisfy needs of VelocityOnlyAfterNMinutes; value has been increased to " +
                            numberOfHistoryNeeded

            );
            // conf is modified in place; the true return tells the caller the object now differs
            // from what was read.
            confUpdated = true;
            conf.setNHistory( numberOfHistoryNeeded );

        }

        return confUpdated;

    }


    /**
     * Validation on grid-definition configuration.
     *
     * @param conf grid definition configuration.
     * @throws ConfigException thrown if configuration is invalid.
     */
    public static void validateGridDefinitionConfig( final GridDefinitionConfig conf ) throws ConfigException {

        // Uses the standard parallels stored in conf itself.
        validateGridDefinitionConfig( conf, conf.getStandardParallels() );

    }

    /**
     * validate the grid-definition configuration. This version will allow you to pass standard parallels.
     *
     * @param conf             grid definition configuration
     * @param standardParallels standard parallels
     * @throws ConfigException thrown if configuration is invalid.
     */
    public static void validateGridDefinitionConfig( final GridDefinitionConfig conf, final List<Float> standardParallels ) throws ConfigException {

        Class clazz = GridDefinitionConfig.class;

        // These checks apply to every projection. A projection must be set and the box size must
        // be positive. The central longitude must lie within [-180, 180] inclusive, and the
        // latitude and longitude bounds must be strictly increasing.
        if( conf.getProjection() == null )                                  throw new ConfigException( clazz, "Projection", conf.getProjection() );
        if( conf.getGridBoxSizeKm() <= 0 )                                  throw new ConfigException( clazz, "GridBoxSizeKm", conf.getGridBoxSizeKm() );
        if( conf.getCentralLonDeg() < -180.F || conf.getCentralLonDeg() > 180.F )   throw new ConfigException( clazz, "CentralLonDeg", conf.getCentralLonDeg(), "Central lon of rotation must be between -180.0 and 180.0" );
        if( conf.getOverallMinLatDeg() >= conf.getOverallMaxLatDeg() )      throw new ConfigException( clazz, new String[]{"OverallMinLatDeg", "OverallMaxLatDeg"}, new Object[]{conf.getOverallMinLatDeg(), conf.getOverallMaxLatDeg()}, "min/max lat has ordering problem" );
        if( conf.getOverallMinLonDeg() >= conf.getOverallMaxLonDeg() )      throw new ConfigException( clazz, new String[]{"OverallMinLonDeg", "OverallMaxLonDeg"}, new Object[]{conf.getOverallMinLonDeg(), conf.getOverallMaxLonDeg()}, "min/max lon has ordering problem" );

        float   f0, f1;
        // Lambert conformal needs exactly two parallels. Any other projection falls to the else
        // branch, which holds it to the polar stereographic rule.
        if( ProjectionType.LAMBERT_CONFORMAL == conf.getProjection() ) {

            if( standardParallels.size() != 2 )     throw new ConfigException( clazz, "Projection", conf.getProjection(), "Lambert conformal conic projection requires TWO standard parallels" );

            f0 = standardParallels.get( 0 );
            // A parallel at the equator or at either pole is rejected; values are compared exactly
            // as floats.
            if( f0 == 0.F || f0 == -90.F || f0 == 90.F ) {

                throw new ConfigException( clazz, "StandardParallels", f0, "Invalid Standard Parallel (1st value) for Lambert conformal conic" );

            }
            f1 = standardParallels.get( 1 );
            if( f1 == 0.F || f1 == -90.F || f1 == 90.F ) {

                throw new ConfigException( clazz, "StandardParallels", f1, "Invalid Standard Parallel (2nd value) for Lambert conformal conic" );

            }

            // The product is positive only when both latitude bounds lie strictly on one side of
            // the equator, so grids that cross or touch the equator skip the hemisphere test. For
            // example, bounds 20..50 with a parallel of -30 give 50 * -30 < 0 and fail.
            if( conf.getOverallMinLatDeg() * conf.getOverallMaxLatDeg() > 0.F ) {

                if( conf.getOverallMaxLatDeg() * f0 < 0.F || conf.getOverallMaxLatDeg() * f1 < 0.F ) {

                    throw new ConfigException(
                            clazz,
                            "StandardParallels",
                            "Standard Parallels for Lambert conformal conic must be in the same hemisphere as the data grid"
                    );

                }

            }

        } else {

            // check whether only one standard parallel exists
            if( standardParallels.size() != 1 )                     throw new ConfigException( clazz, "Polar stereographic projection requires ONE standard parallel" );
            // Only the sign of the maximum latitude is compared; a zero product, such as a
            // parallel of 0 or a maximum latitude of 0, passes.
            if( standardParallels.get( 0 ) * conf.getOverallMaxLatDeg() < 0.F )    throw new ConfigException(
                    clazz,
                    new String[]{"StandardParallels", "OverallMaxLatDeg"},
                    new Object[]{standardParallels.get( 0 ), conf.getOverallMaxLatDeg()},
                    "Stereographic Standard Parallel must be in same hemisphere as data grid"
            );

        }

        return;

    }    



}
