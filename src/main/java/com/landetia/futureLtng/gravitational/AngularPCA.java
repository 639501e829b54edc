package com.landetia.futureLtng.gravitational;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.linear.SingularValueDecomposition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AngularPCA class represents a PCA implementation for latitude and longitude
 * values on the surface of a sphere (presumably the Earth for our purposes).
 * The velocityFromLatLonPCA method does the work, see its documentation for
 * some details about how it works.
 * 
 */
public class AngularPCA {
	public static final Logger LOGGER = LoggerFactory.getLogger(AngularPCA.class.getName());
	/**
	 * DTOR converts degrees to radians (π/180). THETA_INCR_RAD is 0.05 degrees in radians (0.05 ×
	 * DTOR), the northward step used to get the reference direction for the bearing.
	 */
	public static final double DTOR = 0.01745329252;
	public static final double THETA_INCR_RAD = 0.000872664626;
	public static final double TWO_PI = 6.283185307;
	public static final double PI_OVER_2 = 1.570796327;
	
	/**
	 * The returned magnitude scales linearly with this radius. Its units are the units of the
	 * output magnitude.
	 */
	private double localEarthRadiusKm = 6370.0D;
	
	public AngularPCA() {
	}
	
	public AngularPCA(double localRadius) {
		localEarthRadiusKm = localRadius;
	}
	
    /**
     * This method performs a PCA on a series of closely spaced position vectors
     * on the surface of the earth.  Each latitude and longitude value is converted
     * to an (x,y,z) unit vector, and stored in a PCA input matrix. The starting
     * position is subtracted from all vectors - then a variance/covariance calculation
     * is done - and the singular vectors/values are found.
     * 
     * The first principal component should best represent the direction
     * the input positions are traveling. Its singular value, scaled by the local
     * earth radius, gives the magnitude.
     * 
     * The bearing is the angle between the first principal component and the
     * direction towards a point slightly north of the final position.
     * 
     * @param latHistory -- an ordered (first to last) list of latitude values; units are degrees (+N, -S)
     * @param lonHistory -- an ordered (first to last) list of longitude values; units are degrees (+E, -W)
     * @return List of double values.  Element 0 is the magnitude of the first principal component vector
     *         scaled by the local earth radius.  Element 1 is the bearing in degrees.
     * @throws IllegalArgumentException if lat and lon histories are not same size
     */
	public List<Double> velocityFromLatLonPCA(LinkedList<Double> latHistory, LinkedList<Double> lonHistory) throws IllegalArgumentException {
		// At least one sample is needed, because getFirst and getLast are called on both lists
		// later.
		int numSamples = latHistory.size();
		if(lonHistory.size() != numSamples) {
			throw new IllegalArgumentException("lat and lon histories must be the same size");
		}
		Array2DRowRealMatrix X = new Array2DRowRealMatrix(numSamples,3);
		
		// initialize the first and last position vectors, for resetting origin and computing final heading
		RealVector Xstart = new ArrayRealVector(3);
		RealVector lastX = new ArrayRealVector(3);
		// fill the input vectors matrix
		Iterator<Double> latHit = latHistory.iterator();
		Iterator<Double> lonHit = lonHistory.iterator();
		int i = 0;
		while(latHit.hasNext()) {
			double lat = latHit.next();
			double lon = lonHit.next();
			RealVector xyz = latLon2UnitXYZ(lat,lon);
			X.setRowVector(i, xyz);
			// The first row becomes the origin that all rows are centred on. The last row is kept
			// uncentred because the north reference point is built around it.
			if(i==0) {
				Xstart = xyz;
			}
			if(i==numSamples-1) {
				lastX = xyz;
			}
			++i;
		}
		
		// subtract out the starting position
		for(int j=0; j<numSamples; ++j) {
			RealVector rowj = X.getRowVector(j);
			X.setRowVector(j, rowj.subtract(Xstart));
		}
		
		// compute the covariance matrix = X^T X / sample count
		RealMatrix C = X.preMultiply(X.transpose());
		C = C.scalarMultiply(1.0D/((double)numSamples));
		// SingularValueDecomposition computes eigenvectors, eigenvalues
		SingularValueDecomposition svd = new SingularValueDecomposition(C);
		RealMatrix U = svd.getU();
		RealVector u0 = U.getColumnVector(0);
		double ev0 = svd.getSingularValues()[0];
		List<Double> out = new ArrayList<Double>();
		
		// magnitude scaled by the local earth radius, doubled for more than two samples
		double velMagn = Math.sqrt(ev0)*localEarthRadiusKm;
		if(numSamples > 2) velMagn *= 2.0D;
		out.add(velMagn);

		// check velocity orientation to make it match latlon history
		double dotProd = (X.getEntry(numSamples-1,0)*u0.getEntry(0) +
				     X.getEntry(numSamples-1,1)*u0.getEntry(1) +
				     X.getEntry(numSamples-1,2)*u0.getEntry(2));
		if(dotProd < 0.0D) {
			LOGGER.trace(String.format("backward \"u0\" from %.4f,%.4f to %.4f,%.4f with u0 = (%.9f,%.9f,%.9f) and last X = (%.9f,%.9f,%.9f)", latHistory.getFirst(),lonHistory.getFirst(),latHistory.getLast(),lonHistory.getLast(),u0.getEntry(0), u0.getEntry(1), u0.getEntry(2),X.getEntry(numSamples-1,0), X.getEntry(numSamples-1,1), X.getEntry(numSamples-1,2)));
			for(int k = 0; k < u0.getDimension(); ++k) {
				u0.setEntry(k, u0.getEntry(k)*-1.0D);
			}
		}
		// compute a point slightly north of the last position
		double Ntheta = DTOR*(90.0D - latHistory.getLast()) - THETA_INCR_RAD;
		double lonEnd = DTOR*lonHistory.getLast();
		RealVector Nuv = new ArrayRealVector(3);
		Nuv.setEntry(0,Math.sin(Ntheta)*Math.cos(lonEnd));
		Nuv.setEntry(1,Math.sin(Ntheta)*Math.sin(lonEnd));
		Nuv.setEntry(2,Math.cos(Ntheta));
		
		// subtract the last position and normalize
		double nMag = 0.0D;
		for(int j = 0; j<3; ++j) {
			double nd = Nuv.getEntry(j) - lastX.getEntry(j);
			Nuv.setEntry(j, nd);
			nMag += (nd*nd);
		}
		nMag = Math.sqrt(nMag);
		for(int j = 0; j < 3; ++j) {
			Nuv.setEntry(j, Nuv.getEntry(j)/nMag);
		}
		// get angle between Nuv and u0
	    dotProd = u0.getEntry(0)*Nuv.getEntry(0) + u0.getEntry(1)*Nuv.getEntry(1) + u0.getEntry(2)*Nuv.getEntry(2);
	    // acos only returns 0..π, so east and west cannot be told apart. The tests below pick the
	    // cases to map onto 2π − brng. Their longitude-sign conditions are mutually exclusive, so
	    // at most one applies.
	    double brng = Math.acos(dotProd);
	    
	    // concerned about rollover at 180-degree longitude line, and the (0,2pi) solution
	    //    of arccos determination of angle (brng) from the 2 vectors at that point.
	    double lonStart = (lonHistory.getFirst()*DTOR);
	    if(lonEnd >= 0.0D && lonStart >= 0.0D && u0.getEntry(0) > 0.0D) {
	    	brng = TWO_PI - brng;
	    }
	    if(lonEnd < 0.0D && lonStart < 0.0D && u0.getEntry(0) < 0.0D) {
	    	brng = TWO_PI - brng;
	    }
	    if(lonEnd < 0.0D && lonStart >= 0.0D && Math.abs(lonEnd) < PI_OVER_2 && Math.abs(lonStart) < PI_OVER_2) {
	    	brng = TWO_PI - brng;
	    }
	    if(lonEnd > PI_OVER_2 && lonStart < -PI_OVER_2) {
	    	brng = TWO_PI - brng;
	    }
	    
	    // The result is in degrees within [0, 360].
	    brng = brng/DTOR;
	    out.add(brng);
		return out;
	}
	
