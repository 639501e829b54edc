package com.landetia.met.variable;

import com.landetia.bilinear.BilinearInterpolator;
import com.landetia.grib2.Grib2Config;
import com.landetia.grib2.Grib2Reader;
import com.landetia.grib2.Layer;
import com.landetia.grib2.Parameter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.linear.RealMatrix;
import org.joda.time.DateTime;

public class VerticalProfile {

	// Joda dateTime helps us manage time here
	private DateTime modelRunTime;

	// Horizon in hours
	private int horizonHours = -1;
	/**
	 * horizonHours starts at -1, which the factories treat as "metadata not read yet".
	 */
	private boolean ctrlRun = false;

	// Internal lat lon corner parameters for bilinear interpolation
	private int SWlonI, SWlatI; // southwest corner indices
	private double SWlonDeg, SWlatDeg; // southwest corner lon and lat values
	private double deltaLat, deltaLon; // grid spacing
	
	// Met variable columns, one per level
	private List<MetVars> metVarList = new ArrayList<MetVars>();
	
	// List of parameters we have in this vertical profile
	private List<Parameter> parList;

	// For bilinear interpolation (horizontal)
	private BilinearInterpolator interpolator = null;

	/**
	 * Default constructor
	 */
	public VerticalProfile()
	{
	}
	
	public VerticalProfile(MetVars init)
	{
		this();
		// The no-argument constructor does nothing, so this profile starts with just the one given
		// column.
		metVarList.add(init);
	}
	
