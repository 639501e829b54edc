package com.landetia.netcdf;

import com.landetia.contour.MarchingSquares;
import com.landetia.netcdf.utilities.CSFWGS84NoAlt;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.impl.CoordinateArraySequence;
import org.locationtech.jts.simplify.DouglasPeuckerSimplifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ucar.ma2.Array;
import ucar.ma2.Index;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * class to handle parsing netcdf file for contour; gives access to the lat, lon, time, U, V and forecast variables
 * read from the netcdf file
 */

public class VIINetCdf {
	public static final Logger LOGGER = LoggerFactory.getLogger(VIINetCdf.class.getName());

	private static final double DTOR = 0.01745329252;
	private static final double KM_PER_DEGREE_LAT = 111.1;
	private static final int MIN_INDEX_WINDOW = 5;
	private static final int MAX_RGB = 0xffffff;
	private static final double SQR_METERS_TO_SQR_KM = 1.0e6;
	private static final long MS_PER_SEC = 1000;

	/**
	 * Filled by parseFromFile and indexed [i][j], with sizes from the first two dimensions; null
	 * before then.
	 */
	private double[][] latitudes;
	private double[][] longitudes;
	private double[][] U;
	private double[][] V;

	private Map<DateTime, double[][]> forecastMap;

	private final CSFWGS84NoAlt csf = new CSFWGS84NoAlt();

	/**
	 * Dimensions and variables are taken by position, not by name. Dimensions 0, 1 and 2 give the
	 * two grid sizes and the time count; variables 0 to 5 must be lat, lon, time, U, V, forecast
	 * in that order. Each call replaces all fields.
	 */
	public void parseFromFile(String filePath) throws IOException {
		// open the nc file and parse components	
		NetcdfFile ncf = null;

		try {
			ncf = NetcdfFile.open(filePath);

			List<Dimension> dimList = ncf.getDimensions();
			List<Variable> varList = ncf.getVariables();

			int nLon = dimList.get(0).getLength();
			int nLat = dimList.get(1).getLength();
			int nTimes = dimList.get(2).getLength();

			latitudes = new double[nLon][nLat];
			longitudes = new double[nLon][nLat];
			U = new double[nLon][nLat];
			V = new double[nLon][nLat];

			List<Array> arrList = ncf.readArrays(varList);

			Array Alat = arrList.get(0);
			Array Alon = arrList.get(1);
			Array Atime = arrList.get(2);
			Array AU = arrList.get(3);
			Array AV = arrList.get(4);
			Array Aforecast = arrList.get(5);

			Index Ilat = Alat.getIndex();
			Index Ilon = Alon.getIndex();
			Index IU = AU.getIndex();
			Index IV = AV.getIndex();

			for (int i = 0; i < nLon; i++) {
				for (int j = 0; j < nLat; j++) {
					latitudes[i][j] = Alat.getDouble(Ilat.set(i, j));
					longitudes[i][j] = Alon.getDouble(Ilon.set(i, j));
					U[i][j] = AU.getDouble(IU.set(i, j));
					V[i][j] = AV.getDouble(IV.set(i, j));
				}
			}

			Index Itime = Atime.getIndex();
			Index Iforecast = Aforecast.getIndex();
			forecastMap = new HashMap<DateTime, double[][]>();

			for (int kt = 0; kt < nTimes; kt++) {
				// Times are seconds since the epoch, scaled to ms, e.g. 1500000000 s →
				// 1500000000000 ms.
				long epochTime = Atime.getLong(Itime.set(kt)) * MS_PER_SEC;

				double[][] fcst = new double[nLon][nLat];
				for (int i = 0; i < nLon; i++) {
					for (int j = 0; j < nLat; j++) {
						// The forecast variable is indexed (time, i, j).
						fcst[i][j] = Aforecast.getDouble(Iforecast.set(kt, i, j));
					}
				}

				DateTime dt = new DateTime(epochTime, DateTimeZone.UTC);
				
				// A repeated time value overwrites the earlier slice.
				forecastMap.put(dt, fcst);
			}

		} finally {
			// The file is closed even when reading throws. Fields assigned before the failure keep
			// their new, partial contents.
			if (ncf != null) {
				ncf.close();
			}
		}
	}

	public double[][] getLatitudes() {
		return latitudes;
	}

	public double[][] getLongitudes() {
		return longitudes;
	}

	public double[][] getU() {
		return U;
	}

	public double[][] getV() {
		return V;
	}

	/**
	 * parseFromFile must be called first. Each call returns a new list sorted in ascending order.
	 */
	public List<DateTime> getOrderedTimeKeys() {
		List<DateTime> timeList = new ArrayList<DateTime>();

		for (DateTime k : forecastMap.keySet()) {
			timeList.add(k);
		}

		Collections.sort(timeList);

		return timeList;
	}

	public Map<DateTime, double[][]> getForecastMap() {
		return forecastMap;
	}

	/**
	 * Returns null when no slice matches. Joda equality compares millis and chronology, so a key
	 * built in another zone does not match.
	 */
	public double[][] getForecastAt(DateTime dt) {
		if (forecastMap.containsKey(dt)) {
			return forecastMap.get(dt);
		}

		return (double[][]) null;
	}

