/*
 * Projects geodetic latitude and longitude onto a cylinder whose radius is the local earth radius
 * at the first standard parallel, and converts back. x is that radius times the sine of the
 * parallel's geocentric colatitude times the longitude difference in radians. y is the radius
 * times the sine of the point's geocentric latitude. The central longitude and latitude are both
 * fixed at 0.
 */
package com.landetia.futureltng.futureltnggriddefinition;

import java.util.List;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealVector;

public class CylindricalMapProj extends MapProjection {
   /*
      Cylindrical Map Projection

      sets up a projection for the cylindrical map projection (latitude, longitude).
      This projection preserves distances (and areas relative to the surface
      of the earth) ONLY along the standard parallel.
   */

   private List<Float> stdParallels;
   private double colat0geocen;     //  geocentric colatitude at std central lat

   public CylindricalMapProj(List<Float> stdPar) {

      stdParallels = stdPar;
      super.setCentralLonDeg(0.0);
      // Only the first standard parallel is read. At 0 degrees, localRadius gives about 6378.1 km.
      radiusKmAtStdPar0 = super.localRadius((float)stdPar.get(0));
      centralLatDeg = 0.0;
      colat0geocen = PIover2 - super.geocentricLatRad(stdPar.get(0));

   }


   @ Override
   public RealVector convertLatLonToXY(float latDeg, float lonDeg) {

      RealVector xy = new ArrayRealVector(2);
      double latGeocen = super.geocentricLatRad(latDeg);
      double colatGeocen = PIover2 - latGeocen;

      double lonDiff = lonDeg - centralLonDeg;
      lonDiff = lonDiff * DTOR;
      // sin(colat0geocen) is 1 for a 0-degree parallel, so x is then the radius times the
      // longitude difference in radians.
      xy.setEntry(0,radiusKmAtStdPar0*Math.sin(colat0geocen) * (lonDiff));
      // At latitude 90, geocentricLatRad returns exactly pi/2, so y reaches the full radius.
      xy.setEntry(1,radiusKmAtStdPar0*Math.cos(colatGeocen));

      return xy;
   }


   @Override
   public RealVector convertXYtoLatLon(float xkm, float ykm) {
      RealVector latLon = new ArrayRealVector(2);

      double xd = xkm; double yd = ykm;
      double lonDiff = (xd) / (radiusKmAtStdPar0*Math.sin(colat0geocen));
      double lon = (lonDiff) / DTOR + centralLonDeg;
      if( lon < -180.0 ) lon = lon + 360.0;
      if( lon > 180.0 ) lon = lon - 360.0;

      // A y beyond plus or minus the radius gives a ratio outside [-1, 1], and Math.acos then
      // yields NaN.
      double cosColatGeocen = yd / radiusKmAtStdPar0;
      double latGeocen = PIover2 - (Math.acos(cosColatGeocen));
      double lat = super.geodeticLatDeg(latGeocen);

      latLon.setEntry(0,lat);
      latLon.setEntry(1,lon);

      return latLon;
   }

   @Override
   public double getCentralLatDeg() { return centralLatDeg; }
}
