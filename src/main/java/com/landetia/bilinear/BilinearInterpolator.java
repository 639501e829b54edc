package com.landetia.bilinear;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.linear.SingularValueDecomposition;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

/**
 * Bilinear interpolation between 4 grid corners (SW, NW, SE, NE), using an oblate spheroid
 * Earth model with a = 6378.137km and b = 6356.752km.
 */

public class BilinearInterpolator 
{   
	/**
	 * Degrees to radians: pi/180.
	 */
	private static final double DTOR = 0.01745329252;
	private static final double PI_OVER_2 = 1.570796327;
	private static final double A = 6378.137;  // WGS84 Equatorial radius of earth in km
    private static final double B = 6356.752;  // WGS84 Polar radius of earth in km
    /**
     * (B/A)^2, which toGeocentric uses to turn a geographic latitude into a geocentric one.
     */
    private static final double BSQ_OVER_ASQ = 0.9933055218020069;
    private static final String MISSING_OUTPUT_STR = "-9999";
	
    /**
     * Shared by all instances and threads. It is set only when createInstance fails and is never
     * cleared, so it holds the most recent failure.
     */
    private static String errorMessage = "";
    
	/**
	 * Stored transposed; computeBIcoef transposes it back before use.
	 */
	private final Array2DRowRealMatrix BImtxInvT;  // coefficient matrix transpose for model solution    
	/**
	 * Rows are the east, north and up unit vectors at the average corner position, so RTM maps
	 * Earth-centric xyz into local east/north/up.
	 */
	private final Array2DRowRealMatrix RTM;  // rotation matrix for Earth-centric coords
	/**
	 * The rotated average point, which is (0, 0, Re).
	 */
	private final ArrayRealVector RTgeocenXYZatAvg;    
	private final double Re;
	
