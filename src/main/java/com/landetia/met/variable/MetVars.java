/*
 * Holds the meteorological values for one point in a map keyed by Parameter, and derives further
 * quantities from them: virtual temperature, wind speed and direction, altitude, density and
 * specific humidity. Each derived getter checks that its inputs are present, returns NaN if any
 * are missing, and otherwise stores its result back into the map. That stored result is what later
 * calculations read, so call order matters: getDensity needs TEMP_VIRTUAL, which getVirtualTemp
 * stores. Where only RH is known, setQfromRH must supply Q before getVirtualTemp can run.
 * compareTo orders points by descending pressure.
 */
package com.landetia.met.variable;

import com.landetia.grib2.Parameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetVars implements Comparable {
  	
	// constants needed for virtual temperature calculation
	public static final double TV_CONSTANT = 0.61;		
	/**
	 * Degrees-to-radians factor (pi/180); getWindDirDegrees divides by it to turn radians into
	 * degrees.
	 */
	public static final double DTOR = 0.01745329252;
    public static final double R_DRY_AIR = 287.;  // J/kg-K - specific gas constant of dry air
    public static final double GRAVITY = 9.81;   //   m/s^2 - acceleration due to gravity
    
    public static final double R_WATER_VAPOR = 462.;    //  J/(kg.K)
    public static final double LV = 2500000. ;	// J/kg - latent heat of condensation for water
    public static final double E0 = 611.;      // Pa 0 Deg C Saturation vapor pressure 
    public static final double T0 = 273.15;     // 0 Deg C
    /**
     * About 0.621, the ratio of water-vapour to dry-air molecular weight, used to turn vapour
     * pressure into specific humidity.
     */
    public static final double R_RATIO = R_DRY_AIR / R_WATER_VAPOR;
  	

	/** map of variables for each point */
   	private Map<Parameter, Double> variableMap = new HashMap<Parameter, Double>();
   	private boolean surface = false;
   	
    
   	public void setPressure (double p) {
   		variableMap.put(Parameter.PRES, p);
   	}
   	
   	public void setTemperature (double t) {
   		variableMap.put(Parameter.TEMP, t);
   	}
   	
   	
   	public void setSpecificHumidity (double q) {
   		variableMap.put(Parameter.Q, q);
   	}
   	
   	public void setRelativeHumidity (double rh) {
   		variableMap.put(Parameter.RH, rh);
   	}
   	
   	@SuppressWarnings("boxing")
	public double getVirtualTemp() {
   		if(!(variableMap.containsKey(Parameter.TEMP) && variableMap.containsKey(Parameter.Q))) 
   		{
   			System.err.print(String.format("no TV??  tmp? %s  q? %s\n",
   					containsVariable(Parameter.TEMP), containsVariable(Parameter.Q)));
   			
   			return Double.NaN;
   		}
   		
   		double T= variableMap.get(Parameter.TEMP);
   		// Q is scaled by 0.001 before use; for example T=300 and Q=10 give q=0.01 and
   		// tv=300*(1+0.0061)=301.83.
   		double q = 0.001 * variableMap.get(Parameter.Q);
   		double tv = T * (1 + TV_CONSTANT * q);
   		variableMap.put(Parameter.TEMP_VIRTUAL, tv);

   		return tv;
   		
   	}
   	
   	public void setU (double u) {
   		variableMap.put(Parameter.U, u);
   	}
   	
   	public void setV (double v) {
   		variableMap.put(Parameter.V, v);
   	}
    	
   	@SuppressWarnings("boxing")
	public double getWindSpeed() {
   		if(!(variableMap.containsKey(Parameter.U) && variableMap.containsKey(Parameter.V))) 
   			return Double.NaN;
   		
   		double u = variableMap.get(Parameter.U);
   		double v = variableMap.get(Parameter.V);
   		
   		double spd  = Math.sqrt(u*u+v*v);
   		
   		variableMap.put(Parameter.SPD, spd);
   		return spd;
   	}
   	
   	@SuppressWarnings("boxing")
	public double getWindDirDegrees() {
   		if(!(variableMap.containsKey(Parameter.U) && variableMap.containsKey(Parameter.V))) 
   			return Double.NaN;
   		
   		
   		double u = variableMap.get(Parameter.U);
   		double v = variableMap.get(Parameter.V);
   		
   		// Negating both components gives the direction the wind blows from; u=5, v=0 gives
   		// atan2(-5,-0.0)=-pi/2, which is shifted to 3pi/2 and becomes 270 degrees.
   		double dir  = Math.atan2(-1 * u, -1 * v);
   		// atan2 returns values in (-pi, pi]; adding 2pi maps negatives into [0, 2pi) so degrees
   		// fall in [0, 360).
   		if (dir < 0) 
   			dir += Math.PI*2;   		
   		dir/= DTOR;
   		
   		variableMap.put(Parameter.DIR, dir);
   		
   		return dir;
   		
   	}
   	
   	public void setAltitude (double a) {
   		variableMap.put(Parameter.ALTITUDE, a);
   	}
   	
   	@SuppressWarnings("boxing")
	public double getAltitude (MetVars reference) {
   		if (!(containsVariable(Parameter.PRES) && containsVariable(Parameter.TEMP) 
   				&& reference.containsVariable(Parameter.PRES) && reference.containsVariable(Parameter.ALTITUDE) && reference.containsVariable(Parameter.TEMP)))
   			return Double.NaN;
   		
   		double pRef = reference.getValue(Parameter.PRES);
   		double aRef = reference.getValue(Parameter.ALTITUDE);
   		double tRef = reference.getValue(Parameter.TEMP);
   		
   		double p = getValue(Parameter.PRES);
   		double t = getValue(Parameter.TEMP);
   		// Hypsometric equation using the mean of the two layer temperatures; pressures only need
   		// the same units as each other, since only their ratio is used. For example pRef=1000,
   		// p=900 and meanT=280 give 8191.6*ln(1.111), about 863 m added to aRef.
   		double meanT = (t + tRef)/2.0;
   		
   		double dH = ((R_DRY_AIR * meanT / GRAVITY) * Math.log(pRef/p));
   		
   		double alt = aRef + dH;
   		// put, not setValue, so any altitude already stored on this point is replaced.
   		variableMap.put(Parameter.ALTITUDE, alt);
   		
   		return alt;
   		
   		
   		
   	}
   	
   	@SuppressWarnings("boxing")
	public double getDensity () {
   		if (!(containsVariable(Parameter.PRES) && containsVariable(Parameter.TEMP_VIRTUAL))) {
   			System.err.print(String.format("no dens??  prs? %s  TV? %s\n",
   					containsVariable(Parameter.PRES), containsVariable(Parameter.TEMP_VIRTUAL)));

   			return Double.NaN;
   		}
   		double p = getValue(Parameter.PRES);
   		double tv = getValue(Parameter.TEMP_VIRTUAL);

   		
   		// Ideal gas law with virtual temperature; p=100000 and tv=300 give 100000/86100, about
   		// 1.161.
   		double dens = p / (tv * R_DRY_AIR);
   		
   		variableMap.put(Parameter.DENSITY, dens);
   		return dens;
   	}
   	
   	
   	
   	
   	
   	public boolean containsVariable (Parameter p) {
   		return variableMap.containsKey(p);
   	}
   	
    public double getValue (Parameter p) {
    	if (! containsVariable(p))
    		return Double.NaN;
 
    	return variableMap.get(p);
    }
    
    public void setValue (Parameter p, double v ) {
    	// Only writes when the key is absent, so existing values are never overwritten through
    	// this method.
    	if (! containsVariable(p))
    		variableMap.put(p, v);
    }
    
    public boolean isSurface () {
    	return surface;
    }
    
    public void setSurfaceTrue () {
    	surface = true;
    }
    
    @SuppressWarnings("boxing")
	public double setQfromRH () {
    	if (containsVariable(Parameter.PRES) &&
    			containsVariable(Parameter.TEMP) &&
    			containsVariable(Parameter.RH) ) {
    		
    		double T = getValue(Parameter.TEMP);
    		double p = getValue(Parameter.PRES);
    		double rh = getValue(Parameter.RH);
    		
    		// Saturation vapour pressure from the Clausius-Clapeyron form, es =
    		// E0*exp(LV/Rv*(1/T0-1/T)); at T=T0 the factor x is 1 and es is 611.
    		double x = LV / R_WATER_VAPOR * (1./T0 - 1./T);
    		x = Math.exp (x);
    		// With rh=100, T=T0 and p=100000, q = 0.621*611/100000, about 0.0038.
    		double q = (rh / 100.0) * (R_RATIO / p) * E0 * x;

    		// Goes through setValue, so an existing Q stays in the map while the newly computed q
    		// is still returned.
    		setValue(Parameter.Q, q);
    		return q;
    	}
    	
    	System.err.print(String.format("no Q??  pres? %s  tmp? %s  rh? %s\n",
    			containsVariable(Parameter.PRES), containsVariable(Parameter.TEMP), containsVariable(Parameter.RH)));

    	
    	return Double.NaN;
    }
    
    @SuppressWarnings("boxing")
	@Override
	public int compareTo(Object o) {
    	if (!(o instanceof MetVars))
    		return 0;
    	
    	MetVars other = (MetVars) o;
    	
    	// Points without pressure, and non-MetVars objects, compare as equal to anything.
    	if (!(other.containsVariable(Parameter.PRES) && containsVariable(Parameter.PRES)))
    		return 0;
    	
    	double pThis = getValue(Parameter.PRES);
    	double pOther = other.getValue(Parameter.PRES);
    	
    	// Higher pressure sorts first, so a sorted list runs from the lowest level upward.
    	if (pThis > pOther)
    		return -1;
    	else if (pThis < pOther)
    		return 1;
    	
    	return 0;
	}

	public List<Parameter> getParameterList() {
		List<Parameter> pList = new ArrayList<Parameter>();
		
		
    	// Returns a new list, so callers can change it without affecting the map; the key order
    	// follows HashMap iteration and is unspecified.
    	for (Parameter p : variableMap.keySet()) {
    		pList.add(p);
    	}
		
		return pList;
	}
    
}
