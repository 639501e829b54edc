/*
 * Holds one GLM group's time, position, footprint area, energy, quality flag, parent flash ID and
 * event count, each set on its own after the empty constructor. The area and energy setters
 * normalize their input. ContiguousGroup reads time, position, area and energy from here to track
 * extremes and averages.
 */
package com.landetia.glmutil;

import org.joda.time.DateTime;

/**
 * This class is a container of the useful GLM-group values.
 */
public class GLMgroupMutable {

    /**
     * Stored by setLog10EnergyJoules when the joule value isn't positive, NaN included, so the
     * field never becomes negative infinity.
     */
    public final static double MIN_LOG10_ENERGY = -30.0;

    private DateTime time;
    private double latDeg;
    private double lonDeg;
    private double areaKm2;
    private double log10EnergyJ;   // log10 of the energy in Joules
    private double quality;

    private int parentFlashID;
    
    private int numEvents = 0;

    public GLMgroupMutable() {
           // Does nothing, but strengthens intention of empty ctor
    }




    public void setTime(DateTime dt) {
        time = dt;
    }

    public void setPosition(double latitudeDeg, double longitudeDeg) {
        latDeg = latitudeDeg;
        lonDeg = longitudeDeg;
    }

    public void setAreaSqKm(double a) {
        // Negative, zero and NaN areas are stored as 0.0, so ContiguousGroup area sums never go
        // negative.
        if (a > 0) {
            areaKm2 = a;
        } else {
            areaKm2 = 0.0;
        }
    }

    public void setLog10EnergyJoules(double j) {
        if(j>0)
            log10EnergyJ = Math.log10(j);
        else 
            log10EnergyJ=MIN_LOG10_ENERGY;
    }
    
    public void setQualityFlag(double qf) {
        quality = qf;
    }
    
    public void setParentFlashID(int i) {
        parentFlashID = i;
    }
    
    public void setNumberEvents(int ne) {
        numEvents = ne;
    }


    public DateTime getTime() {
        return time;
    }

    public double getLatDegrees() {
        return latDeg;
    }

    public double getLonDegrees() {
        return lonDeg;
    }

    public double getAreaSqKm() {
        return areaKm2;
    }

    public double getLog10EnergyJoules() {
        return log10EnergyJ;
    }
    
    public int getParentFlashID() {
        return parentFlashID;
    }
    
    public double getQualityFlag() {
        return quality;
    }


    public int getNumberEvents() {
        return numEvents;
    }
    
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Time has no default, so calling this before setTime throws NullPointerException.
        sb.append(String.format("%s ", time.toString()));
        sb.append(String.format("%.3f,%.3f ", latDeg, lonDeg));
        sb.append(String.format("%8.1f %8.3f %d %2.1f", areaKm2,log10EnergyJ,parentFlashID,quality));
        return sb.toString();
    }

    /**
     * @return Radiance for this group; not computed, always zero.
     */
    public double getGroupRadiance() {
        return 0.0;  
    }
}
