/*
 * Converts a point given as geodetic latitude and longitude in degrees plus a height into local
 * Cartesian coordinates. Both the point and an origin are placed on the WGS84 ellipsoid in
 * Earth-centred coordinates, the origin is subtracted, and a 3x3 matrix supplied by the caller
 * rotates the difference. Distances are in kilometres, matching the ellipsoid constants.
 */
package com.landetia.futureLtng.util;

import java.util.ArrayList;
import java.util.List;

public class GravUtils {

    
    public static final Double WGS84_MAJOR = 6378.137;
    public static final Double WGS84_MINOR = 6356.752;
    public static final Double DTOR = 0.01745329252;
    public static final Double KE = 0.99664714;
    public static final Double KESQRD = 0.993305522;
    public static final Double CA_E1 = 0.006694478;
    public static final Double CA_E2 = 0.006689228;
    public static final Double CA_CC = 6399.594;
    public static final Double PIover2 = 1.570796327;
    
    
    public static enum VelocityReliability {
        NOT_AVAILABLE, LOW, MEDIUM, HIGH, UNPHYSICAL
    };
    
    

    /**
     *
     * Convert WGS84 to cartesian coords localized to origin
     *
     */
    public static List<Double> wgs84cvrt(Double lla[], Double originLatDeg, Double originLonDeg, Double rotMtx[][]) {
        
        int i, j;
        
        List<Double> xyz = new ArrayList<Double>(3);
        for (i=0; i<3; i++) {xyz.add(0.0);}

        Double origLonRad, origGClat, ptGClat, rOrig, rPt;
        
        Double copyInput[] = new Double[3], tmp[] = new Double[3];
        
        // Geodetic latitude becomes geocentric via atan(KESQRD*tan(lat)); at 45 degrees this gives
        // about 44.81 degrees.
        origGClat = Math.atan(KESQRD * Math.tan(originLatDeg*DTOR));
        origLonRad = originLonDeg*DTOR;

        copyInput[0] = (90. - lla[0]) * DTOR;
        copyInput[1] = lla[1] * DTOR;
        copyInput[2] = lla[2];
        
        ptGClat = Math.atan(KESQRD * Math.tan(DTOR*lla[0]));
        
        // Ellipsoid radius at a geocentric latitude: WGS84_MINOR at the pole, where the cosine is
        // 0, and WGS84_MINOR/sqrt(KESQRD), about 6378.1 km, at the equator.
        rOrig = WGS84_MINOR / Math.sqrt(1. + Math.cos(origGClat)*Math.cos(origGClat)*(KESQRD-1.));
        rPt = WGS84_MINOR / Math.sqrt(1. + Math.cos(ptGClat)*Math.cos(ptGClat)*(KESQRD-1.));
        
        
        tmp[0] = rPt*Math.sin(PIover2-ptGClat)*Math.cos(copyInput[1]);
        tmp[1] = rPt*Math.sin(PIover2-ptGClat)*Math.sin(copyInput[1]);
        tmp[2] = rPt*Math.cos(PIover2-ptGClat);
        
        // Height is added along the geodetic normal, since copyInput[0] is the geodetic
        // colatitude, so lla[2] must be in kilometres. The origin is taken at zero height.
        if (copyInput[2] != 0.) {
            tmp[0] += copyInput[2] * Math.sin(copyInput[0])*Math.cos(copyInput[1]);
            tmp[1] += copyInput[2] * Math.sin(copyInput[0])*Math.sin(copyInput[1]);
            tmp[2] += copyInput[2] * Math.cos(copyInput[0]);
        }
        
        tmp[0] -= rOrig*Math.sin(PIover2-origGClat)*Math.cos(origLonRad);
        tmp[1] -= rOrig*Math.sin(PIover2-origGClat)*Math.sin(origLonRad);
        tmp[2] -= rOrig*Math.cos(PIover2-origGClat);

        
        Double sum;
        // xyz starts at zero, so each output component is row i of rotMtx dotted with the offset
        // vector.
        for (i=0; i<3; i++) {
            sum = xyz.get(i);
            for (j=0; j<3; j++) {
                sum = sum + rotMtx[i][j] * tmp[j];
            }
            xyz.set(i, sum);
        }

        return(xyz);
    }

}