	/**
	 * Static factory method will create a multi-level vertical profile for the grib2
	 * file provided. We will use the isobaric level pressures to create a
	 * list of MetVars columns.
	 * 
	 * @param varList  each additional variable requested by the user
	 * @param grib2FilePath  the full filepath to a valid grib2 file
	 * @param latDegrees  point of interest lat in degrees
	 * @param lonDegrees  point of interest lon in degrees
	 * @return  a VerticalProfile instance holding metvars columns containing vertical profile data
	 */
	public static VerticalProfile createInstance(List<Parameter> varList, String grib2FilePath, double latDegrees, double lonDegrees)
    {
		Grib2Reader reader = new Grib2Reader();
        Map<Integer, List<Parameter>> parMap; // use to query isobaric levels

        // Read the file and retrieve isobaric level pressures, upon failure, return null
        try { reader.setContent(grib2FilePath); parMap = null; }
        catch (IOException ioe) { return null; }
        // upon failure, return null
        try { parMap = reader.queryIsobaricLevels(); }
        catch (IOException ioe) { return null; }

        // Create the object we are to hand back and store variable list
        VerticalProfile vp = new VerticalProfile();
        // The parameter list is copied before the loops, so the caller's list can change
        // afterwards without affecting the stored list.
        vp.setParameterList(varList);
        
		// Collect data at surface, make sure to set surface attribute
        int SWcornerLonI = -1, SWcornerLatI = -1; // negative 1 means the corner has not been located yet
        MetVars mvSfc = new MetVars();
		for (Parameter p : varList) {			
			// Pressure only at ground and 2m temp and rel hum and 10m winds
			Layer lSfc; float layerValue = 0;
			// PRES is read at ground level. TEMP and RH are read 2 m above ground, and U and V 10
			// m above ground. Any other parameter is read at 0 m above ground.
			if (p == Parameter.PRES) {
				lSfc = Layer.GROUND;
			} else {
				lSfc = Layer.CONST_AGL_ALT;
				if (p == Parameter.TEMP || p == Parameter.RH) {
					layerValue = 2f;
				} else if (p == Parameter.U || p == Parameter.V) {
					layerValue = 10f;
				}
			}
			// build the grib2 config
			Grib2Config cfgSfc = new Grib2Config();
			cfgSfc.setParameterName(p.name());
			cfgSfc.setParameterCategory(p.getCategory());
			cfgSfc.setParameterNumber(p.getNumber());
			cfgSfc.setLayerName("surface");
			cfgSfc.setLayerType(lSfc.getType());
			cfgSfc.setLayerValue(layerValue);
            // fetch the matrices
            Map<String, RealMatrix> mtxMapSfc;
            try { mtxMapSfc = reader.getMatrix(cfgSfc); }
            catch (IOException ioe) { return null; }
            
            // The corner is located only once, from the first surface parameter. The same indices
            // are then reused for every later matrix, which therefore must share one grid.
            if (SWcornerLonI == -1) {
	            RealMatrix lonMtx = mtxMapSfc.get("GRID_LON_VALUES");
	            RealMatrix latMtx = mtxMapSfc.get("GRID_LAT_VALUES");
	            // Without grid coordinates the corner cannot be located, so the whole profile
	            // fails.
	            if (lonMtx == null || latMtx == null) { return null; }

	            // The rest of the method uses ia[0] as the first (longitude) matrix index and
	            // ia[1] as the second (latitude) index.
	            int[] ia = reader.getSouthwestCornerIndices(latMtx,lonMtx,latDegrees,lonDegrees);
	            SWcornerLonI = ia[0];
	            SWcornerLatI = ia[1];
	            
	            // Fill arrays with corner info and use to construct the interpolator
	            List<Double> SW = new ArrayList<Double>();
	            // Corner lists hold [lat, lon] and are passed to the interpolator as SW, NW, SE,
	            // NE. The cornerValues arrays below follow the same SW, NW, SE, NE order.
	            SW.add(latMtx.getEntry(SWcornerLonI,SWcornerLatI)); SW.add(lonMtx.getEntry(SWcornerLonI,SWcornerLatI));
	            List<Double> NW = new ArrayList<Double>();
	            NW.add(latMtx.getEntry(SWcornerLonI,SWcornerLatI+1)); NW.add(lonMtx.getEntry(SWcornerLonI,SWcornerLatI+1));
	            List<Double> SE = new ArrayList<Double>();
	            SE.add(latMtx.getEntry(SWcornerLonI+1,SWcornerLatI)); SE.add(lonMtx.getEntry(SWcornerLonI+1,SWcornerLatI));
	            List<Double> NE = new ArrayList<Double>();
	            NE.add(latMtx.getEntry(SWcornerLonI+1,SWcornerLatI+1)); NE.add(lonMtx.getEntry(SWcornerLonI+1,SWcornerLatI+1));
	            
	            // If the four corners cannot be fitted, the method returns no profile.
	            BilinearInterpolator bi = BilinearInterpolator.createInstance(SW, NW, SE, NE);
	            if (bi == null) {
	            	return null;
	            }
	            
	            // store the bilinear interpolator and the lat lon parameters
	            vp.setInterpolator(bi);
	            vp.setLatLonParams(SWcornerLonI,SWcornerLatI,lonMtx,latMtx);
            }
            
            double[] cornerValues = new double[4];
            // Data matrices are keyed by the config's string form. When a key is missing, the
            // variable is left unset in the column, and removePartialMetVars can drop that column
            // later.
            RealMatrix dataMtxSfc = mtxMapSfc.get(cfgSfc.toString());
            if (dataMtxSfc != null) {
            	// Grab the grid values (bilinear meteorological data) for the corners
            	cornerValues[0] = dataMtxSfc.getEntry(SWcornerLonI,SWcornerLatI); cornerValues[1] = dataMtxSfc.getEntry(SWcornerLonI,SWcornerLatI+1);
            	cornerValues[2] = dataMtxSfc.getEntry(SWcornerLonI+1,SWcornerLatI); cornerValues[3] = dataMtxSfc.getEntry(SWcornerLonI+1,SWcornerLatI+1);
            	// ask the BilinearInterpolator to fit a bilinear function to these four points
                BilinearInterpolator bi = vp.getInterpolator();
            	double sfcVal = bi.interpolateValuesAt(latDegrees, lonDegrees, cornerValues);
            	// Set the surface value of the variable we are investigating
            	mvSfc.setValue(p, sfcVal);
            }
		} // end surface parameter loop
		
		// Add surface altitude as MSL, in order to append to upcoming column
		Grib2Config cfgAlt = new Grib2Config();
		// HGEO at ground gives the surface column its altitude, which computeAltitudesStepwise
		// later climbs from.
		Parameter pAltGp = Parameter.HGEO;
		cfgAlt.setParameterName(pAltGp.name());	
        cfgAlt.setParameterCategory(pAltGp.getCategory());
        cfgAlt.setParameterNumber(pAltGp.getNumber());
        cfgAlt.setLayerName("surface");
        Layer lSfc = Layer.GROUND;
        cfgAlt.setLayerType(lSfc.getType());
        float layerValue = 0f;
        cfgAlt.setLayerValue(layerValue);        
        Map<String, RealMatrix> mtxMapAlt;
        try { mtxMapAlt = reader.getMatrix(cfgAlt); }
        catch (IOException ioe) { return null; }
        
        double[] cornerValues = new double[4]; // contains the four corner values of the matrix metvar
        RealMatrix dataMtxAlt = mtxMapAlt.get(cfgAlt.toString());
        if (dataMtxAlt != null) {
        	// Grab the grid values (bilinear meteorological data) for the corners
        	cornerValues[0] = dataMtxAlt.getEntry(SWcornerLonI,SWcornerLatI); cornerValues[1] = dataMtxAlt.getEntry(SWcornerLonI,SWcornerLatI+1);
        	cornerValues[2] = dataMtxAlt.getEntry(SWcornerLonI+1,SWcornerLatI); cornerValues[3] = dataMtxAlt.getEntry(SWcornerLonI+1,SWcornerLatI+1);
        	// ask the BilinearInterpolator to fit a bilinear function to these four points
            BilinearInterpolator bi = vp.getInterpolator();
        	double alt = bi.interpolateValuesAt(latDegrees, lonDegrees, cornerValues);
        	// Set altitude for this MetVar holding surface data
        	mvSfc.setAltitude(alt);
        }
        // This flag is the one computeAltitudesStepwise searches for when choosing the starting
        // column.
        mvSfc.setSurfaceTrue(); // surface set to true
        vp.addMetVar(mvSfc);
        
        // Define-note the grib2 value is the pressure level e.g. 975 (hPa)= 97500 (grib2 value)
        Layer l = Layer.ISOBARIC;
        // Levels are visited in key set order, so the columns may not be sorted by pressure.
        // Callers that need order sort metVarList.
        Set<Integer> pressureLevels = parMap.keySet();
        for (Integer prs : pressureLevels) {
        	MetVars mv = new MetVars();
        	mv.setPressure(prs); // set the pressure value
        	for (Parameter p : varList) {
        		// Pressure is already stored on the column through setPressure, so it is not
        		// fetched per level.
        		if (p == Parameter.PRES) { continue; } // don't add pressure again, we knew this already
        		
        		// Prep the grib2 configuration
        		Grib2Config cfg = new Grib2Config();
        		cfg.setParameterName(p.name());
        		cfg.setParameterCategory(p.getCategory());
        		cfg.setParameterNumber(p.getNumber());
        		// Integer division gives the layer name, for example 97500 / 100 gives "975mb".
        		cfg.setLayerName(String.format("%dmb", prs/100)); // 975 (hPa)= 97500 (grib2 value)
        		cfg.setLayerType(l.getType());
        		cfg.setLayerValue(prs);
        		// Collect this vertical profile into a map of 2D matrices, one per variable
                Map<String, RealMatrix> mtxMap; // variables typically found at this level
                try { mtxMap = reader.getMatrix(cfg); }
                catch (IOException ioe) { return null; }

                // A horizonHours of -1 means the time metadata has not been read yet. It is read
                // once, from the first isobaric config, and any exception there fails the whole
                // profile.
                if (vp.getHorizonHours() == -1) {
    	        	try {
	                	// extract reference time and horizon hours from this parameter and layer
	                	vp.setModelRunTime(reader.getReferenceTime(cfg));
    	        		vp.setHorizonHours(reader.getForecastTimeHours(cfg));
    	        		vp.setControlRun(reader.isControlRun(cfg));
    	        	} catch (Exception e) {
    	        		return null; // upon these errors, return null (grib2 file may not be valid)
    	        	}
                }
                
                // This branch is reached only when the surface loop never located the corner, for
                // example when varList was empty.
                if (SWcornerLonI == -1) {
    	            RealMatrix lonMtx = mtxMap.get("GRID_LON_VALUES");
    	            RealMatrix latMtx = mtxMap.get("GRID_LAT_VALUES");
    	            int[] ia = reader.getSouthwestCornerIndices(latMtx,lonMtx,latDegrees,lonDegrees);
    	            SWcornerLonI = ia[0];
    	            SWcornerLatI = ia[1];
    	            
        	        // Fill arrays with corner info and use to construct the interpolator
    	            List<Double> SW = new ArrayList<Double>();
    	            SW.add(latMtx.getEntry(SWcornerLonI,SWcornerLatI)); SW.add(lonMtx.getEntry(SWcornerLonI,SWcornerLatI));
    	            List<Double> NW = new ArrayList<Double>();
    	            NW.add(latMtx.getEntry(SWcornerLonI,SWcornerLatI+1)); NW.add(lonMtx.getEntry(SWcornerLonI,SWcornerLatI+1));
    	            List<Double> SE = new ArrayList<Double>();
    	            SE.add(latMtx.getEntry(SWcornerLonI+1,SWcornerLatI)); SE.add(lonMtx.getEntry(SWcornerLonI+1,SWcornerLatI));
    	            List<Double> NE = new ArrayList<Double>();
    	            NE.add(latMtx.getEntry(SWcornerLonI+1,SWcornerLatI+1)); NE.add(lonMtx.getEntry(SWcornerLonI+1,SWcornerLatI+1));
    	            
    	            BilinearInterpolator bi = BilinearInterpolator.createInstance(SW, NW, SE, NE);
    	            if (bi == null) {
    	            	return null;
    	            }
    	            
    	            // store the bilinear interpolator and the lat lon parameters
    	            vp.setInterpolator(bi);
    	            vp.setLatLonParams(SWcornerLonI,SWcornerLatI,lonMtx,latMtx);
                }
                
                // cornerValues contains four corner values kept for each variable, reuse this padding
            	RealMatrix dataMtx = mtxMap.get(cfg.toString());
                if (dataMtx != null) {
	            	// Grab the grid values (bilinear meteorological data) for the corners
                	cornerValues[0] = dataMtx.getEntry(SWcornerLonI,SWcornerLatI); cornerValues[1] = dataMtx.getEntry(SWcornerLonI,SWcornerLatI+1);
	            	cornerValues[2] = dataMtx.getEntry(SWcornerLonI+1,SWcornerLatI); cornerValues[3] = dataMtx.getEntry(SWcornerLonI+1,SWcornerLatI+1);
	            	// ask the BilinearInterpolator to fit a bilinear function to these four points
	                BilinearInterpolator bi = vp.getInterpolator();
	            	double valueAtPt = bi.interpolateValuesAt(latDegrees, lonDegrees, cornerValues);
	            	mv.setValue(p, valueAtPt);
                }
            } // end parameter loop
        	
            // write to the vertical column
        	vp.addMetVar(mv);  
        } // end Isobaric level loop

        // return the vertical profile
		return vp;
    } // end factory method
	
