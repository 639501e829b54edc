/*
 * Turns two latitude/longitude/altitude points into Cartesian km coordinates, takes the chord
 * between them, and bends it into an arc on the local curvature circle. calculateDistance must run
 * before any getter, because it is the only place that stores bearing and distance, and the
 * getters unbox those fields.
 */
package com.landetia.futureLtng.gravitational;

/**
 * Calculate the distance and angle between 2 latitude, longitude points on the Earth
 * from the chord between them on the WGS84 ellipsoid and the local radius of curvature.
 */
public class ChordArcEarthModel {
	public static final double WGS84_MAJOR = 6378.137D;
	public static final double WGS84_MINOR = 6356.752D;
	public static final double DTOR = 0.01745329252;
	public static final double KE = 0.99664714;
	public static final double KESQRD = 0.993305522;
	public static final double CA_E1 = 0.006694478;
	public static final double CA_E2 = 0.006689228;
	public static final double CA_CC = 6399.594;
	public static final double PIover2 = 1.570796327;
	public static final double TWOPI = 6.283185307;
	
	private double lat1 = 0.0D;
	private double lon1 = 0.0D;
	private double lat2 = 0.0D;
	private double lon2 = 0.0D;
	private double alt1 = 0.0D;
	private double alt2 = 0.0D;
	
	private double x1;
	private double y1;
	private double z1;
	private double x2;
	private double y2;
	private double z2;

	// output: calculated bearing, distance (km)
	private Double bearing;
	private Double distance;
	
	public ChordArcEarthModel() {}
	
	public void setTwoPoints(float lat1Deg, float lon1Deg, float alt1Km, float lat2Deg, float lon2Deg, float alt2Km) {
		lat1 = lat1Deg*DTOR;
		lon1 = lon1Deg*DTOR;
		alt1 = alt1Km;
		lat2 = lat2Deg*DTOR;
		lon2 = lon2Deg*DTOR;
		alt2 = alt2Km;
		
		// The latitude-dependent radius term plus altitude gives the distance from the axis scale,
		// and z is further multiplied by KESQRD.
		double N1 = alt1Km + CA_CC/Math.sqrt(1.0D+CA_E2*Math.cos(lat1)*Math.cos(lat1));
		x1 = N1*Math.cos(lat1)*Math.cos(lon1);
		y1 = N1*Math.cos(lat1)*Math.sin(lon1);
		z1 = N1*Math.sin(lat1)*KESQRD;
		
		double N2 = alt2Km + CA_CC/Math.sqrt(1.0D+CA_E2*Math.cos(lat2)*Math.cos(lat2));
		x2 = N2*Math.cos(lat2)*Math.cos(lon2);
		y2 = N2*Math.cos(lat2)*Math.sin(lon2);
		z2 = N2*Math.sin(lat2)*KESQRD;
		return;
	}
	
	public double getDistance() {
		return distance;
	}
	
	public double getBearing() {
		return bearing;
	}
	
	public double getBearingDeg() {
		return bearing/DTOR;
	}
	
	public double calculateAngle() {
		double angle = 0.0D;
		if( lat1 == lat2 && lon1 == lon2) return angle;

		double dx = x1-x2;
		double dy = y1-y2;
		double dz = z1-z2;
		
		// num and denom are the east and north components, at point 1, of the vector toward point
		// 2. So atan2 gives a bearing clockwise from north in radians, moved into [0, 2pi).
		double num = (dx*Math.sin(lon1)) - (dy*Math.cos(lon1));
		double denom = (dx*Math.sin(lat1)*Math.cos(lon1)) + (dy*Math.sin(lat1)*Math.sin(lon1)) - (dz*Math.cos(lat1));
		angle = Math.atan2(num, denom);
		if(angle < 0.0D) angle += TWOPI;
		if(angle > TWOPI) angle -= TWOPI;
		return angle;
	}

	public double calculateDistance() {
		bearing = calculateAngle();
		double dst = 0.0D;
		double sbr = Math.sin(bearing);
		double cbr = Math.cos(bearing);
		
		double cAvgLat = Math.cos(0.5D*(lat1+lat2));
		double V = Math.sqrt(1.0D + CA_E2*cAvgLat*cAvgLat);
		double N = CA_CC/V;
		double M = N/(V*V);
		
		// Twice the curvature radius along the bearing, built from M and N at the mean latitude.
		// For example, it is 2M due north (sbr 0) and 2N due east.
		double crv = 2.0D*M*N/(((M*sbr*sbr) + (N*cbr*cbr)));

		double chord = 0.0D;
		if(lat1 != lat2 || lon1 != lon2) {
			double dx = x1-x2;
			double dy = y1-y2;
			double dz = z1-z2;

			chord = Math.sqrt((dx*dx)+(dy*dy)+(dz*dz));
		}
		// This is the arc on a circle of diameter crv under the chord. A 100 km chord with crv
		// 12742 gives about 100.001 km, and identical points give 0.
		dst = crv*Math.asin(chord/crv);
		distance = dst;
		return dst;
	}

}
