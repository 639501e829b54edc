package com.landetia.futureltng.futureltnggriddefinition;

import java.util.List;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealVector;

/**Implements polar stereographic map projections relative to Earth.
* The Earth is treated as a sphere whose radius is the local radius at the
* first standard parallel.
*/
public class PolarStereographicMapProj extends MapProjection {
    
    private List<Float> stdParallels;
    
    public PolarStereographicMapProj(List<Float> stdPar, double ctrLonDeg) {
        
        super();
        stdParallels = stdPar;
        super.setCentralLonDeg(ctrLonDeg);
        // The sphere radius is fixed at the first standard parallel, so stdPar needs at least one
        // entry or get(0) throws.
        radiusKmAtStdPar0 = super.localRadius(stdPar.get(0));
        // A first parallel of exactly 0 selects the south pole.
        if (stdPar.get(0) > 0.0) {
            centralLatDeg =  90.0;
        }
        else {
            centralLatDeg = -90.0;
        }
        
    }
    
    /**
     * Convert lat, lon in degrees to x, y in kilometers relative to origin.
     * @param latDeg Latitude in degrees.
     * @param lonDeg Longitude in degrees.
     * @return The x, y coordinates in km relative to the origin of the grid.
     */
    @Override
    public RealVector convertLatLonToXY(float latDeg, float lonDeg) {
        
        RealVector xy = new ArrayRealVector(2);
        double latRad = latDeg * DTOR;
        double lonDiff = (lonDeg - centralLonDeg);
        lonDiff *= DTOR;
        // s is 1 about the north pole and -1 about the south pole, where the signs of the sines
        // turn, so 1 + s*sin(lat) keeps the ratio finite near the central pole.
        double s = Math.signum(centralLatDeg);
        double sineTermRatio = (1.0 + s * Math.sin( stdParallels.get(0) 
                                             * DTOR))/(1.0 + s * Math.sin(latRad));
        double cosLGC = Math.cos(latRad);
        // The central meridian lies on the y axis on the side away from the pole (negative y about
        // the north pole, positive about the south pole), so x grows east and y grows north.
        xy.setEntry(0, radiusKmAtStdPar0 * cosLGC * sineTermRatio * Math.sin(lonDiff));
        xy.setEntry(1, -s * radiusKmAtStdPar0 * cosLGC * sineTermRatio * Math.cos(lonDiff));
        return xy;
        
    }
    
    /**
     * Convert x,y in km relative to origin to degrees lat long.
     * @param xkm X location in km relative to origin of grid.
     * @param ykm Y location in km relative to origin of grid.
     * @return Latitude and longitude in degrees.
     */
    @Override
    public RealVector convertXYtoLatLon(float xkm, float ykm) {
        
        RealVector latLon = new ArrayRealVector(2);
        double xd = (double)xkm;
        double yd = (double)ykm;
        // s is 1 about the north pole and -1 about the south pole.
        double s = Math.signum(centralLatDeg);
        // atan2(x, -s*y) undoes the sign convention of convertLatLonToXY; the result is then wrapped
        // into [-180, 180].
        double lon = (Math.atan2(xd, -s * yd) / DTOR) + centralLonDeg;
        if (lon < -180.0) {
            lon += 360.0;
        }
        if (lon > 180.0) {
            lon -= 360.0;
        }
        double K;
        // K equals cos(lat)/(1 + s*sin(lat)). The x branch would divide by sin(0) on the central
        // meridian, so there y alone gives K; its sign does not matter because only K*K is used.
        if (xd != 0.0) {
            K = -1.0 * xd /(radiusKmAtStdPar0 * Math.sin((lon - centralLonDeg) 
                * DTOR)
                * (1.0 + s * Math.sin(stdParallels.get(0) * DTOR)));
        } else {
            K = yd / (radiusKmAtStdPar0 * (1.0 + s * Math.sin(stdParallels.get(0) 
                                   * DTOR)));
        }
        // Since K = tan(45° - s*lat/2), s*(1 - K²)/(1 + K²) = sin(lat). For example, K = 0 gives
        // s, which is the central pole's latitude.
        double slt = s * (1.0 - K * K)/(1.0 + K * K);
        double lat = Math.asin(slt) / DTOR;
        latLon.setEntry(0, lat);
        latLon.setEntry(1, lon);
        return latLon;
        
    }
    
    @Override
    public double getCentralLatDeg() {
        // The pole on the side of the first standard parallel.
        return centralLatDeg;
    }

}