	/**
	 * Static factory method will create a multi-level vertical profile for the 
	 * grib2 file provided, but uses a given interpolator instead of building one
	 * from the grid corners.
	 * 
	 * @param bi  the bilinear interpolator to use for the point of interest
	 * @param varList  each additional variable requested by the user
	 * @param grib2FilePath  the full filepath to a valid grib2 file
	 * @param latDegrees  point of interest lat in degrees
	 * @param lonDegrees  point of interest lon in degrees
	 * @return  a VerticalProfile instance holding metvars columns containing vertical profile data
	 */
	public static VerticalProfile createInstance(BilinearInterpolator bi, List<Parameter> varList, String grib2FilePath, double latDegrees, double lonDegrees)
    {
		Grib2Reader reader = new Grib2Reader();
        Map<Integer, List<Parameter>> parMap; // use to query isobaric levels

        // Read the file and retrieve isobaric level pressures, upon failure, return null
        try { reader.setContent(grib2FilePath); parMap = null; }
        catch (IOException ioe) { return null; }
        // upon failure, return null
        try { parMap = reader.queryIsobaricLevels(); }
        catch (IOException ioe) { return null; }

        // Create the object we are to hand back
        VerticalProfile vp = new VerticalProfile();
        vp.setParameterList(varList);
		// Collect data at surface, make sure to set surface attribute
        int SWcornerLonI = -1, SWcornerLatI = -1; // negative 1 means the corner has not been located yet
        MetVars mvSfc = new MetVars();
		for (Parameter p : varList) {			
			// Pressure only at ground and 2m temp and rel hum and 10m winds
			Layer lSfc; float layerValue = 0;
			if (p == Parameter.PRES) {
				lSfc = Layer.GROUND;
			} else {
				lSfc = Layer.CONST_AGL_ALT;
				if (p == Parameter.TEMP || p == Parameter.RH) {
					layerValue = 2f;
				} else if (p == Parameter.U || p == Parameter.V) {
					layerValue = 10f;
				}
			}
			// build the grib2 config
			Grib2Config cfgSfc = new Grib2Config();
			cfgSfc.setParameterName(p.name());
			cfgSfc.setParameterCategory(p.getCategory());
			cfgSfc.setParameterNumber(p.getNumber());
			cfgSfc.setLayerName("surface");
			cfgSfc.setLayerType(lSfc.getType());
			cfgSfc.setLayerValue(layerValue);
            // fetch the matrices
            Map<String, RealMatrix> mtxMapSfc;
            try { mtxMapSfc = reader.getMatrix(cfgSfc); }
            catch (IOException ioe) { return null; }
            
            // Only the grid indices are located here. The given interpolator is used as is and is
            // not rebuilt from these corners.
            if (SWcornerLonI == -1) {
	            RealMatrix lonMtx = mtxMapSfc.get("GRID_LON_VALUES");
	            RealMatrix latMtx = mtxMapSfc.get("GRID_LAT_VALUES");
	            if (latMtx == null || lonMtx == null) { return null; }

	            int[] ia = reader.getSouthwestCornerIndices(latMtx,lonMtx,latDegrees,lonDegrees);
	            SWcornerLonI = ia[0];
	            SWcornerLatI = ia[1];
            }
            
            double[] cornerValues = new double[4];
            // A missing data matrix leaves this variable unset in the surface column.
            RealMatrix dataMtxSfc = mtxMapSfc.get(cfgSfc.toString());
            if (dataMtxSfc != null) {
            	// Grab the grid values (bilinear meteorological data) for the corners
            	cornerValues[0] = dataMtxSfc.getEntry(SWcornerLonI,SWcornerLatI); cornerValues[1] = dataMtxSfc.getEntry(SWcornerLonI,SWcornerLatI+1);
            	cornerValues[2] = dataMtxSfc.getEntry(SWcornerLonI+1,SWcornerLatI); cornerValues[3] = dataMtxSfc.getEntry(SWcornerLonI+1,SWcornerLatI+1);
            	// ask the BilinearInterpolator to fit a bilinear function to these four points
            	double sfcVal = bi.interpolateValuesAt(latDegrees, lonDegrees, cornerValues);
            	// Set the surface value of the variable we are investigating
            	mvSfc.setValue(p, sfcVal);
            }
		} // end surface parameter loop

		// Get surface altitude
		Grib2Config cfgAlt = new Grib2Config();
		Parameter pAltGp = Parameter.HGEO;
		cfgAlt.setParameterName(pAltGp.name());	
        cfgAlt.setParameterCategory(pAltGp.getCategory());
        cfgAlt.setParameterNumber(pAltGp.getNumber());
        cfgAlt.setLayerName("surface");
        Layer lSfc = Layer.GROUND;
        cfgAlt.setLayerType(lSfc.getType());
        float layerValue = 0f;
        cfgAlt.setLayerValue(layerValue);        
        Map<String, RealMatrix> mtxMapAlt;
        try { mtxMapAlt = reader.getMatrix(cfgAlt); }
        catch (IOException ioe) { return null; }
        
        double[] cornerValues = new double[4];
        RealMatrix dataMtxAlt = mtxMapAlt.get(cfgAlt.toString());
        if (dataMtxAlt != null) {
        	// Grab the grid values (bilinear meteorological data) for the corners
        	cornerValues[0] = dataMtxAlt.getEntry(SWcornerLonI,SWcornerLatI); cornerValues[1] = dataMtxAlt.getEntry(SWcornerLonI,SWcornerLatI+1);
        	cornerValues[2] = dataMtxAlt.getEntry(SWcornerLonI+1,SWcornerLatI); cornerValues[3] = dataMtxAlt.getEntry(SWcornerLonI+1,SWcornerLatI+1);
        	// ask the BilinearInterpolator to fit a bilinear function to these four points
        	double alt = bi.interpolateValuesAt(latDegrees, lonDegrees, cornerValues);
        	// Set altitude for this MetVar holding surface data
        	mvSfc.setAltitude(alt);
        }
        // computeAltitudesStepwise starts climbing from the column with this flag.
        mvSfc.setSurfaceTrue(); // surface set to true
        vp.addMetVar(mvSfc);

        // Define-note the grib2 value is the pressure level e.g. 975 (hPa)= 97500 (grib2 value)
        Layer l = Layer.ISOBARIC;
        // store the given bilinear interpolator
    	vp.setInterpolator(bi);
        // The given interpolator is stored only at this point, after the surface column has
        // already been interpolated with it.
        Set<Integer> pressureLevels = parMap.keySet();
        for (Integer prs : pressureLevels) {
        	MetVars mv = new MetVars();
        	mv.setPressure(prs); // set the pressure
        	
        	for (Parameter p : varList) {
        		// Pressure is carried by setPressure, not by a fetched matrix.
        		if (p == Parameter.PRES) { continue; } // don't add pressure again, we knew this already
        		
        		// Prep the grib2 configuration
        		Grib2Config cfg = new Grib2Config();
        		cfg.setParameterName(p.name());
        		cfg.setParameterCategory(p.getCategory());
        		cfg.setParameterNumber(p.getNumber());
        		// Integer division gives the layer name, for example 97500 / 100 gives "975mb".
        		cfg.setLayerName(String.format("%dmb", prs/100)); // 975 (hPa)= 97500 (grib2 value)
        		cfg.setLayerType(l.getType());
        		cfg.setLayerValue(prs);
        		// Collect this vertical profile into a map of 2D matrices, one per variable
                Map<String, RealMatrix> mtxMap; // variables typically found at this level
                try { mtxMap = reader.getMatrix(cfg); }
                catch (IOException ioe) { return null; }
		            
                // The metadata is read once, from the first isobaric config. Any exception gives
                // no profile.
                if (vp.getHorizonHours() == -1) {
    	        	try {
	                	// set reference time and horizon hours from this parameter and layer
	                	vp.setModelRunTime(reader.getReferenceTime(cfg));
    	        		vp.setHorizonHours(reader.getForecastTimeHours(cfg));
        	    		vp.setControlRun(reader.isControlRun(cfg));
    	        	} catch (Exception e) {
    	        		return null;
    	        	}
                }
                
                // Corner indices are still needed to read the four matrix entries, even though the
                // interpolator is supplied.
                if (SWcornerLonI == -1) {
    	            RealMatrix lonMtx = mtxMap.get("GRID_LON_VALUES");
    	            RealMatrix latMtx = mtxMap.get("GRID_LAT_VALUES");
    	            int[] ia = reader.getSouthwestCornerIndices(latMtx,lonMtx,latDegrees,lonDegrees);
    	            SWcornerLonI = ia[0];
    	            SWcornerLatI = ia[1];
                }
                
                // cornerValues contains four corner values kept for each variable, reuse this padding
            	RealMatrix dataMtx = mtxMap.get(cfg.toString());
                if (dataMtx != null) {
	            	// Grab the grid values (bilinear meteorological data) for the corners
                	cornerValues[0] = dataMtx.getEntry(SWcornerLonI,SWcornerLatI); cornerValues[1] = dataMtx.getEntry(SWcornerLonI,SWcornerLatI+1);
	            	cornerValues[2] = dataMtx.getEntry(SWcornerLonI+1,SWcornerLatI); cornerValues[3] = dataMtx.getEntry(SWcornerLonI+1,SWcornerLatI+1);
	            	// ask the BilinearInterpolator to fit a bilinear function to these four points
	            	double valueAtPt = bi.interpolateValuesAt(latDegrees, lonDegrees, cornerValues);
	            	mv.setValue(p, valueAtPt);
                }
            } // end parameter loop
            
            // write to the vertical column
        	vp.addMetVar(mv);  
        } // end Isobaric level loop
        
        return vp;
    } // end bilinear counterpart factory method
	
