/*
 * Projects one point onto a plane centred on a given latitude and longitude, keeping true distance
 * from the centre. setTwoPoints stores radians, calculate fills the offsets, distance and bearing,
 * and the getters unbox fields that are null until calculate runs.
 */
package com.landetia.futureLtng.gravitational;

import java.util.ArrayList;
import java.util.List;

public class AzimuthalEquidistantEarthModel {
	private static final double AVG_RADIUS_KM = 6371.007D;
	private static final double DTOR = 0.01745329252;

	private double lat1;
	private double lon1;
	private double latSP;
	private double ctrLon;
	@SuppressWarnings("unused")
	private double alt1;
	@SuppressWarnings("unused")
	private double alt2;

	private double xRel;
	private double yRel;
	private Double distance;
	private Double bearing;

	public AzimuthalEquidistantEarthModel() {}
	
	public void setTwoPoints(float stdp, float ctrlLon, float alt1Km, float lat1Deg, float lon1Deg, float alt2Km) {
		latSP = stdp*DTOR;
		ctrLon = ctrlLon*DTOR;
		alt1 = alt1Km;
		lat1 = lat1Deg*DTOR;
		lon1 = lon1Deg*DTOR;
		alt2 = alt2Km;
		return;
	}
	
	public void calculate() {
		double dLon = lon1 - ctrLon;
        double cosDLon = Math.cos(dLon);
        double cosSP = Math.cos(latSP);
        double sinSP = Math.sin(latSP);
        double cosLat = Math.cos(lat1);
        double sinLat = Math.sin(lat1);
        double cospsi = sinSP*sinLat + cosSP*cosLat*cosDLon;
        // Rounding can push this cosine just outside [-1,1], where acos would return NaN.
        if(cospsi > 1.0D) cospsi = 1.0D; else if (cospsi < -1.0D) cospsi = -1.0D;
        double psi = Math.acos(cospsi);
        double sinpsi = Math.sin(psi);
        double costheta = 0.0D;
        double sintheta = 0.0D;
        // At the centre or its antipode sinpsi is 0, so both direction terms stay 0 and the point
        // maps to (0,0).
        if(sinpsi > 0.0D) {
        	costheta = Math.sin(dLon)*(cosLat/sinpsi);
        	sintheta = (cosSP*sinLat - sinSP*cosLat*cosDLon)/sinpsi;
        }

        // x is east and y is north, in km. For example, a point 1 degree due north of the centre
        // gives psi 0.01745, x 0 and y about 111.2, with bearing pi/2 measured counterclockwise
        // from east.
        xRel = AVG_RADIUS_KM*psi*costheta;
        yRel = AVG_RADIUS_KM*psi*sintheta;
        distance = Math.sqrt(xRel*xRel + yRel*yRel);
		bearing = Math.atan2(yRel,xRel);
	}
	
	// return the x,y relative coordinates of the point in a list
	public List<Double> getXY() {
		List<Double> xyl = new ArrayList<Double>();
		xyl.add(xRel);
		xyl.add(yRel);
		return xyl;
	}
	
	public double getDistance() {
		return distance;
	}
	
	public double getBearing() {
		return bearing;
	}
}