	/**
	 * Each list holds latitude at index 0 and longitude at index 1, in degrees.
	 */
	private BilinearInterpolator(List<Double> SWcorner, List<Double> NWcorner, List<Double> SEcorner, List<Double> NEcorner) 
	{
		// construct rotation matrix based on average lat/lon position of 4 corners
		double avgLat = (SWcorner.get(0) + NWcorner.get(0) + SEcorner.get(0) + NEcorner.get(0))*DTOR/4.0;
		double avgLon = (SWcorner.get(1) + NWcorner.get(1) + SEcorner.get(1) + NEcorner.get(1))*DTOR/4.0;
		double avgColat = PI_OVER_2 - this.toGeocentric(avgLat);
		// One radius serves every corner and target, so all positions are placed on a sphere of
		// radius Re rather than on the ellipsoid.
		Re = earthRadiusKm(avgColat);  // representative Earth radius in km at avg lat
        final double sinLon = Math.sin(avgLon);
        final double cosLon = Math.cos(avgLon);
        final double sinCol = Math.sin(avgColat);
        final double cosCol = Math.cos(avgColat);
        RTM = new Array2DRowRealMatrix(3,3);
        RTM.setEntry(0, 0, -1.0*sinLon);
        RTM.setEntry(0, 1, cosLon);
        RTM.setEntry(0, 2, 0.0);
        RTM.setEntry(1, 0, -1.0*cosLon*cosCol);
        RTM.setEntry(1, 1, -1.0*sinLon*cosCol);
        RTM.setEntry(1, 2, sinCol);
        RTM.setEntry(2, 0, cosLon*sinCol);
        RTM.setEntry(2, 1, sinLon*sinCol);
        RTM.setEntry(2, 2, cosCol);
        // calculate Earth-centric cartesian coordinates of grid point at avg LL and rotate them
        double[] xyz  = { Re*sinCol*cosLon, Re*sinCol*sinLon, Re*cosCol };
        ArrayRealVector geocenXYZatAvg = new ArrayRealVector(xyz);            
        // Multiplying the vector by RTM transposed from the left equals RTM times the vector.
        RTgeocenXYZatAvg = (ArrayRealVector)(RTM.transpose().preMultiply(geocenXYZatAvg));
        // rotate coordinates of 4 input corners
        double[] cornerLats = { SWcorner.get(0)*DTOR, NWcorner.get(0)*DTOR, SEcorner.get(0)*DTOR, NEcorner.get(0)*DTOR };
        double[] cornerLatGC = this.toGeocentric(cornerLats);
        double[] cornerLons = { SWcorner.get(1)*DTOR, NWcorner.get(1)*DTOR, SEcorner.get(1)*DTOR, NEcorner.get(1)*DTOR };
        ArrayRealVector cornerColV = new ArrayRealVector(4);
        for (int j = 0; j < 4; j++) {
            cornerColV.setEntry(j, PI_OVER_2 - cornerLatGC[j]);
        }
        ArrayRealVector cornerLonV = new ArrayRealVector(cornerLons);
        Array2DRowRealMatrix cornerXYZM = new Array2DRowRealMatrix(3,4);
        for (int j = 0; j < 4; j++) {
        	double sc = Math.sin(cornerColV.getEntry(j));
        	double cc = Math.cos(cornerColV.getEntry(j));
        	double sl = Math.sin(cornerLonV.getEntry(j));
        	double cl = Math.cos(cornerLonV.getEntry(j));
        	cornerXYZM.setEntry(0, j, Re*sc*cl);
        	cornerXYZM.setEntry(1, j, Re*sc*sl);
        	cornerXYZM.setEntry(2, j, Re*cc);
        }
        // Each column is one corner in east/north/up, in SW, NW, SE, NE order.
        Array2DRowRealMatrix RTcornerXYZ = RTM.multiply(cornerXYZM);
        // subtract Earth-centric coordinate of mean grid point
        for (int ir = 0; ir < RTcornerXYZ.getRowDimension(); ir++) {
        	double offset = RTgeocenXYZatAvg.getEntry(ir);
        	for (int jc = 0; jc < RTcornerXYZ.getColumnDimension(); jc++) {
        		double x = RTcornerXYZ.getEntry(ir, jc);
        		RTcornerXYZ.setEntry(ir, jc, x - offset); 
        	}
        }
        // assemble and solve for coefficient matrix of model using SVD
        double[][] BIMarr = { {1.0, RTcornerXYZ.getEntry(0,0), RTcornerXYZ.getEntry(1,0), RTcornerXYZ.getEntry(0,0)*RTcornerXYZ.getEntry(1,0)},
                              {1.0, RTcornerXYZ.getEntry(0,1), RTcornerXYZ.getEntry(1,1), RTcornerXYZ.getEntry(0,1)*RTcornerXYZ.getEntry(1,1)},
                              {1.0, RTcornerXYZ.getEntry(0,2), RTcornerXYZ.getEntry(1,2), RTcornerXYZ.getEntry(0,2)*RTcornerXYZ.getEntry(1,2)},
                              {1.0, RTcornerXYZ.getEntry(0,3), RTcornerXYZ.getEntry(1,3), RTcornerXYZ.getEntry(0,3)*RTcornerXYZ.getEntry(1,3)}  };
        // calculate and store transpose of BI coef matrix inverse
        Array2DRowRealMatrix BImtx = new Array2DRowRealMatrix(BIMarr);
        // The SVD solver returns the pseudo-inverse, which equals the true inverse when the four
        // corners give a nonsingular matrix.
        SingularValueDecomposition svd = new SingularValueDecomposition(BImtx);
        RealMatrix BIinv = svd.getSolver().getInverse();  
        BImtxInvT = new Array2DRowRealMatrix(BIinv.transpose().getData());
	}
	