	/**
	 * Should a column not contain every one of the specified variables,
	 * remove that met var column.
	 * @param varList the variables each and any column must contain
	 */
	public void removePartialMetVars(List<Parameter> varList)
	{
		// the indices of all metvars to remove, collected in descending order
		List<Integer> removeIndices = new ArrayList<Integer>();
		// iterate metvars list and test for requested variable and add index accordingly
		for (int i=metVarList.size()-1; i>-1; i--) {
			// The list is walked backwards so that removeIndices comes out in descending order. A
			// column is listed at most once, because the inner loop breaks at its first missing
			// variable.
			MetVars mv = metVarList.get(i);
			for (Parameter p : varList) {
				if (!mv.containsVariable(p)) {
					removeIndices.add(i);
					break;
				}
			}
		}
		// remove the bad metvar columns
		if (!removeIndices.isEmpty()) {
			for (int i : removeIndices) {
				// Removal is by int index, not by object, because the loop variable is an unboxed
				// int. The indices were collected from the end of the list toward the start, so
				// each removal leaves the indices still to be removed unchanged. For example,
				// removing 2 and then 5 in that order would drop the wrong column.
				metVarList.remove(i);
			}
		}
	}
	
	/**
	 * @return the number of levels in this vertical profile
	 */
	public int getNumLevels()
	{
		return metVarList.size();
	}
	
