package com.landetia.futureltng.futureltnggriddefinition;

import com.landetia.xml.schema.internal.draft.futureltng.griddefinitionconfig.v1.ProjectionType;

import java.util.List;

/**Factory for creating instances of MapProjection classes. */
public class MapProjectionFactory {
    
    /**
     * Get an instance of a map projection object.
     * @param pt Type of map projection: POLAR_STEREOGRAPHIC, LAMBERT_CONFORMAL
     * or CYLINDRICAL. Any other type yields null.
     * @param stdParallels List of standard parallels.
     * @param ctrlLonDeg Longitude of grid origin (degrees), if applicable.
     * @return An instance of a <code>MapProjection</code> that has been initialized 
     * with the arguments provided.
     * <p>To use the returned <code>MapProjection</code> object, call
     *
     * <p>i.  <code>RealVector <i>xy</i> = <i>mapProjectionObject</i>.convertLatLonToXY()</code>
     * to get the origin-relative x, y coordinates corresponding to the 
     * supplied latitude, longitude values, or
     *
     * <p>ii. <code>RealVector <i>latlon</i> = <i>mapProjectionObject</i>.convertXYtoLatLon()</code>
     * to get the latitude, longitude corresponding to the supplied x, y 
     * coordinates.
     * 
     */
    public static MapProjection getInstance(ProjectionType pt,
                                            List<Float> stdParallels,
                                            double ctrlLonDeg) {
        // Cylindrical projections get only the standard parallels; ctrlLonDeg is not passed to
        // them.
        MapProjection mapProj = null;
        // A null pt throws NullPointerException here, because a switch on an enum dereferences it.
        switch (pt) {
            case POLAR_STEREOGRAPHIC:
                mapProj = new PolarStereographicMapProj(stdParallels, ctrlLonDeg);
                break;
            case LAMBERT_CONFORMAL:
                mapProj = new LambertConicMapProj(stdParallels, ctrlLonDeg);
                break;
            case CYLINDRICAL:
                mapProj = new CylindricalMapProj(stdParallels);
                break;
            default:
                // Any other projection type leaves mapProj null, so callers must check the result
                // before use.
                break;

        }
        return mapProj;
    }

}
