/*
 * Implements the Lambert conic projection from two standard parallels. The constructor derives the
 * cone constant n and the scale F once, and both conversions use them with the local earth radius
 * at the first parallel. The forward map uses geodetic latitude directly and puts the cone apex at
 * the origin, so northern points with n > 0 get negative y. The inverse rebuilds longitude from
 * the angle about the origin and latitude from the distance to it.
 */
package com.landetia.futureltng.futureltnggriddefinition;

import java.util.List;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealVector;

public class LambertConicMapProj extends MapProjection {
   /*
      Lambert Conic Conformal Map Projection

      sets up a conical map projection (one or two standard parallels).
      This projection is conformal within the area and preserves distances
      only along the standard parallels
   */


   private List<Float> stdParallels;
   private double n;                  // cone constant
   private double F;                  // scaling factor

   /**
    * Needs at least two entries in the list; the central latitude is their mean.
    */
   public LambertConicMapProj(List<Float> stdPar,double ctrLonDeg) {

      stdParallels = stdPar;
      super.setCentralLonDeg(ctrLonDeg);
      radiusKmAtStdPar0 = super.localRadius((float)stdPar.get(0));
      centralLatDeg = ((float)stdPar.get(0) + (float)stdPar.get(1)) * 0.5;

      double sp1 = (float) stdParallels.get(0) * DTOR;
      double sp2 = (float) stdParallels.get(1) * DTOR;

      double cosSp1 = Math.cos(sp1);
      double cosPi4Sp1 = Math.cos(PIover4 + 0.5 * sp1);
      double tanPi4Sp1 = Math.tan(PIover4 + 0.5 * sp1);
      double tanPi4Sp2 = Math.tan(PIover4 + 0.5 * sp2);
      // Equal parallels give a tangent cone, and this product reduces to sin(sp1); for example, 30
      // degrees gives n = 0.5.
      if( sp1 == sp2 ) {
         n = 2.0 * Math.tan(sp1) * tanPi4Sp1 * cosPi4Sp1 * cosPi4Sp1;
      }
      else {
         double cratio = cosSp1 / Math.cos(sp2);
         double tratio = tanPi4Sp2 / tanPi4Sp1;
         // Example: parallels 33 and 45 give ln(1.186)/ln(1.311), about 0.63.
         n = Math.log(cratio) / Math.log(tratio);
      }
      F = Math.pow(tanPi4Sp1,n) * cosSp1;
      // F makes rho equal cos(sp1)/n at the first parallel, where the scale is exact. For a
      // 30-degree tangent cone, F is about 2.28.
      F = F / n;

   }


   @ Override
   public RealVector convertLatLonToXY(float latDeg, float lonDeg) {

      RealVector xy = new ArrayRealVector(2);
      double rho;

      double latr = latDeg * DTOR;
      double lonDiff = lonDeg - centralLonDeg;
      lonDiff = lonDiff * DTOR;
      rho = Math.pow(Math.tan(PIover4+0.5*latr),-1.0*n);
      rho = rho * F;
      xy.setEntry(0,radiusKmAtStdPar0 * rho * Math.sin(n*lonDiff));
      xy.setEntry(1,-1.0* radiusKmAtStdPar0 * rho * Math.cos(n*lonDiff));

      return xy;
   }


   @Override
   public RealVector convertXYtoLatLon(float xkm, float ykm) {
      RealVector latLon = new ArrayRealVector(2);
      double xd = xkm; double yd = ykm;
      // atan2(x, -y), signed by n, undoes x = rho*sin(n*dlon) and y = -rho*cos(n*dlon).
      double sgn = Math.signum(n);
      double lon = Math.atan2(sgn*xd,-1.0*sgn*yd) / n / DTOR + centralLonDeg;
      if( lon < -180.0 ) lon += 360.0;
      if( lon > 180.0 ) lon -= 360.0;
      // rho takes the sign of n, and F has that sign too, so F/rho stays positive for a southern
      // cone with negative n.
      double rho = sgn * Math.sqrt((xd)*(xd) + (yd)*(yd));
      rho = rho / radiusKmAtStdPar0;
      double K = Math.pow(F/rho,1.0/n);
      // K equals tan(pi/4 + lat/2), so this recovers the latitude in degrees.
      double lat = 2.0 * (Math.atan(K) - PIover4)/DTOR;

      latLon.setEntry(0,lat);
      latLon.setEntry(1,lon);

      return latLon;
   }

   @Override
   public double getCentralLatDeg() { return centralLatDeg; }
}