	/**
	 *  @return this object's met var list
	 */
	public List<MetVars> getMetVarList()
	{
		// This returns the live list, which the sorting methods reorder in place.
		return metVarList;
	}

	/**
	 * @return the interpolator for this vertical profile
	 */
	public BilinearInterpolator getInterpolator()
	{
		return interpolator;
	}
	
	/**
	 * @return the model run time
	 */
	public DateTime getModelRunTime()
	{
		return modelRunTime;
	}
	
	/**
	 * @return the model horizon in hours from model run time
	 */
	public int getHorizonHours()
	{
		return horizonHours;
	}
	
	/**
	 * @return is this vertical profile from a control run
	 */
	public boolean isControlRun()
	{
		return ctrlRun;
	}
	
	/**
	 * Only a vertical profile factory can set these
	 */
	private void setInterpolator(BilinearInterpolator bi)
	{
		interpolator = bi;
	}
	
	public void addMetVar(MetVars mv)
	{
		metVarList.add(mv);
	}
	
    public void setModelRunTime(DateTime dt)
    {
    	modelRunTime = dt;
    }
    
    public void setHorizonHours(int h)
    {
    	horizonHours = h;
    }
    
    public void setControlRun(boolean b)
    {
    	ctrlRun = b;
    }
	
	/**
	 * Add an ALTITUDE attribute to each column, starting from the surface
	 * column. Afterwards each column is computed from the previous one.
	 */
	public void computeAltitudesStepwise()
	{
		// Call sort on this arrayList which uses MetVar ordering
		Collections.sort(metVarList);
		// Look for the column marked as surface
		int sfcIndex = -1;
		for (int i = 0; i < metVarList.size(); i++) {
			MetVars mv = metVarList.get(i);
			if (mv.isSurface()) {
				sfcIndex = i;
				break;
			}
		}
		
		// If none found to be surface set first
		if (sfcIndex == -1) {
			sfcIndex = 0;
			// With no surface column, the lowest sorted column is taken as the ground at altitude
			// 0. An empty list throws IndexOutOfBoundsException here.
			MetVars mv = metVarList.get(sfcIndex);
			mv.setAltitude(0);
		}
		
		// climb the profile
		for (int i = sfcIndex+1; i < metVarList.size(); i++) {
			MetVars mv = metVarList.get(i);
			MetVars ref = metVarList.get(i-1);
			// Each column above the surface is worked out from the column directly below it in
			// sorted order, so the sort above has to run first.
			mv.getAltitude(ref);
		}
		
		// remove columns that are missing an altitude
		List<Parameter> pl = new ArrayList<Parameter>();
		pl.add(Parameter.ALTITUDE);
		// Any column left without ALTITUDE is dropped here. That includes any column that sorted
		// below the surface column, since the climb starts just above it.
		this.removePartialMetVars(pl);
	}
	