	/**
	 * @return the approximate latitude value at the center of the grid (latitudes[ni/2][nj/2])
	 */
	public double getCenterLat() {
		// Integer halves pick the middle row and column, e.g. 5 rows → row 2, 4 rows → row 2.
		int ni2 = latitudes.length / 2;
		int nj2 = latitudes[ni2].length / 2;

		return latitudes[ni2][nj2];
	}

	/**
	 * 
	 * @return approximate longitude at the center of the grid (longitudes[ni/2][nj/2])
	 */
	public double getCenterLon() {
		int ni2 = longitudes.length / 2;
		int nj2 = longitudes[ni2].length / 2;

		return longitudes[ni2][nj2];
	}

	/**
	 * 
	 * @return by computing the difference in latitude between two grid cells which straddle the grid center
	 *         rectilinearly (but not diagonally!)
	 */
	public double getLatDeltaAtCtr() {
		// At least two rows are required so that ni2 + 1 exists.
		int ni2 = latitudes.length / 2;
		int nj2 = latitudes[ni2].length / 2;

		return latitudes[ni2 + 1][nj2] - latitudes[ni2][nj2];
	}

	/**
	 * 
	 * @return by computing the difference in longitude between two grid cells which straddle the grid center
	 *         rectilinearly (but not diagonally!)
	 */
	public double getLonDeltaAtCtr() {
		// At least two columns are required so that nj2 + 1 exists.
		int ni2 = longitudes.length / 2;
		int nj2 = longitudes[ni2].length / 2;

		return longitudes[ni2][nj2 + 1] - longitudes[ni2][nj2];
	}

	/**
	 * E.g. 0.1° by 0.1° at 45°: dy = 11.11 km, dx = 0.1 × cos(45°) × 111.1 ≈ 7.86 km, area ≈ 87.3
	 * sq km. Math.cos takes radians, hence the DTOR factor.
	 */
	public double getCtrGridBoxAreaSqKm() {
		double dy = getLatDeltaAtCtr() * KM_PER_DEGREE_LAT;
		double dx = getLonDeltaAtCtr() * Math.cos(getCenterLat() * DTOR) * KM_PER_DEGREE_LAT;

		return dx * dy;
	}

	/**
	 * 
	 * @param i
	 *            latitude index
	 * @param j
	 *            longitude index
	 * @return approximate area of the grid box in square km
	 */
	public double getGridBoxArea(int i, int j) {

		// The index is clamped into 0..length-2 so that i+1 exists; the last row itself is also
		// moved back. E.g. with 10 rows, i = 12 becomes 8. At least two rows and two columns are
		// required.
		if (i < 0) {
			LOGGER.warn(String.format("latitude index %d invalid - reset to 0", i));
			i = 0;
		} else if (i >= (latitudes.length - 1)) {
			LOGGER.warn(String.format("latitude index %d invalid - reset to %d", i, latitudes.length - 2));
			i = (latitudes.length - 2);
		}

		if (j < 0) {
			LOGGER.warn(String.format("longitude index %d invalid - reset to 0", j));
			j = 0;
		} else if (j >= (longitudes[i].length - 1)) {
			LOGGER.warn(String.format("longitude index %d invalid - reset to %d", j, longitudes[i].length - 2));
			j = (longitudes[i].length - 2);
		}

		// Signs follow grid order, so coordinates that decrease along an index give a negative
		// delta.
		double dlat = latitudes[i + 1][j] - latitudes[i][j];
		double dy = dlat * KM_PER_DEGREE_LAT;

		double dlon = longitudes[i][j + 1] - longitudes[i][j];
		double dx = dlon * Math.cos(latitudes[i][j] * DTOR) * KM_PER_DEGREE_LAT;

		return dx * dy;
	}

	/**
	 * return latitude for the center location of the grid box computed from average of 4 surrounding corner latitudes
	 * (shifted inward at the first row or column of the grid)
	 * 
	 * @param i
	 * @param j
	 * @return
	 */
	public double getGridBoxCtrLat(int i, int j) {
		// Out-of-range indices give NaN. The averaged box has (i, j) as its upper corner; in row 0
		// or column 0 it shifts to use i+1 or j+1. Rows 0 and 1 therefore give the same center,
		// and likewise columns 0 and 1. Every branch averages four corners, so at least two rows
		// and two columns are required.
		if ((i < 0) || (i >= latitudes.length) || (j < 0) || (j >= latitudes[0].length)) {
			return Double.NaN;
		}

		double centroidLat = 0.0;

		int nAvg = 0;
		if (i > 0) {
			if (j > 0) {
				centroidLat += latitudes[i][j] + latitudes[i][j - 1] + latitudes[i - 1][j] + latitudes[i - 1][j - 1];
				nAvg = 4;
			} else {
				centroidLat += latitudes[i][j + 1] + latitudes[i][j] + latitudes[i - 1][j + 1] + latitudes[i - 1][j];
				nAvg = 4;
			}
		} else {
			// i = 0
			if (j > 0) {
				centroidLat += latitudes[i + 1][j] + latitudes[i + 1][j - 1] + latitudes[i][j] + latitudes[i][j - 1];
				nAvg = 4;
			} else {
				centroidLat += latitudes[i + 1][j + 1] + latitudes[i + 1][j] + latitudes[i][j + 1] + latitudes[i][j];
				nAvg = 4;
			}
		}

		centroidLat /= nAvg;

		return centroidLat;
	}