	/**
	 * Converts latitude and longitude to a unit length x,y,z vector
	 * which points from the center of the spherical earth globe
	 * to the given lat/lon position which is on the surface of the earth.
	 * 
	 * @param latDeg
	 * @param lonDeg
	 * @return a RealVector of length 3 (x, y and z)
	 */
	public RealVector latLon2UnitXYZ(double latDeg, double lonDeg) {
		// The z axis points to the north pole and the x axis to latitude 0, longitude 0. For
		// example, (0, 90) gives (0, 1, 0).
		RealVector xyz = new ArrayRealVector(3);

		double theta = DTOR*(90.0D - latDeg);
		double lgr = DTOR*lonDeg;

		xyz.setEntry(0,Math.sin(theta)*Math.cos(lgr));
		xyz.setEntry(1,Math.sin(theta)*Math.sin(lgr));
		xyz.setEntry(2,Math.cos(theta));
		
		return xyz;
	}
	
	/**
	 * Utility method to set the local earth radius in kilometers.
	 * @param km
	 */
	public void setLocalEarthRadiusKm(double km) {
		localEarthRadiusKm = km;
	}
	
	/**
	 * Return the local earth radius in Km.  Default set to 6370.0.
	 * @return
	 */
	public double getLocalEarthRadiusKm() {
		return localEarthRadiusKm;
	}
}