	/**
	 * Set the southwest corner indices, coordinates and grid spacing
	 * @param SWlon southwest corner longitude index
	 * @param SWlat southwest corner latitude index
	 * @param lons grid longitude values
	 * @param lats grid latitude values
	 */
	private void setLatLonParams(int SWlon, int SWlat, RealMatrix lons, RealMatrix lats)
	{
		SWlonI = SWlon;
		SWlatI = SWlat;
		SWlonDeg = lons.getEntry(SWlonI,SWlatI); SWlatDeg = lats.getEntry(SWlonI,SWlatI);
		// The spacing comes from the next index along each axis, so both SW+1 neighbours must
		// exist. For example, a SW lat of 60.00 and a next lat of 60.25 give a deltaLat of 0.25.
		deltaLat = lats.getEntry(SWlonI, SWlatI+1) - SWlatDeg; deltaLon = lons.getEntry(SWlonI+1, SWlatI) - SWlonDeg;
	}
	protected int getLongitudeIndex()
	{
		return SWlonI;
	}
	protected int getLatitudeIndex()
	{
		return SWlatI;
	}
	protected double getSWcornerLat()
	{
		return SWlatDeg;
	}
	/**
	 * Returns the southwest corner longitude, converting values above 180 degrees to negative ones
	 */
	protected double getSWcornerLon()
	{
		// Only values above 180 are shifted into the negative range.
		if (SWlonDeg > 180)
		{
			// This rewrites the stored field itself, so later calls and anything else reading
			// SWlonDeg see the shifted value. For example, 350 becomes -10, while 180 itself stays
			// 180.
			SWlonDeg -= 360;
		}
			
		return SWlonDeg;
	}
	protected double getDeltaLat()
	{
		return deltaLat;
	}
	protected double getDeltaLon()
	{
		return deltaLon;
	}
	