	/**
	 * return longitude for the center location of the grid box computed from average of 4 surrounding corner longitudes
	 * (shifted inward at the first row or column of the grid)
	 * 
	 * @param i
	 * @param j
	 * @return
	 */
	public double getGridBoxCtrLon(int i, int j) {
		if ((i < 0) || (i >= longitudes.length) || (j < 0) || (j >= longitudes[0].length)) {
			return Double.NaN;
		}

		double centroidLon = 0.0;
		int nAvg = 0;

		if (i > 0) {
			if (j > 0) {
				centroidLon += longitudes[i][j] + longitudes[i][j - 1] + longitudes[i - 1][j]
						+ longitudes[i - 1][j - 1];
				nAvg = 4;
			} else {
				centroidLon += longitudes[i][j + 1] + longitudes[i][j] + longitudes[i - 1][j + 1]
						+ longitudes[i - 1][j];
				nAvg = 4;
			}
		} else {
			// i = 0
			if (j > 0) {
				centroidLon += longitudes[i + 1][j] + longitudes[i + 1][j - 1] + longitudes[i][j] + longitudes[i][j - 1];
				nAvg = 4;
			} else {
				centroidLon += longitudes[i + 1][j + 1] + longitudes[i + 1][j] + longitudes[i][j + 1] + longitudes[i][j];
				nAvg = 4;
			}
		}

		centroidLon /= nAvg;

		return centroidLon;
	}

