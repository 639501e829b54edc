package com.landetia.glmutil;

import java.util.LinkedList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
   A set of time-contiguous GLM groups, with useful ways to refer to it...
   for example, the GLM group with the highest footprint.
*/
public class ContiguousGroup {

    private final LinkedList<GLMgroupMutable> groupList;
    private DateTime start;
    private DateTime end;
    private DateTime timeLargestArea;
    private DateTime timeHighestEnergy;
    private double minLatDeg, maxLatDeg;
    private double minLonDeg, maxLonDeg;
    // These values are transient and only meaningful if a user has called calculateAverageGroupPosition()
    // or calculateEnergyWeightedAvgGroupPosition()
    private double avgLatDeg=0.0;
    private double avgLonDeg=0.0;

    private double largestLog10EnergyJ;
    private double largestAreaKm2;


    public ContiguousGroup() {
        groupList = new LinkedList<>();
        // Start begins at the latest possible instant and end at the epoch, so the first added
        // group replaces both. On an empty object the start time lies far in the future and the
        // end time is the epoch.
        start = new DateTime(Long.MAX_VALUE, DateTimeZone.UTC);
        end = new DateTime(0,DateTimeZone.UTC);
        timeLargestArea = new DateTime(0,DateTimeZone.UTC);    // default to "empty"
        timeHighestEnergy =new DateTime(0,DateTimeZone.UTC);   // default to "empty"
        // The bounds start inverted, with min above and max below any degree value, so the first
        // group sets both ends. While no group has been added, min is greater than max.
        minLatDeg = 361.0;
        maxLatDeg = -361.0;
        minLonDeg = 361.0;
        maxLonDeg = -361.0;
        // These sentinels sit below any value addGroup can see. Group energies floor at -30 and
        // areas at 0, so the first group always sets both maxima and their times.
        largestLog10EnergyJ = -100.0;
        largestAreaKm2 = -1;
        
    }

    /**
     * Bounds, times and maxima only ever widen. Neither clearGroupList nor changes made through
     * getGroupList reset them.
     */
    public void addGroup(GLMgroupMutable g) {
        if (g.getTime().compareTo(start) < 0) {
            start = g.getTime();
        }
        if (g.getTime().compareTo(end) > 0) {
            end = g.getTime();
        }
        double lat = g.getLatDegrees();
        if (lat > maxLatDeg) {
            maxLatDeg = lat;
        }
        if (lat < minLatDeg) {
            minLatDeg = lat;
        }
        double lon = g.getLonDegrees();
        if (lon > maxLonDeg) {
            maxLonDeg = lon;
        }
        if (lon < minLonDeg) {
            minLonDeg = lon;
        }
        // Strict comparison keeps the earliest-added group when there is a tie. The same applies
        // to energy below.
        if (g.getAreaSqKm() > largestAreaKm2) {
            largestAreaKm2 = g.getAreaSqKm();
            timeLargestArea = g.getTime();
        }
        if (g.getLog10EnergyJoules() > largestLog10EnergyJ) {
            largestLog10EnergyJ = g.getLog10EnergyJoules();
            timeHighestEnergy = g.getTime();
        }
        groupList.addLast(g);
    }

    /**
     * This returns the internal list itself, so adding through it skips the bound and maximum
     * updates in addGroup.
     */
    public LinkedList<GLMgroupMutable> getGroupList() {
        return groupList;
    }

    public void clearGroupList() {
        groupList.clear();
    }

    /**
     * getFirst throws NoSuchElementException when the list is empty.
     */
    public double getFirstGroupLatDeg() {
        return (groupList.getFirst()).getLatDegrees();
    }

    public double getFirstGroupLonDeg() {
        return (groupList.getFirst()).getLonDegrees();
    }

    public int getSize() {
        return groupList.size();
    }

    /**
       @return The average (not center...) latitude of the groups, as
       last calculated by one of the average-position methods.
    */
    public double getAverageLatDeg() {   return avgLatDeg;   }

    /**
       @return The average (not center...) LONGITUDE of the groups, as
       last calculated by one of the average-position methods.
    */
    public double getAverageLonDeg() {   return avgLonDeg;   }

    /**
       Calculate the unweighted average position of the groups.
       This method does NOT guarantee that the calculated point falls
       within the contiguous cluster!  */
    public void calculateAverageGroupPosition() 
    {
        // This is recomputed from the current list on every call. With no groups, both averages
        // are left at 0.0.
        int nGroup=groupList.size();
        avgLatDeg=0.0;
        avgLonDeg=0.0;
        if(nGroup>0)
        {
            for(GLMgroupMutable g : groupList)
            {
                avgLatDeg+=g.getLatDegrees();
                avgLonDeg+=g.getLonDegrees();
            }
            avgLatDeg/=nGroup;
            avgLonDeg/=nGroup;
        }
    }

    /**
       Weight each group position by its energy in joules, taken from its intensity,
       where group intensity is defined the same as flash intensity -- log(energy)
       Thus high-energy groups have more weight than low ones.
    */
    public void calculateEnergyWeightedAvgGroupPosition()
    {
        // Weights are energies, 10 raised to the log10 energy. For example, lat 10 with twice the
        // energy of lat 20 gives (20 + 20) / 3 = 13.33.
        int nGroup=groupList.size();
        double sumE=0.0; // for weighting
        avgLatDeg=0.0;
        avgLonDeg=0.0;
        if(nGroup>0)
        {
            for(GLMgroupMutable g : groupList)
            {
                double logE = g.getLog10EnergyJoules();
                double e = Math.pow(10.0, logE);
                avgLatDeg+=e*g.getLatDegrees();
                avgLonDeg+=e*g.getLonDegrees();
                sumE+=e;
            }
            avgLatDeg/=sumE;
            avgLonDeg/=sumE;
        }
    }

    /**
       Synonymous with {@link #getStartTime}.  
    */
    public DateTime getTime() {
        return getStartTime();
    }


    /**
       Get the time when this set of contiguous groups started.
       @return DateTime object specifying the time when the first group
       in the collect came into being.
    */
    public DateTime getStartTime() {
        return start;
    }
    
    /**
     * @return DateTime for the most-recent update -- i.e. the time of 
     * the most recently added GLM group.
    */
    public DateTime getEndTime() {
        return end;
    }

    /**
     * @return The time of the GLM group with the highest energy in this
     * ContiguousGroup object
     */
    public DateTime getTimeOfMaxEnergy() {
        return timeHighestEnergy;
    }


    /**
     * @return The time when the group with the largest footprint
     * area occurred.  
     */
    public DateTime getTimeOfMaxArea() {
        return timeLargestArea;
    }

    public double getMinLatDeg() {
        return minLatDeg;
    }

    public double getMaxLatDeg() {
        return maxLatDeg;
    }

    public double getMinLonDeg() {
        return minLonDeg;
    }

    public double getMaxLonDeg() {
        return maxLonDeg;
    }

   
    /**
     * @return The energy (in log10 distretized) of
     * the most-intense group in this ContiguousGroup object.
     */
    public double getLargestGroupIntensity() {
        return largestLog10EnergyJ;
    }

    /**
     * @return The area (km^2) of
     * the largest-area group in this ContiguousGroup object
     */
    public double getLargestGroupAreaKm2() {
        return largestAreaKm2;
    }

    /**
     * This is summed fresh on each call and returns 0.0 when there are no groups.
     */
    public double getSumOfGroupAreasKm2() {
        double sum = 0.0;
        for (GLMgroupMutable g : groupList) {
            sum += g.getAreaSqKm();
        }
        return sum;
    }
}