	/**
	 * @return  the altitude of the first column after sorting, or NaN if it has none
	 */
	public double getGroundLevelAltitudeMSL() {
		// make sure the columns are in order
		Collections.sort(metVarList);
		// so the first value is our ground level 
		MetVars mv0 = metVarList.get(0);
		// The sort above reorders metVarList in place, which also changes the list handed out by
		// getMetVarList. An empty list throws on get(0).
		if (mv0.containsVariable(Parameter.ALTITUDE)) {
			return mv0.getValue(Parameter.ALTITUDE);
		} else {
			return Double.NaN;
		}
	}
	
	/**
	 * Finds the column closest below the given altitude above ground level
	 * @param altAGLmeters altitude in meters AGL
	 * @return the met var column closest below
	 */
	public MetVars getLowerAltitudeBound(double altAGLmeters)
	{
		double altGnd = this.getGroundLevelAltitudeMSL();
		if (Double.isNaN(altGnd)) {
			return null;
		}
		
		// The AGL request is turned into MSL using the ground column. For example, a ground at 120
		// m and a request of 50 m AGL give 170 m MSL.
		double altMSL = altAGLmeters + altGnd;
		MetVars lowerBnd = null;
		double altDif, altDiffMin = Double.MAX_VALUE;
		for(MetVars mv: metVarList)
		{
			if (mv.containsVariable(Parameter.ALTITUDE)) {
				double alt = mv.getValue(Parameter.ALTITUDE);
				altDif = altMSL - alt;
				// difference is positive means alt is lower
				// and that lower alt is closer to altMSL
				if (altDif > 0 && altDif < altDiffMin) {
					altDiffMin = altDif;
					lowerBnd = mv;
				}
			}
		} // end iteration
		
		return lowerBnd;
	}
	/**
	 * Finds the column closest above the given altitude above ground level
	 * @param altAGLmeters altitude in meters AGL
	 * @return the met var column closest above
	 */
	public MetVars getUpperAltitudeBound(double altAGLmeters)
	{
		double altGnd = this.getGroundLevelAltitudeMSL();
		if (Double.isNaN(altGnd)) {
			return null;
		}
		
		double altMSL = altAGLmeters + altGnd;
		MetVars upperBnd = null;
		double altDif, altDiffMin = Double.MAX_VALUE;
		for(MetVars mv: metVarList)
		{
			if (mv.containsVariable(Parameter.ALTITUDE)) {
				double alt = mv.getValue(Parameter.ALTITUDE);
				altDif = alt - altMSL;
				// difference is positive means height is greater
				if (altDif > 0 && altDif < altDiffMin) {
					altDiffMin = altDif;
					upperBnd = mv;
				}
			}
		}
		
		return upperBnd;
	}

	/**
	 * Copy the given parameters into this profile's parameter list
	 * @param pList the parameters to keep
	 */
	public void setParameterList(List<Parameter> pList)
	{
		// The entries are copied into this object's own list, so later changes to pList do not
		// reach it. A null pList throws NullPointerException.
		if (parList == null) {
			parList = new ArrayList<Parameter>();
		} else {
			parList.clear();
		}
		for (Parameter p : pList) {
			parList.add(p);
		}
	}
	/**
	 * @return the parameter list
	 */
	public List<Parameter> getParameterList()
	{
		// This returns the internal list itself, not a copy.
		return parList;
	}
}