	/**
	 * Returns null and sets errorMessage on invalid input. Null lists or null elements throw on
	 * access or unboxing.
	 */
	public static BilinearInterpolator createInstance(List<Double> SWcorner, List<Double> NWcorner, List<Double> SEcorner, List<Double> NEcorner)
    {
		BilinearInterpolator bi = null;
		if (SWcorner.size() != 2 || NWcorner.size() != 2 || SEcorner.size() != 2 || NEcorner.size() != 2) {
			errorMessage = "all lists passed to createInstance must have size 2\n";
			return null;
		}
		// check latitudes for valid range
		double latSW = SWcorner.get(0);
		// Both ends are accepted: -90 and 90 are valid.
		if (latSW < -90.0 || latSW > 90.0) {
			errorMessage = String.format("invalid latitude at SW corner: %.4f\n", latSW);
			return null;
		}
		double latNW = NWcorner.get(0);
		if (latNW < -90.0 || latNW > 90.0) {
			errorMessage = String.format("invalid latitude at NW corner: %.4f\n", latNW);
			return null;
		}
		double latSE = SEcorner.get(0);
		if (latSE < -90.0 || latSE > 90.0) {
			errorMessage = String.format("invalid latitude at SE corner: %.4f\n", latSE);
			return null;
		}
		double latNE = NEcorner.get(0);
		if (latNE < -90.0 || latNE > 90.0) {
			errorMessage = String.format("invalid latitude at NE corner: %.4f\n", latNE);
			return null;
		}
		// normalize longitudes to the range -180 to 180 degrees
		double lonSW = SWcorner.get(1);
		while (lonSW < -180.0) lonSW += 360.0;
		while (lonSW > 180.0) lonSW -= 360.0;
		double lonNW = NWcorner.get(1);
		while (lonNW < -180.0) lonNW += 360.0;
		while (lonNW > 180.0) lonNW -= 360.0;
		double lonSE = SEcorner.get(1);
		while (lonSE < -180.0) lonSE += 360.0;
		while (lonSE > 180.0) lonSE -= 360.0;
		double lonNE = NEcorner.get(1);
		while (lonNE < -180.0) lonNE += 360.0;
		while (lonNE > 180.0) lonNE -= 360.0;
		// check order of latitudes: south corners must lie below north corners
		if (latSW >= latNW || latSW >= latNE) {
			errorMessage = String.format("SW corner lat %.4f is out of order with respect to NW and/or NE (%.4f, %.4f)\n", latSW, latNW, latNE);
			return null;
		}
		if (latSE >= latNW || latSE >= latNE) {
			errorMessage = String.format("SE corner lat %.4f is out of order with respect to NW and/or NE (%.4f, %.4f)\n", latSE, latNW, latNE);
			return null;
		}
		// check order of longitudes, allowing the corners to span the dateline
		if ((lonSW >= lonSE || lonSW >= lonNE) && (lonSW <= 170.0 || lonSE >= -170.0 || lonNE >= -170.0)) {
			errorMessage = String.format("SW corner lon %.4f is out of order with respect to SE and/or NE (%.4f, %.4f)\n", lonSW, lonSE, lonNE);
			return null;			
		}
		if ((lonNW >= lonSE || lonNW >= lonNE) && (lonNW <= 170.0 || lonSE >= -170.0 || lonNE >= -170.0)) {
			errorMessage = String.format("NW corner lon %.4f is out of order with respect to SE and/or NE (%.4f, %.4f)\n", lonNW, lonSE, lonNE);
			return null;			
		}

		bi = new BilinearInterpolator(SWcorner, NWcorner, SEcorner, NEcorner);
		return bi;
	}
	
	public static String getErrorMessage() {
		return errorMessage;
	}
	    
	// given geographic latitude in radians, return corresponding geocentric latitude
    private double toGeocentric(double latRad)
    {
        return Math.atan(BSQ_OVER_ASQ * Math.tan(latRad));
    }
    
    // given array of geographic latitudes in radians, return corresponding array of geocentric latitudes
    private double[] toGeocentric(double[] latArr)
    {
    	double[] out = new double[latArr.length];
    	for (int j = 0; j < latArr.length; j++) {
    		out[j] = this.toGeocentric(latArr[j]);
    	}
    	return out;
    }
    
