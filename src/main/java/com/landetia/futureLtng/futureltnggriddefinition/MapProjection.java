package com.landetia.futureltng.futureltnggriddefinition;

import org.apache.commons.math3.linear.RealVector;

/**
 * Subclass constructors must set radiusKmAtStdPar0 and centralLatDeg, and centralLonDeg through
 * setCentralLonDeg. Conversions read these fields.
 */
public  abstract class MapProjection {
   /* This abstract class defines the basic functions that a map projection
      needs to take a latitude and longitude and translate it to an X and
      Y position, based on the type of projection.

      It must be extended by specific map projections
   */
   
	   public  static final double WGS84_MAJOR = 6378.137;
	   public  static final double WGS84_MINOR = 6356.752;
	   /**
	    * pi/180, degrees to radians.
	    */
	   public  static final double DTOR = 0.01745329252;
	   public  static final double KE = 0.99664714;            //  ellipsoidal flattening
	   public  static final double KESQRD = 0.993305522;       //  flattening squared
	   public  static final double CA_E1 = 0.006694478;          //  first eccentricity squared 
	   public  static final double CA_E2 = 0.006689228;          //  second eccentricity squared
	   public  static final double CA_CC = (6399.594);           //  constant used in computing e2
	   public  static final double PIover2 = 1.570796327;
	   public  static final double PIover4 = 0.7853981634;
	   public  static final double TWOPI = 6.283185307;
	
   /**
    * radiusKmAtStdPar0 is the local earth radius in km at the first standard parallel.
    */
   protected double centralLatDeg, centralLonDeg, radiusKmAtStdPar0;


   // The main functions of the abstract class that must be implemented by the implementing class
   // are the conversion from lat/lon to XY and back, and a function to return the projected lat
   // for later use in determining distances, bearing, etc. in the proper projection space

   //
   // The main interface to get x and y (in the implemented projection space) from a lat and long
   // Arguments: lat and lon in decimal degrees
   // Returns: a real vector of x and y
   public abstract RealVector convertLatLonToXY(float lat, float lon);

   // Basis function (implemented by the implementing class) that will go the reverse direction
   //  Arguments: x and y in km
   //  Returns: A real vector of lat and lon
   public abstract RealVector convertXYtoLatLon(float x, float y);

   // Implemented in the child class
   public abstract double getCentralLatDeg();



   // Local earth radius (km) at the given geodetic latitude
   protected double localRadius(double latDeg) {
      // Radius of the WGS84 ellipse: minor axis / sqrt(1 - e^2*cos^2 of geocentric latitude). At
      // the equator this gives 6356.752/0.99664714 = 6378.14 km; at the poles it gives 6356.752
      // km.
      double latGeocen  = geocentricLatRad(latDeg);          // geocentric lat of pertinent latDeg
      double dnm = -1.0*CA_E1 * Math.cos(latGeocen) * Math.cos(latGeocen);
      double rOfLat = WGS84_MINOR / Math.sqrt(1.0+dnm);
      return rOfLat;
   }

   //
   // Return a geocentric latitude in radians
   // Arguments: A latitude (in decimal degrees) on the model earth
   // Returns: The geocentric latitude (in radians) at that point
   protected double geocentricLatRad(double latDeg) {
      double lgc = latDeg * DTOR;
      // tan is unbounded at +-90 degrees, so exact poles pass through unchanged. Geocentric and
      // geodetic latitude agree there.
      if( latDeg != 90.0 && latDeg != -90.0 ) {
         // The geocentric tangent is KESQRD, about (minor/major)^2, times the geodetic tangent.
         lgc = Math.atan(KESQRD * Math.tan(lgc));  // geocentric latitude
      }
      return lgc;
   }

   //
   //  Return a geodetic latitude in degrees
   // Arguments: A geocentric latitude in radians
   // Returns  a geodetic latitude in decimal degrees
   protected double geodeticLatDeg(double latGCrad) {
      double lgd;
      // This is the inverse of geocentricLatRad. Input outside +-pi/2 yields NaN.
      if( latGCrad > PIover2 || latGCrad < -PIover2 ) {
         return Double.NaN;
      }
      else {
         lgd = Math.atan(Math.tan(latGCrad)/KESQRD);
      }

      return (lgd/DTOR);

   }

   // Getters for some of the member variables
   public double getCentralLonDeg() { return centralLonDeg; }
   public void setCentralLonDeg(double ctrLon) { centralLonDeg = ctrLon; }
   public double getRadiusKmAtStdPar0() { return radiusKmAtStdPar0; }
}
