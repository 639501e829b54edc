package com.landetia.netcdf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ucar.ma2.Array;
import ucar.ma2.Index;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;
import ucar.unidata.geoloc.projection.LambertConformal;

/**
 * Reads a U/V wind grid on a fixed 851 x 598 Lambert conformal grid with 6 km spacing and computes
 * the lat/lon of every grid point. It can also compute arrow end points for drawing each vector.
 * Arrays are indexed [x][y], the transpose of the file's (y, x) layout.
 */
public class UnisysRadarMosaicNetCDF {

    public static final Logger logger = LoggerFactory.getLogger(UnisysRadarMosaicNetCDF.class.getName());
    
    private static final double LAT0_DEG = 19.260;
    private static final double LON0_DEG = -121.240;  
    private static final double LONV_DEG = -98.0;
    private static final double LATIN1_DEG = 45.0;
    private static final double LATIN2_DEG = 33.0;
    private static final double LAT_ORIGIN_DEG = 38.0;
    private static final double STEP_SIZE_KM = 6.0;
    /**
     * This is 1/12 hour. With 6 km steps, 6 / 0.083333333333 ≈ 72, so one grid step per time step
     * equals 72 km/h.
     */
    private static final double TIME_STEP_HOURS = 0.083333333333;
    private static final int NX = 851;
    private static final int NY = 598;
    // grid steps per time step to km/hr
    private static final double TO_KILOMETERS_PER_HOUR = STEP_SIZE_KM / TIME_STEP_HOURS;
    private static final double VELOCITY_ARROWHEAD_MIN_KM = 3.5;
    /**
     * 2.879793266 rad is 165 degrees, so each arrowhead side points back along the vector, 15
     * degrees off the reverse direction.
     */
    private static final double VELOCITY_ARROWHEAD_ANGLE_RAD = 2.879793266;
    
    private static final double TWOPI = 2.0 * Math.PI;
    private static final double PI_OVER_2 = Math.PI / 2.0;
    /**
     * Degrees to radians: π/180 to ten significant digits.
     */
    private static final double DTOR = 0.01745329252;
    
    /**
     * Semimajor (equatorial) and semiminor (polar) radii in km, matching the km units of the
     * projection and of the speeds.
     */
    private static final double MAJOR_AXIS = 6378.1370;
    private static final double MINOR_AXIS = 6356.7523142;
    /**
     * Projection x/y are in km with the origin at 38 N, 98 W; xMin and yMin are measured from that
     * point.
     */
    private final LambertConformal lcc = new LambertConformal(LAT_ORIGIN_DEG, LONV_DEG, LATIN1_DEG, LATIN2_DEG);
    private double xMin;
    private double yMin;

    private double[][] latitudes;
    private double[][] longitudes;
    private double[][] U;
    private double[][] V;
    
    private double[][] velVectorEndLat;
    private double[][] velVectorEndLon;
    private double[][] velArrowLeftLat;
    private double[][] velArrowLeftLon;
    private double[][] velArrowRightLat;
    private double[][] velArrowRightLon;
    
    private int closestXindx;
    private int closestYindx;

