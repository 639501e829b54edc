/*
 * Converts each point of a JTS geometry in place from longitude/latitude on the WGS84 ellipsoid to
 * Earth-centred x, y, z in kilometres. It uses a GeoTools GeocentricTransform that is built once
 * per filter, and JTS calls filter once per coordinate.
 */
package com.landetia.netcdf.utilities;

import org.geotools.measure.Units;
import org.geotools.referencing.operation.transform.GeocentricTransform;
import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.CoordinateSequenceFilter;

public class CSFWGS84NoAlt implements CoordinateSequenceFilter {
    private static final double WGS84_SEMI_MAJOR_KM = 6378.137;
    private static final double WGS84_SEMI_MINOR_KM = 6356.752;
    private static final boolean HAS_ALTITUDE = false;
    
    /**
     * Height is switched off, so the transform reads two source values per point and writes three.
     */
    private final GeocentricTransform gct= new GeocentricTransform(WGS84_SEMI_MAJOR_KM, WGS84_SEMI_MINOR_KM,
            Units.KILOMETER, HAS_ALTITUDE);

    @Override
    public void filter(CoordinateSequence seq, int i) {
        double x = seq.getX(i);
        double y = seq.getY(i);
        double[] src = {x, y};
        double[] dst = new double[3];
        gct.transform(src, 0, dst, 0, 1);
        for (int j = 0; j < dst.length; j++) {
            // Writes ordinates 0 to 2, so the sequence must have a Z ordinate to hold the third
            // value.
            seq.setOrdinate(i, j, dst[j]);
        }
    }

    @Override
    public boolean isDone() {
        return false;
    }

    @Override
    public boolean isGeometryChanged() {
        return true;
    }
    
}