	/**
	 * method to search the grid of forecasted probabilities for blobs with high probability of convection; the method
	 * relies on a "brute force" approach - search grid from i = 0 to i = ni - 1, j = 0 to j = nj - 1 for individual
	 * grid boxes with probability > 0.0 and then compare to pre-existing or newly created Polygon objects arising later
	 * in the sequence
	 * 
	 * @param maxDistKm
	 *            maximum distance in km between grid box centers for them to be grouped into the same object
	 * @param minGridBoxes
	 *            minimum number of grid boxes required to produce a Polygon object from an accumulated region of high
	 *            probability
	 * @param fcstGrid
	 *            the forecast probability grid
	 * @return
	 */
	public List<Polygon> createPolygonsFromVIIgrid(double maxDistKm, int minGridBoxes, double[][] fcstGrid) {
		List<Polygon> polygons = new ArrayList<Polygon>();

		double latCtr = getCenterLat() * DTOR;
		// Search window half-widths in cells are maxDistKm divided by the cell size at the grid
		// center. E.g. 25 km with 0.1° spacing at 45°: lat 25 / 11.11 = 2, lon 25 / 7.86 = 3.
		// Truncation means a maxDistKm below one cell gives 0, and the window then holds only the
		// box itself.
		int lookBackLat = (int) (maxDistKm / (getLatDeltaAtCtr() * KM_PER_DEGREE_LAT));
		int lookBackLon = (int) (maxDistKm / (getLonDeltaAtCtr() * KM_PER_DEGREE_LAT * Math.cos(latCtr)));

		GeometryFactory geoFact = new GeometryFactory();

		int polygonID = 0;
		// 0 marks a box with no object yet; IDs start at 1 from ++polygonID.
		int[][] objIDgrid = new int[fcstGrid.length][fcstGrid[0].length];
		Map<Integer, List<Point>> gridBoxesInObjMap = new HashMap<Integer, List<Point>>();

		// First pass: find adjacent/nearby grid boxes which should be combined into an object...
		for (int i = 0; i < fcstGrid.length; i++) {

			int iMin = ((i - lookBackLat) > 0) ? (i - lookBackLat) : 0;
			int iMax = ((i + lookBackLat) < (fcstGrid.length - 1)) ? (i + lookBackLat) : (fcstGrid.length - 1);

			for (int j = 0; j < fcstGrid[i].length; j++) {

				// are we at a tiny/invalid probability? if so, skip ahead
				if (fcstGrid[i][j] <= 0.0) {
					continue;
				}

				// current grid box probability high enough - window around it for neighbors also high
				int jMin = ((j - lookBackLon) > 0) ? (j - lookBackLon) : 0;
				int jMax = ((j + lookBackLon) < (fcstGrid[i].length - 1)) ? (j + lookBackLon) : (fcstGrid[i].length - 1);

				// Point for the current grid box in lat/lon
				Coordinate c = new Coordinate(getGridBoxCtrLon(i, j), getGridBoxCtrLat(i, j), 0.0);
				Coordinate[] ca = new Coordinate[1];
				ca[0] = c;
				CoordinateArraySequence cas = new CoordinateArraySequence(ca);
				Point boxLatLonIJ = new Point(cas, geoFact);

				// create Point for current grid box to be compared with later...
				Coordinate[] caXfm = new Coordinate[1];
				caXfm[0] = new Coordinate(getGridBoxCtrLon(i, j), getGridBoxCtrLat(i, j), 0.0);
				CoordinateArraySequence casXfm = new CoordinateArraySequence(caXfm);
				Point boxLatLonXfmd = new Point(casXfm, geoFact);
				boxLatLonXfmd.apply(csf);

				// check for preexisting objects or stash it for future reference in the search window pass later on
				int bestPolygonID = -1;
				// Unassigned neighbours within range are collected so they join whichever object
				// this box joins, whether existing or new.
				LinkedList<Integer> nearbyLatX = new LinkedList<Integer>();
				LinkedList<Integer> nearbyLonX = new LinkedList<Integer>();
				double bestDistKm = Double.MAX_VALUE;
				for (int k = iMin; k <= iMax; k++) {
					for (int m = jMin; m <= jMax; m++) {

						// again, skip to next grid box if neighbor box is not valid
						if ((k == i) && (m == j)) {
							continue;
						}

						if (fcstGrid[k][m] <= 0.0) {
							continue;
						}

						Coordinate ckm = new Coordinate(getGridBoxCtrLon(k, m), getGridBoxCtrLat(k, m), 0.0);
						Coordinate[] cakm = new Coordinate[1];
						cakm[0] = ckm;
						CoordinateArraySequence caskm = new CoordinateArraySequence(cakm);
						Point boxKM = new Point(caskm, geoFact);
						boxKM.apply(csf);

						// csf is applied in place, and its output is treated as metres, so 0.001
						// turns the distance into km. Only the copy is transformed; boxLatLonIJ
						// keeps lon/lat because that is what goes into the object lists and the
						// hulls.
						double distKm = 0.001 * boxLatLonXfmd.distance(boxKM);
						if (distKm <= maxDistKm) {
							if (objIDgrid[k][m] > 0) {
								// now send to existing polygon, typically the closest one
								if (distKm < bestDistKm) {
									bestDistKm = distKm;
									bestPolygonID = objIDgrid[k][m];
								}
							} else {
								// save it, if I don't find an existing polygon, I should check nearby boxes for high
								// probability and send them to new polygon
								nearbyLatX.addLast(k);
								nearbyLonX.addLast(m);
							}
						}
					}
				}

				if (bestPolygonID > -1) {
					// find original ID from among unique object IDs in the map & add this entry to its list
					Integer matchID = null;
					for (Integer key : gridBoxesInObjMap.keySet()) {
						if (bestPolygonID == (int) key) {
							matchID = key;
							break;
						}
					}

					if (matchID == null) {
						LOGGER.error(String.format("unable to match polygon ID %d", bestPolygonID));
						// With no matching key the box stays at 0 in objIDgrid, and its collected
						// neighbours are not claimed.
						continue;
					} else {
						List<Point> objI = gridBoxesInObjMap.get(matchID);
						if (objIDgrid[i][j] == 0) {
							objI.add(boxLatLonIJ);
							objIDgrid[i][j] = matchID;
						}
						gridBoxesInObjMap.replace(matchID, objI);

						// add nearby boxes as well...
						if (!nearbyLatX.isEmpty()) {
							for (int ix = 0; ix < nearbyLatX.size(); ix++) {
								int kx = nearbyLatX.get(ix);
								int mx = nearbyLonX.get(ix);

								Coordinate ckm = new Coordinate(getGridBoxCtrLon(kx, mx), getGridBoxCtrLat(kx, mx), 0.0);
								Coordinate[] cakm = new Coordinate[1];
								cakm[0] = ckm;
								CoordinateArraySequence caskm = new CoordinateArraySequence(cakm);
								Point boxKM = new Point(caskm, geoFact);
								objI.add(boxKM);
								gridBoxesInObjMap.replace(matchID, objI);
								objIDgrid[kx][mx] = matchID;
							}
						}
					}
				} else {
					// add a new polygon to the list and accumulate other grid boxes as well
					// this time we include the current grid box as well since we didn't find any other nearby objects
					// to use
					++polygonID;

					List<Point> objI = new ArrayList<Point>();
					objI.add(boxLatLonIJ);
					gridBoxesInObjMap.put(polygonID, objI);
					objIDgrid[i][j] = polygonID;

					for (int ix = 0; ix < nearbyLatX.size(); ix++) {
						int kx = nearbyLatX.get(ix);
						int mx = nearbyLonX.get(ix);

						Coordinate ckm = new Coordinate(getGridBoxCtrLon(kx, mx), getGridBoxCtrLat(kx, mx), 0.0);
						Coordinate[] cakm = new Coordinate[1];
						cakm[0] = ckm;
						CoordinateArraySequence caskm = new CoordinateArraySequence(cakm);
						Point boxKM = new Point(caskm, geoFact);
						objI.add(boxKM);
						gridBoxesInObjMap.replace(polygonID, objI);
						objIDgrid[kx][mx] = polygonID;
					}
				}
			}
		}

		LOGGER.info(String.format("AFTER 1st PASS:  %d objects", gridBoxesInObjMap.size()));
		for (Integer k : gridBoxesInObjMap.keySet()) {
			LOGGER.trace(String.format("object ID: %d  size: %d", k, gridBoxesInObjMap.get(k).size()));
		}

		// second pass: scan fcstGrid and move each grid box to the object most represented among its direct
		// neighbors, if that differs from its current object

		for (int i = 0; i < fcstGrid.length; i++) {

			int iMin = ((i - 1) > 0) ? (i - 1) : 0;
			int iMax = ((i + 1) < (fcstGrid.length - 1)) ? (i + 1) : (fcstGrid.length - 1);

			for (int j = 0; j < fcstGrid[i].length; j++) {

				// are we at a tiny/invalid probability? if so, skip ahead
				if (fcstGrid[i][j] <= 0.0) {
					continue;
				}

				// what object is this grid box a member of?
				int currentObjIJ = objIDgrid[i][j];
				List<Point> objOriginal = gridBoxesInObjMap.get(currentObjIJ);

				Coordinate c = new Coordinate(getGridBoxCtrLon(i, j), getGridBoxCtrLat(i, j), 0.0);
				Coordinate[] ca = new Coordinate[1];
				ca[0] = c;
				CoordinateArraySequence cas = new CoordinateArraySequence(ca);
				Point boxLatLonXf = new Point(cas, geoFact);
				boxLatLonXf.apply(csf);

				Point matchPtInList = null;
				for (Point pt : objOriginal) {
					Coordinate cpt = pt.getCoordinate();
					Coordinate cpCopy = new Coordinate(cpt.x, cpt.y, 0.0);
					Coordinate[] caCopy = new Coordinate[1];
					caCopy[0] = cpCopy;
					CoordinateArraySequence casCopy = new CoordinateArraySequence(caCopy);
					Point ptc = new Point(casCopy, geoFact);
					ptc.apply(csf);

					// Stored points are in lon/lat, so each one is copied and transformed before
					// comparing. A match within 0.005 km (5 m) is taken as the same grid box.
					double dkm = 0.001 * ptc.distance(boxLatLonXf);

					if (dkm <= 0.005) {
						// found it
						matchPtInList = pt;
						break;
					}
				}

				if (matchPtInList == null) {
					LOGGER.error(String.format("failed to match Point %s", boxLatLonXf));
					continue;
				}

				int jMin = ((j - 1) > 0) ? (j - 1) : 0;
				int jMax = ((j + 1) < (fcstGrid[i].length - 1)) ? (j + 1) : (fcstGrid[i].length - 1);

				Map<Integer, Integer> objIdCntMap = new HashMap<Integer, Integer>();

				// count the objects of the adjacent boxes, weighting contiguous boxes higher

				for (int k = iMin; k <= iMax; k++) {
					for (int m = jMin; m <= jMax; m++) {

						// again, skip to next grid box if neighbor box is not valid
						if ((k == i) && (m == j)) {
							continue;
						}

						if (objIDgrid[k][m] < 1) {
							continue;
						}

						int objID = objIDgrid[k][m];

						// find this ID among the objects already counted
						Integer matchID = null;
						for (Integer key : objIdCntMap.keySet()) {
							if (objID == (int) key) {
								matchID = key;
								break;
							}
						}

						boolean contiguous = (((k == (i - 1)) || (k == i) || (k == (i + 1)))
								&& ((m == (j - 1)) || (m == j) || (m == (j + 1))));

						if (matchID != null) {
							// got a value and we're looking at a contiguous box?
							int ct = objIdCntMap.get(matchID);
							ct += contiguous ? 3 : 1;
							objIdCntMap.replace(matchID, ct);
						} else {
							// add contiguous objects with a higher weight than others
							int ct = (contiguous) ? 3 : 1;
							objIdCntMap.put(objID, ct);
						}
					}
				}

				int bestCt = 0;
				int bestObjID = 0;
				// Only a strictly higher count replaces the best, so on a tie the first key in
				// HashMap iteration order wins. bestObjID stays 0 when no neighbour belongs to an
				// object, and then nothing moves.
				for (Integer k : objIdCntMap.keySet()) {
					int ct = objIdCntMap.get(k);
					if (ct > bestCt) {
						bestCt = ct;
						bestObjID = k;
					}
				}

				if ((bestObjID > 0) && (bestObjID != currentObjIJ)) {
					// move the grid box from its current object to the best neighboring object
					objOriginal.remove(matchPtInList);

					Integer matchID = null;
					for (Integer key : gridBoxesInObjMap.keySet()) {
						if (bestObjID == (int) key) {
							matchID = key;
							break;
						}
					}

					if (matchID == null) {
						LOGGER.error(String.format("unable to match polygon ID %d", bestObjID));
					} else {
						LOGGER.trace(String.format("grid box at %d,%d (%s) moved from object %d to %d", i, j, matchPtInList,
								currentObjIJ, bestObjID));

						List<Point> objUpdate = gridBoxesInObjMap.get(matchID);
						objUpdate.add(matchPtInList);
						gridBoxesInObjMap.replace(matchID, objUpdate);
						objIDgrid[i][j] = matchID;
					}
				}
			}
		}

		LOGGER.info(String.format("AFTER 2nd PASS:  %d objects", gridBoxesInObjMap.size()));
		for (Integer k : gridBoxesInObjMap.keySet()) {
			LOGGER.trace(String.format("object ID: %d  size: %d", k, gridBoxesInObjMap.get(k).size()));
		}

		//  for any region with # grid boxes >= minGridBoxes, build its polygon
		for (Integer k : gridBoxesInObjMap.keySet()) {
			List<Point> boxList = gridBoxesInObjMap.get(k);

			int np = boxList.size();
			// Objects with fewer than minGridBoxes points are dropped, logged only at trace level.
			if (np < minGridBoxes) {
				LOGGER.trace(String.format("skip object %d - # grid boxes = %d", k, np));
				continue;
			}

			Point[] ptsInMPt = new Point[np];
			for (int ip = 0; ip < np; ip++) {
				ptsInMPt[ip] = boxList.get(ip);
			}

			MultiPoint mp = new MultiPoint(ptsInMPt, geoFact);
			// convexHull returns a Polygon only for at least three non-collinear points. One or
			// two boxes, or boxes in a line, give a Point or LineString, and such objects are
			// skipped whatever minGridBoxes is.
			Geometry hull = mp.convexHull();
			if (hull instanceof Polygon) {
				polygons.add((Polygon) hull);
			} else {
				LOGGER.trace(String.format("skip object %d - hull is not a polygon", k));
			}
		}

		return polygons;
	}