    public void parseFromFile(String filePath) throws IOException {
        NetcdfFile ncf = null;
        try {
            ncf = NetcdfFile.open(filePath);
            List<Dimension> dimList = ncf.getDimensions();
            List<Variable> varList = ncf.getVariables();
            // The first variable is taken as U and the second as V by position, not by name.
            if (dimList.size() != 2 || varList.size() != 2) {
                throw new IOException(String.format("file has %d dims and %d vars ; expected 2 and 2",
                        dimList.size(), varList.size()));
            }

            // dimension 1 is x (easting), dimension 0 is y (northing)
            int nd0 = dimList.get(1).getLength();
            int nd1 = dimList.get(0).getLength();
            // Only the fixed 851 x 598 grid is accepted, because xMin, yMin and
            // getVectorClosestToLatLon's bounds assume it.
            if (nd0 != NX || nd1 != NY) {
                throw new IOException(String.format("expected nx, ny = %d, %d; got %d, %d",
                        NX, NY, nd0, nd1));
            }
            
            // These use integer division: xMin = -6 * 425 = -2550 km and yMin = -6 * (299 - 1) =
            // -1788 km. So x spans -2550..2550 km and y spans -1788..1794 km.
            xMin = -STEP_SIZE_KM * (nd0 / 2);
            yMin = -STEP_SIZE_KM * ((nd1 / 2) - 1);
            latitudes = new double[nd0][nd1];
            longitudes = new double[nd0][nd1];
            U = new double[nd0][nd1];
            V = new double[nd0][nd1];
            
            List<Array> arrList = ncf.readArrays(varList);
            Array AU = arrList.get(0);
            Array AV = arrList.get(1);
            Index IU = AU.getIndex();
            Index IV = AV.getIndex();

            // the lat/lon grid is a uniform grid only in the map projection
            // so loop over x/y, get lat/lon each time
            for (int i = 0; i < nd0; ++i) {
                double x = STEP_SIZE_KM * i + xMin;
                for (int j = 0; j < nd1; ++j) {
                    double y = STEP_SIZE_KM * j + yMin;
                    // The file arrays are indexed (y, x), hence set(j, i).
                    U[i][j] = AU.getDouble(IU.set(j, i));
                    V[i][j] = AV.getDouble(IV.set(j, i));
                    
                    double[][] proj = new double[2][1]; // i,j of proj x (easting),y (northing) in km
                    proj[0][0] = x;
                    proj[1][0] = y;
                    double[][] ll = lcc.projToLatLon(proj);  // i,j of lat, lon in deg

                    latitudes[i][j] = ll[0][0];
                    longitudes[i][j] = ll[1][0];
                }
            }
        }
        finally {
            if (ncf != null) {
                ncf.close();
            }
        }
    }

    public double[][] getU() {
        return U;
    }

    public double[][] getV() {
        return V;
    }

    public double[][] getLatitudes() {
        return latitudes;
    }

    public double[][] getLongitudes() {
        return longitudes;
    }
    