    // given the colatitude in radians, return the estimate of the Earth's radius at that latitude
    // based on an oblate ellipsoid model; -0.00669447819799307 is (b*b)/(a*a) - 1.
    private double earthRadiusKm(double colatRad)
    {
    	double co = Math.cos(colatRad);
        return B / Math.sqrt(1.0 + co * co * -0.00669447819799307);
    }
    
    /**
     * Returns four weights in SW, NW, SE, NE order. They sum to 1, and at a corner the weight is 1
     * for that corner and 0 for the others.
     */
    public double[] getCoefficients(double targetLatDeg, double targetLonDeg)
    {
        RealVector CV = computeBIcoef(targetLatDeg, targetLonDeg);        
        return CV.toArray();
    }

    private RealVector computeBIcoef(double targetLatDeg, double targetLonDeg)
    {    
    	// target data location in geocentric colatitude and longitude (radians)
    	double colGCT = PI_OVER_2 - this.toGeocentric(targetLatDeg*DTOR);
        double lonT = targetLonDeg*DTOR;
        // convert to Earth-centric Cartesian coordinate, km
    	double sc = Math.sin(colGCT);
    	double cc = Math.cos(colGCT);
    	double sl = Math.sin(lonT);
    	double cl = Math.cos(lonT);
    	double xyzGCarr[] = { Re*sc*cl, Re*sc*sl, Re*cc };    
        // rotate target coordinates, then subtract avg Earth-centric at-grid coordinate
        ArrayRealVector xyzGC = new ArrayRealVector(xyzGCarr);
        RealMatrix RTMT = RTM.transpose();
        RealVector RTxyzGC = RTMT.preMultiply(xyzGC);
        RTxyzGC = RTxyzGC.subtract(RTgeocenXYZatAvg);
        // construct target XFORM vector
        double XVTarr[] = { 1.0, RTxyzGC.getEntry(0), RTxyzGC.getEntry(1), RTxyzGC.getEntry(0) * RTxyzGC.getEntry(1) };
        ArrayRealVector XVT = new ArrayRealVector(XVTarr);     
        // retrieve the BI coefficient vector by pre-multiplying inverse of BIM with the target XFORM vector.
        RealMatrix BImtxInv = BImtxInvT.transpose();
        return BImtxInv.preMultiply(XVT);                      
    }
    
    /**
     * Returns NaN unless exactly one value is given per weight, that is 4, in SW, NW, SE, NE
     * order.
     */
    public double interpolateValuesAt(double targetLatDeg, double targetLonDeg, double cornerValues[]) {
    	double iv;
    	RealVector cv = computeBIcoef(targetLatDeg, targetLonDeg);
    	if (cornerValues.length != cv.getDimension()) {
    		return Double.NaN;
    	}
    	double x = 0.0;
    	for (int j = 0; j < cornerValues.length; j++) {
    		x += cornerValues[j] * cv.getEntry(j); 
    	}
    	iv = x;
        return iv;        
    }
    