	public int[] findLonLatIndicesAt(double lat, double lon) {
		/**
		 * search the grid of latitudes to find the index just before given latitude. then search the grid of longitudes
		 * at this particular location (in lat) to find the index just previous to the given longitude
		 */
		int iMin = 0;
		int iMax = latitudes.length - 1;

		int iWin = iMax - iMin;
		while (iWin > MIN_INDEX_WINDOW) {
			// within each iteration, search next prospective loop for the bounding rows to latitude within lat window
			int iHalf = iMin + iWin / 2;
			// Bisection uses column 0 only and assumes latitudes rise with i. It stops once the
			// window spans MIN_INDEX_WINDOW rows or fewer, and the loop below then scans linearly.
			// E.g. a window of 99 shrinks 99 → 49 → 24 → 12 → 6 → 3.
			if (lat <= latitudes[iHalf][0]) {
				iMax = iHalf;
			} else {
				iMin = iHalf;
			}

			iWin = iMax - iMin;
		}

		Integer bestI = null;
		for (int i = iMin; i <= iMax; i++) {
			// if index of the next row would be invalid, reached end of grid - don't go further...
			if (i >= (latitudes.length - 1)) {
				break;
			}

			// does latitude lie in between rows of lat grid?
			if ((lat >= latitudes[i][0]) && (lat < latitudes[i + 1][0])) {
				bestI = i;
				break;
			}
		}

		if (bestI == null) {
			LOGGER.trace(String.format("unable to determine latitude index corresponding to %.4f,%.4f", lat, lon));
			return null;
		}

		// reset search along row index bestI
		iMin = 0;
		iMax = longitudes[bestI].length - 1;

		iWin = iMax - iMin;
		while (iWin > MIN_INDEX_WINDOW) {
			// within each iteration, narrow the window of columns bounding the longitude
			int iHalf = iMin + iWin / 2;
			if (lon <= longitudes[bestI][iHalf]) {
				iMax = iHalf;
			} else {
				iMin = iHalf;
			}

			iWin = iMax - iMin;
		}

		Integer bestJ = null;
		for (int i = iMin; i <= iMax; i++) {
			// if index of the next column would be invalid, reached end of grid - don't go further...
			if (i >= (longitudes[bestI].length - 1)) {
				break;
			}

			// does longitude lie in between columns of lon grid?
			if ((lon >= longitudes[bestI][i]) && (lon < longitudes[bestI][i + 1])) {
				bestJ = i;
				break;
			}
		}

		if (bestJ == null) {
			LOGGER.trace(String.format("unable to determine longitude index corresponding to %.4f,%.4f", lat, lon));
			return null;
		}

		// Element 0 is the row index (latitude) and element 1 the column index (longitude) within
		// row bestI.
		int[] indices = { bestI, bestJ };

		return indices;
	}