    /**
     * Requires parseFromFile first. Each vector is drawn as the distance the wind covers in one
     * hour: U = 1, V = 0 gives Vmag = 72 km due east, about 0.0113 rad of arc at Rlocal near 6370
     * km.
     */
    public void computeVelocityVectorEndPoints() {
        int nx = latitudes.length;
        int ny = latitudes[0].length;
        
        velVectorEndLat = new double[nx][ny];
        velVectorEndLon = new double[nx][ny];
        velArrowLeftLat = new double[nx][ny];
        velArrowLeftLon = new double[nx][ny];
        velArrowRightLat = new double[nx][ny];
        velArrowRightLon = new double[nx][ny];
        
        // At latitudes[i,j], longitudes[i,j] the wind is U[i,j], V[i,j].
        // Using trigonometry, compute the endpoints offset slightly in that
        // direction, from latitudes[i,j] and longitudes[i,j].
        
        for (int i = 0; i < nx; i++) {
            for (int j = 0; j < ny; j++) {
                double latj = latitudes[i][j];
                double lonj = longitudes[i][j];
                double asq = MAJOR_AXIS * MAJOR_AXIS;
                double bsq = MINOR_AXIS * MINOR_AXIS;
                double bsqOverAsq = bsq / asq;

                // the main face: the endpoint of the vector representing wind velocity
                // using geocentric latitude, compute distance Rlocal from the center to the ellipse ( 1/Rlocal^2 = cos(latGC)^2/a^2 + sin(latGC)^2/b^2 )
                // this Rlocal assumes a is semimajor (equatorial radius), b is semiminor (polar radius)
                double latRad = latj * DTOR;
                double latGC = Math.atan(bsqOverAsq * Math.tan(latRad));
                // This equals the formula above after multiplying both sides by b^2: b^2/R^2 = 1 +
                // cos^2(latGC)(b^2/a^2 - 1).
                double Rlocal = MINOR_AXIS / Math.sqrt(1.0 + Math.cos(latGC) * Math.cos(latGC) * (bsqOverAsq - 1.0)); 
                double lonRad = lonj * DTOR;
                double vx = U[i][j];
                double vy = V[i][j];
                double Vmag = Math.sqrt(vx*vx+vy*vy) * TO_KILOMETERS_PER_HOUR;
                double Vbrng = Math.atan2(vx, vy);  // bearing of velocity, clockwise from N (instead of usual counterclockwise from E)
                if (Vbrng < 0.0) Vbrng += TWOPI;  // ensure always 0 <= Vbrng < TWOPI
                double Theta = Vmag / Rlocal;    // angular distance
                double th0 = PI_OVER_2 - latRad; // colatitude of the start point
                // Spherical law of cosines on the triangle pole, start, end, using colatitudes; it
                // gives the end colatitude th1.
                double cth1 = Math.cos(th0) * Math.cos(Theta) + Math.sin(th0) * Math.sin(Theta) * Math.cos(Vbrng);
                double th1 = Math.acos(cth1);
                double sDLon = Math.sin(Theta) * Math.sin(Vbrng) / Math.sin(th1);
                // asin limits dLon to ±90 degrees, and sin(th1) must be nonzero, so the end point
                // must not fall on a pole.
                double dLon = Math.asin(sDLon);
                // th1 is a colatitude in radians; convert to latitude in degrees
                double latEndDeg = Math.toDegrees(PI_OVER_2 - th1);
                double lon1 = lonRad + dLon;
                double lonEndDeg = Math.toDegrees(lon1);
                velVectorEndLat[i][j] = latEndDeg;
                velVectorEndLon[i][j] = lonEndDeg;
 
                // the left side of the arrowhead
                double arrowheadLen = (Vmag > 35.0) ? 0.1 * Vmag : VELOCITY_ARROWHEAD_MIN_KM;
                // The arrowhead is 10% of the vector above 35 km and 3.5 km otherwise; at 35 km
                // both give 3.5, so the length has no jump. Both sides start at the tip (th1,
                // lon1) and head along Vbrng ± 165 degrees, kept in [0, 2π).
                double leftBrng = Vbrng - VELOCITY_ARROWHEAD_ANGLE_RAD;
                if (leftBrng > TWOPI) { leftBrng -= TWOPI; }
                if (leftBrng < 0) { leftBrng += TWOPI; }
                double rightBrng = Vbrng + VELOCITY_ARROWHEAD_ANGLE_RAD;
                if (rightBrng > TWOPI) { rightBrng -= TWOPI; }
                if (rightBrng < 0) { rightBrng += TWOPI; }
                
                Theta = arrowheadLen / Rlocal;  // recompute for arrowhead length, not velocity
                // Same destination formula as the main vector, starting from the tip's colatitude
                // th1.
                double cthL = Math.cos(th1) * Math.cos(Theta) + Math.sin(th1) * Math.sin(Theta) * Math.cos(leftBrng);
                double thL = Math.acos(cthL);
                double SDLonL = Math.sin(Theta) * Math.sin(leftBrng) / Math.sin(thL);
                double dLonL = Math.asin(SDLonL);
                // thL is a colatitude in radians; convert to latitude in degrees
                double latEndL = Math.toDegrees(PI_OVER_2 - thL);
                double lonEndL = Math.toDegrees(lon1 + dLonL);
                velArrowLeftLat[i][j] = latEndL;
                velArrowLeftLon[i][j] = lonEndL;

                // the right side of the arrowhead
                double cthR = Math.cos(th1) * Math.cos(Theta) + Math.sin(th1) * Math.sin(Theta) * Math.cos(rightBrng);
                double thR = Math.acos(cthR);
                double SDLonR = Math.sin(Theta) * Math.sin(rightBrng) / Math.sin(thR);
                double dLonR = Math.asin(SDLonR);
                // thR is a colatitude in radians; convert to latitude in degrees
                double latEndR = Math.toDegrees(PI_OVER_2 - thR);
                double lonEndR = Math.toDegrees(lon1 + dLonR);
                velArrowRightLat[i][j] = latEndR;
                velArrowRightLon[i][j] = lonEndR;
            }
        }

    }

    // latitude of the endpoint of the wind vector
    public double getVectorEndLatAt(int i, int j) {
        // Out-of-range indices give NaN instead of an exception. The check uses the latitude grid
        // size, so computeVelocityVectorEndPoints must have run first or the lookup hits a null
        // array.
        if (i >= latitudes.length || i <= -1 || j >= latitudes[0].length || j <= -1) {
            return Double.NaN;
        }
        return velVectorEndLat[i][j];
    }