    /**
     * Writes CSV with one row per date-time in ascending order. The header is written once, before
     * the first row. An empty map writes nothing. The stream is flushed after each row, returned,
     * and left open.
     */
    public OutputStream processMapAndDumpOutput(Map<DateTime, Map<String, Map<VariableIdentifier, Double>>> giantMap,
    		String[] orderedGridPtIds, double targetLatDeg, double targetLonDeg, OutputStream os) throws IOException {
    	// orderedGridPtIds holds the 4 corner grid point ids in the order SW, NW, SE, NE
    	if (orderedGridPtIds.length != 4) {
    		throw new IOException("array of grid point ids must contain exactly 4 grid point ids, in order: SW corner, NW corner, SE corner, NE corner");
    	}
    	// define formatter to dump out date-times relative to UTC
    	DateTimeFormatter dtf = new DateTimeFormatterBuilder().appendYear(4, 4).appendLiteral("-").appendMonthOfYear(2).appendLiteral("-").appendDayOfMonth(2)
                .appendLiteral(" ").appendHourOfDay(2).appendLiteral(":").appendMinuteOfHour(2).appendLiteral(":").appendSecondOfMinute(2)
                .toFormatter().withZone(DateTimeZone.UTC);
    	/*
    	 * giantMap structure:
        *       map(date-time, map(grid point id, map(variable identifier, variable value)))
    	 */
    	
    	// output is CSV; variable order is taken from the first grid point at the earliest date-time
    	// and kept for every following row
    	boolean hdrGenerated = false;
    	int varCt = 0;
    	VariableIdentifier[] varIDarr = null;
    	List<DateTime> sortedDTs = new ArrayList<DateTime>();
        for (DateTime dt : giantMap.keySet()) {
        	sortedDTs.add(dt);
        }
        Collections.sort(sortedDTs);
    	for (DateTime dt : sortedDTs) {
    		// get the top-level map for the DT and check the contents
    		Map<String, Map<VariableIdentifier, Double>> m2 = giantMap.get(dt);
    		if (!hdrGenerated) {
    			// generate the timestamp and parameter names
    			if (!m2.containsKey(orderedGridPtIds[0])) {
    				throw new IOException(String.format("grid pt %s not found in giantMap", orderedGridPtIds[0]));
    			}
    			StringBuilder sbh = new StringBuilder();
    			sbh.append("date/time");
    			// Column order follows this key set's iteration order. Variables missing from this
    			// grid point are never written.
    			Set<VariableIdentifier> vis = m2.get(orderedGridPtIds[0]).keySet();
    			varIDarr = new VariableIdentifier[vis.size()];
    			for (VariableIdentifier vi : vis) {
    	    		varIDarr[varCt] = vi;
    				sbh.append(String.format(",%s", vi.csvHeaderString()));
    				varCt++;
    			}
    			sbh.append("\n");            		
				os.write(sbh.toString().getBytes());
				os.flush();     				
    			hdrGenerated = true;
    		}
    		
    		StringBuilder sb = new StringBuilder();
    		sb.append(dtf.print(dt));    		
    		for (int j = 0; j < varCt; j++) {
    			// dump the data values for each parameter
    			VariableIdentifier vj = varIDarr[j];
				double[] cornerValues = new double[4];
    			for (int ig = 0; ig < 4; ig++) {
    				String gpid = orderedGridPtIds[ig];
    				if (!m2.containsKey(gpid)) {
    					throw new IOException(String.format("grid pt %s not found in map at time point %s",
    							gpid, dt));
    				}
    				Map<VariableIdentifier, Double> m3 = m2.get(gpid);
    				VariableIdentifier keyMatch = null;
    				// This uses the case-insensitive equals(VariableIdentifier), not the map's own
    				// lookup.
    				for (VariableIdentifier vi : m3.keySet()) {
    					if (vj.equals(vi)) {
    						keyMatch = vi;
    						break;
    					}
    				}
					if (keyMatch == null) {
						throw new IOException(String.format("variable %s not found in map at time point %s", vj.csvHeaderString(), dt));
					}
					// Passing the map's own key object lets get find this entry. A null value here
					// throws on unboxing.
					cornerValues[ig] = m3.get(keyMatch);
    			}
    			// interpolate the value and accumulate
    			double iv = interpolateValuesAt(targetLatDeg, targetLonDeg, cornerValues);
    			// NaN values are written as the missing value marker
    			if (!Double.isNaN(iv)) {
    				// Values are written with six decimals. NaN is written as MISSING_OUTPUT_STR.
    				sb.append(String.format(",%.6f", iv));
    			} else {
    				sb.append(String.format(",%s", MISSING_OUTPUT_STR));
    			}
    		}
    		sb.append("\n");
			os.write(sb.toString().getBytes());
			os.flush();
    	}    	
    	return os;
    }
}
