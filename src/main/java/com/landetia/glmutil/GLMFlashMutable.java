/*
 * Holds one lightning flash's time span, position, energy, area and group count, along with lists
 * of its groups and contiguous groups. createFromASCIILine builds a flash from a space-separated
 * text line, turning second offsets into times and raw energy into log10 through the setters.
 * Groups are appended one at a time with addGroup, while setContiguousGroupList replaces the whole
 * contiguous-group list; both getters return the live lists. numGroups is a stored count and is
 * not taken from the group list.
 */
package com.landetia.glmutil;

import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

// This is a canonical object.
// Convenience method: createFromASCIILine

public class GLMFlashMutable {

    // Reference time for the second offsets in ASCII flash lines
    private static final DateTime TIME_REF = new DateTime(2000,1,1,12,0,0,0, DateTimeZone.UTC);

    private int flashID;
    private double latDeg;
    private double lonDeg;
    private DateTime startTime;
    private DateTime endTime;
    private int numGroups;
    private double log10EnergyJ;
    private double areaKm2;
    private double qualityFlag;

    /**
     * The line is split on each single space, so repeated spaces create empty fields and shift the
     * indices. Fewer than nine fields, or offsets that aren't integers, make it throw. For
     * example, offset "3600" gives 2000-01-01T13:00Z, and energy "1000" is stored as 3.0. Fields 0
     * and 1 are not read, and the flash ID is left unset.
     */
    public static GLMFlashMutable createFromASCIILine(String line) {
        // Space-separated fields: [2] start and [3] end in seconds after TIME_REF,
        // [4] latitude, [5] longitude, [6] energy, [7] area, [8] number of groups
        String parts[] = line.split(" ");
        GLMFlashMutable glmFlash = new GLMFlashMutable();
        glmFlash.setStartTime(TIME_REF.plusSeconds(Integer.valueOf(parts[2])));
        glmFlash.setEndTime(TIME_REF.plusSeconds(Integer.valueOf(parts[3])));
        glmFlash.setLocation(Double.valueOf(parts[4]), Double.valueOf(parts[5]));
        glmFlash.setNumGroups(Integer.valueOf(parts[8]));
        glmFlash.setLog10EnergyJ(Double.valueOf(parts[6]));
        glmFlash.setAreaKm2(Double.valueOf(parts[7]));
        
        return glmFlash;
    }

    private final LinkedList<ContiguousGroup> contGroupList = new LinkedList<>();
    private final LinkedList<GLMgroupMutable> groups = new LinkedList<>();

    public GLMFlashMutable() {
        numGroups = 0;
        startTime = new DateTime(0,DateTimeZone.UTC);
        endTime = new DateTime(0,DateTimeZone.UTC);
    }

    public void setFlashID(int id) {
        flashID = id;
    }

    public void setLocation(double lat, double lon) {
        latDeg = lat;
        lonDeg = lon;
    }

    public void setStartTime(DateTime st) {
        startTime = st;
    }

    public void setEndTime(DateTime et) {
        endTime = et;
    }

    public void setNumGroups(int ng) {
        numGroups = ng;
    }

    /**
     * Takes energy in joules and stores its log10. Zero, negative or NaN input stores -30.0, the
     * same floor that GLMgroupMutable uses.
     */
    public void setLog10EnergyJ(double ej) {
        if(ej>0)
            log10EnergyJ = Math.log10(ej);
        else
            log10EnergyJ=-30.0;
    }

    public void setAreaKm2(double a) {
        areaKm2 = a;
    }

    public void setQualityFlag(double q) {
        qualityFlag = q;
    }

    public int getFlashID() {
        return flashID;
    }

    public DateTime getStartTime() {
        return startTime;
    }

    public DateTime getEndTime() {
        return endTime;
    }

    public double getLatDegrees() {
        return latDeg;
    }

    public double getLonDegrees() {
        return lonDeg;
    }

    public int getNumGroups() {
        return numGroups;
    }

    /**
     * Counts only what setContiguousGroupList supplied, so it is zero until that method is called.
     */
    public int getNumContiguousGroups() {
        return contGroupList.size();
    }

    public double getLog10EnergyJ() {
        return log10EnergyJ;
    }

    public double getFlashAreaKm2() {
        return areaKm2;
    }
    
    public double getQualityFlag() {
        return qualityFlag;
    }
    
    public double getFlashRadiance() {
        return 0.0;  // not computed
    }

    public LinkedList<ContiguousGroup> getContiguousGroups() {
        return contGroupList;
    }

    public List<GLMgroupMutable> getGroups() {
        return groups;
    }

    // Always adds to the end of the list.
    public void addGroup(GLMgroupMutable g) {
        groups.addLast(g);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%.4f,%.4f ", latDeg, lonDeg));
        sb.append(String.format("%s to %s ", startTime.toString(), endTime.toString()));
        sb.append(String.format("%2.1f %2.1f %d ",log10EnergyJ,areaKm2,numGroups));
        return sb.toString(); 
    }
    
    /** 
     * Provide the container for an externally-generated list of contiguous-groups.
     * @param cgl LinkedList of ContiguousGroup objects, to replace
     * this flash object's list of ContiguousGroups.
     */
    protected void setContiguousGroupList(LinkedList<ContiguousGroup> cgl) {
        // The elements are copied into the existing final list, so later changes to cgl don't
        // reach this flash.
        contGroupList.clear();
        getContiguousGroups().addAll(cgl);
    }
}