    // longitude of the endpoint of the wind vector
    public double getVectorEndLonAt(int i, int j) {
        if (i >= latitudes.length || i <= -1 || j >= latitudes[0].length || j <= -1) {
            return Double.NaN;
        }
        return velVectorEndLon[i][j];
    }
    
    // latitude of the end of the left side of the arrowhead
    public double getLeftArrowheadLatAt(int i, int j) {
        if (i >= latitudes.length || i <= -1 || j >= latitudes[0].length || j <= -1) {
            return Double.NaN;
        }
        return velArrowLeftLat[i][j];
    }

    // longitude of the end of the left side of the arrowhead
    public double getLeftArrowheadLonAt(int i, int j) {
        if (i >= latitudes.length || i <= -1 || j >= latitudes[0].length || j <= -1) {
            return Double.NaN;
        }
        return velArrowLeftLon[i][j];
    }
        
    // latitude of the end of the right side of the arrowhead
    public double getRightArrowheadLatAt(int i, int j) {
        if (i >= latitudes.length || i <= -1 || j >= latitudes[0].length || j <= -1) {
            return Double.NaN;
        }
        return velArrowRightLat[i][j];
    }

    // longitude of the end of the right side of the arrowhead
    public double getRightArrowheadLonAt(int i, int j) {
        if (i >= latitudes.length || i <= -1 || j >= latitudes[0].length || j <= -1) {
            return Double.NaN;
        }
        return velArrowRightLon[i][j];
    }

    /**
     * Returns the wind velocity vector that was mapped closest to a given lat,lon location.
     * 
     * @param latDeg An earth lat,lon in decimal degrees of the point at which to map the wind velocity vector
     * @param lonDeg An earth lat,lon in decimal degrees of the point at which to map the wind velocity vector
     * @return if latDeg,lonDeg is within the bounds of this grid's lat,lon arrays, the velocity vector as u,v in km/hr; 
     * otherwise an empty list.
     */
    public List<Double> getVectorClosestToLatLon(double latDeg, double lonDeg) {
        List<Double> uvl = new ArrayList<>();
        
        // get index
        double[][] ll = new double[2][1]; // i,j of lat, lon in deg
        ll[0][0] = latDeg;
        ll[1][0] = lonDeg;
        double[][] xy = lcc.latLonToProj(ll);  // i,j of x (easting),y (northing) in km
        // Rounding picks the nearest grid node, so an offset of 11 km gives index 2 (12 km), and
        // offsets more than half a step below the edge give index -1.
        int xIndx = (int)Math.round((xy[0][0] - xMin) / STEP_SIZE_KM);        
        int yIndx = (int)Math.round((xy[1][0] - yMin) / STEP_SIZE_KM);        
        logger.trace(String.format("proj of %.3f,%.3f onto LCC yields %.6f,%.6f at indices of %d,%d\n",latDeg,lonDeg,xy[0][0],xy[1][0],xIndx,yIndx));

        // Points outside the grid return an empty list and leave closestXindx and closestYindx at
        // their previous values.
        if (xIndx > -1 && xIndx < NX && yIndx > -1 && yIndx < NY) {
             // Raw U and V are scaled by 72 to km/h.
             uvl.add(0, U[xIndx][yIndx] * TO_KILOMETERS_PER_HOUR);
             uvl.add(1, V[xIndx][yIndx] * TO_KILOMETERS_PER_HOUR);
             closestXindx = xIndx;
             closestYindx = yIndx;
        }
        
        return uvl;
    }

    /**
     * Returns the x,y indices of the wind velocity vector found by the last
     * successful call to getVectorClosestToLatLon; the arguments are not used.
     * 
     * @param latDeg An earth lat,lon in decimal degrees (unused)
     * @param lonDeg An earth lat,lon in decimal degrees (unused)
     * @return the x,y indices of the last wind velocity vector found
     */
    protected List<Integer> getIndicesClosestToLatLon(double latDeg, double lonDeg) {
        // Returns the indices from the last in-grid call to getVectorClosestToLatLon, or 0,0 if
        // there has been none.
        List<Integer> indxList = new ArrayList<>();
        indxList.add(0, closestXindx);
        indxList.add(1, closestYindx);
        return indxList;
    }
}