	/**
	 * create polygons using the marching squares class with imported grid array data
	 * 
	 * @param fcstGrid
	 *            the probability grid values themselves, read in using the netcdf reader
	 * @param lats
	 *            the latitude grid for each point of the probability data
	 * @param lons
	 *            the longitude grid for each point of the probability data
	 * @param minAreaSqrKm
	 *            minimum polygon area in square km to keep it (sometimes small slivers with zero area arise; omit them)
	 * @return
	 */
	public List<Polygon> createPolygonsFromVIIgrid(double[][] fcstGrid, double[][] lats, double[][] lons,
			double minAreaSqrKm) {

		// Spacing is read once from the first row and column, so a regular grid is assumed. lats
		// and lons need at least two rows and two columns.
		double deltaLat = lats[1][0] - lats[0][0];
		double deltaLon = lons[0][1] - lons[0][0];

		GeometryFactory gf = new GeometryFactory();

		List<Polygon> polygons = new ArrayList<Polygon>();

		// The path coordinates are treated below as fractional column (x) and row (y) indices, not
		// as degrees, so the contour is made in index units.
		MarchingSquares ms = MarchingSquares.createInstance(fcstGrid, 0.0, 1.0, 0.0, 1.0);
		// The contour level is fixed at 0.95 in forecast units.
		double level = 0.95;
		GeneralPath contour = ms.contour(level);

		PathIterator it = contour.getPathIterator(null);

		Coordinate c0 = null;
		LinkedList<Coordinate> coordList = new LinkedList<Coordinate>();

		while (!it.isDone()) {
			double[] coords = new double[6];

			int segmentType = it.currentSegment(coords);
			int baseIndexLat;
			int baseIndexLon;
			double lt;
			double lg;
			Coordinate c;

			switch (segmentType) {
			case PathIterator.SEG_MOVETO:
				LOGGER.trace(String.format("START path at %.6f, %.6f", coords[0], coords[1]));

				coordList.clear();

				// get base index and then use coords as positive fractions offset from grid to get the approximate
				// lat/lon values
				baseIndexLat = (int) coords[1];
				if (baseIndexLat < 0) {
					baseIndexLat = 0;
				}
				if (baseIndexLat >= lats.length) {
					baseIndexLat = lats.length - 1;
				}

				baseIndexLon = (int) coords[0];

				if (baseIndexLon < 0) {
					baseIndexLon = 0;
				}

				if (baseIndexLon >= lons[baseIndexLat].length) {
					baseIndexLon = lons[baseIndexLat].length - 1;
				}

				// This is the base cell plus the fractional part times the spacing. E.g. coords[1]
				// = 12.4, lats[12][..] = 30.0 and deltaLat = 0.1 give 30.04. After clamping at the
				// edge the fraction can exceed 1, and the value extrapolates linearly.
				lt = lats[baseIndexLat][baseIndexLon] + deltaLat * (coords[1] - baseIndexLat);
				lg = lons[baseIndexLat][baseIndexLon] + deltaLon * (coords[0] - baseIndexLon);

				c0 = new Coordinate(lg, lt, 0);
				coordList.addLast(c0);
				break;

			case PathIterator.SEG_LINETO:
				LOGGER.trace(String.format("\tcontinue to %.6f, %.6f", coords[0], coords[1]));

				baseIndexLat = (int) coords[1];
				if (baseIndexLat < 0) {
					baseIndexLat = 0;
				}
				if (baseIndexLat >= lats.length) {
					baseIndexLat = lats.length - 1;
				}

				baseIndexLon = (int) coords[0];

				if (baseIndexLon < 0) {
					baseIndexLon = 0;
				}

				if (baseIndexLon >= lons[baseIndexLat].length) {
					baseIndexLon = lons[baseIndexLat].length - 1;
				}

				lt = lats[baseIndexLat][baseIndexLon] + deltaLat * (coords[1] - baseIndexLat);
				lg = lons[baseIndexLat][baseIndexLon] + deltaLon * (coords[0] - baseIndexLon);

				c = new Coordinate(lg, lt, 0);
				boolean contact = false;
				for (Coordinate cx : coordList) {
					// Coordinates are compared by exact equality. A vertex already in the current
					// ring is dropped rather than repeated, so the ring never revisits a point.
					if ((cx.x == c.x) && (cx.y == c.y)) {
						contact = true;
						break;
					}
				}

				if (!contact) {
					coordList.addLast(c);
				} else {
					LOGGER.debug(String.format("coordinate %.6f,%.6f already in list; not added again", c.x, c.y));
				}
				break;

			// Curve segments are only logged; their points never reach the ring.
			case PathIterator.SEG_QUADTO:
				LOGGER.trace(String.format("quadratic with points at %.6f,%.6f ; %.6f,%.6f", coords[0], coords[1], coords[2],
						coords[3]));
				break;

			case PathIterator.SEG_CUBICTO:
				LOGGER.trace(String.format("cubic with points at %.6f,%.6f ; %.6f,%.6f ; %.6f,%.6f", coords[0], coords[1],
						coords[2], coords[3], coords[4], coords[5]));
				break;

			case PathIterator.SEG_CLOSE:
				LOGGER.trace("SEG_CLOSE");

				if (c0 != null) {
					// The start point is appended so the ring is closed, as LinearRing requires.
					coordList.addLast(c0);
					Coordinate[] crdArr = new Coordinate[coordList.size()];
					for (int i = 0; i < coordList.size(); i++) {
						crdArr[i] = coordList.get(i);
					}

					// a self-intersecting set of coords may only fail on a later operation such as computing its area
					try {
						// Fewer than four points or an unclosed sequence makes this throw. The
						// catch logs the coordinates and the ring is skipped.
						LinearRing lr = new LinearRing(new CoordinateArraySequence(crdArr), gf);

						if (!lr.isValid()) {
							LOGGER.error(String.format("linear ring %s is not valid", lr));
						} else {
							Polygon p = new Polygon(lr, null, gf);

							// apply changes a geometry in place, so the clone is transformed and p
							// stays in lon/lat for the output.
							Polygon pXf = (Polygon) p.clone();
							pXf.apply(csf);
							// E.g. 250,000,000 / 1e6 = 250 sq km.
							double area = pXf.getArea() / SQR_METERS_TO_SQR_KM; // this is in sq meters so to sq km...

							if (area < minAreaSqrKm) {
								LOGGER.debug(String.format("polygon with area of %.3f sq. km. : reject (%s)", area, p));
							} else {
								polygons.add(p);
							}
						}
					} catch (Exception e) {
						LOGGER.error("what is wrong with this coordinate sequence??");

						for (int i = 0; i < crdArr.length; i++) {
							LOGGER.error(String.format("\t%.6f, %.6f", crdArr[i].y, crdArr[i].x));
						}

						LOGGER.error("");
					}
				} else {
					LOGGER.error("start point = end point of coordinate sequence is UNDEFINED!");
				}

				break;
			}

			it.next();
		}

		LOGGER.trace("\n");

		// find any polygons which may be holes of another polygon and so might want to have one object (a polygon) only

		List<Polygon> polygonsWithHoles = new ArrayList<Polygon>();
		Map<Polygon, Boolean> isHoleMap = new HashMap<Polygon, Boolean>();
		Map<Polygon, Boolean> hasHolesMap = new HashMap<Polygon, Boolean>();

		for (Polygon p : polygons) {
			isHoleMap.put(p, Boolean.FALSE);
			hasHolesMap.put(p, Boolean.FALSE);
		}

		for (Polygon p : polygons) {

			Polygon pXf = (Polygon) p.clone();
			pXf.apply(csf);

			LinearRing exterior = p.getExteriorRing();
			Coordinate[] caExt = exterior.getCoordinates();

			boolean hasHoles = false;
			List<LinearRing> holeList = new ArrayList<LinearRing>();

			// 1. check for any other polygon / hole which is entirely within p's exterior ring coordinate sequence
			for (Polygon other : polygons) {
				// equalsNorm skips p itself, and any polygon with the same vertices in another
				// order or start.
				if (other.equalsNorm(p)) {
					continue;
				}

				Polygon oXf = (Polygon) other.clone();
				oXf.apply(csf);

				// Containment is tested in the transformed space. Any polygon inside p becomes a
				// hole of p, including one nested two levels deep.
				if (oXf.within(pXf)) {
					LOGGER.trace(String.format("polygon %s inside of polygon %s", other, p));

					// A candidate sharing an exact vertex with p's exterior is not used as a hole.
					// It is still marked as a hole below, so it never appears in the output on its
					// own.
					boolean touchExt = Boolean.FALSE;
					Coordinate[] caH = other.getExteriorRing().getCoordinates();
					for (Coordinate cX : caExt) {
						for (Coordinate cH : caH) {
							if ((cH.x == cX.x) && (cH.y == cX.y)) {
								touchExt = Boolean.TRUE;
								break;
							}
						}
					}

					if (!touchExt) {
						hasHoles = true;
						holeList.add(other.getExteriorRing());
					} else {
						LOGGER.error(String.format("hole %s touches the exterior ring - not valid", other));
					}

					isHoleMap.replace(other, Boolean.TRUE);
				}
			}

			if (hasHoles) {
				hasHolesMap.replace(p, Boolean.TRUE);

				LinearRing[] holeArr = new LinearRing[holeList.size()];
				for (int i = 0; i < holeList.size(); i++) {
					holeArr[i] = holeList.get(i);
				}

				// If building or simplifying fails, p is still flagged as having holes and is left
				// out of the result.
				try {
					Polygon ph = new Polygon(exterior, holeArr, gf);
					if (!ph.isValid()) {
						LOGGER.error(String.format("polygon with holes %s is not valid", ph));

						DouglasPeuckerSimplifier simplifier = new DouglasPeuckerSimplifier(ph);
						// The tolerance is in the units of ph, which is in lon/lat, so 0.1 means
						// 0.1 degree.
						simplifier.setDistanceTolerance(0.1);
						simplifier.setEnsureValid(true);

						Polygon sph = (Polygon) simplifier.getResultGeometry();
						if (sph.isValid()) {
							polygonsWithHoles.add(sph);
						} else {
							LOGGER.error(String.format("even the simplified polygon is not valid...give up"));
						}
					} else {
						polygonsWithHoles.add(ph);
					}
				} catch (Exception e) {
					LOGGER.error(String.format("exc %s attempting to build polygon with holes", e.getMessage()));
				}
			}
		}

		// Plain polygons go after those with holes. Anything used as a hole or rebuilt with holes
		// is not added again.
		for (Polygon p : polygons) {
			if (isHoleMap.get(p) || hasHolesMap.get(p)) {
				continue;
			}

			polygonsWithHoles.add(p);
		}

		return polygonsWithHoles;
	}
}
