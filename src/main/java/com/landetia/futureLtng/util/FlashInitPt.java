/*
 * Gathers the discharges grouped into one flash. Each LD point is counted as cloud (IC) or CG, and
 * as negative or positive by the sign of getSignalKA. The first point of each kind and every
 * arrival time are kept, and the flash type is decided from the two counts. Separately, the class
 * keeps a bounded history of nearby thunderstorm velocity vectors, filtered by reliability, in two
 * parallel U and V lists. The ID, cell, area and charge moment are plain fields that callers set.
 */
package com.landetia.futureLtng.util;

import com.landetia.circularcache.PtTime;
import com.landetia.lightning.ld.LD;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class FlashInitPt {

    // number of consecutive vectors required before checking reliability on first vector
    private static final int LL_SIZE_START_CHECKING_RELIABILITY = 3;
    // length of linked list required before LL.removeFirst is invoked when a vector is added
    private static final int LL_MAX_SIZE = 10;

    /**
     * Set from the first point's time in nanoseconds. It stays null when the no-argument
     * constructor is used and no setter is called.
     */
    private Long timeStamp;
    private PtTime ownPtr;
    private PtTime lastKnownCnxn;
    private PtTime CG1;
    private PtTime IC1;
    /**
     * Times in nanoseconds, in call order, with one entry per counted CG stroke, so its size
     * tracks nCG.
     */
    private final List<Long> CGtimeList = new ArrayList<>();
    private final List<Long> ICtimeList = new ArrayList<>();
    /**
     * Set to 1 by the point constructor and otherwise changed only through the setter; addCGstroke
     * and addICpulse never update it.
     */
    private Integer totalDischgs;
    private int nCG;
    private int nIC;
    private int nCGneg;
    private int nICneg;
    private int nCGpos;
    private int nICpos;

    private Integer fipID;
    private Integer cellID;
    private Double area;
    private Double chgMoment;

    byte[][] FEDgrid;

    /**
     * Parallel lists: index i of U and V form one vector. addThunderstormVelocity keeps both
     * lengths equal and never lets them exceed LL_MAX_SIZE.
     */
    private final LinkedList<Float> nearbyUList = new LinkedList<>();
    private final LinkedList<Float> nearbyVList = new LinkedList<>();
    /**
     * Whether the newest stored vector was flagged medium reliability. This decides whether the
     * next vector replaces it, is dropped, or is appended.
     */
    private boolean lastVecIsMR = false;

    public FlashInitPt() {
        this.CG1 = null;
        this.IC1 = null;
        this.nCG = 0;
        this.nIC = 0;
        this.nCGneg = 0;
        this.nICneg = 0;
        this.nCGpos = 0;
        this.nICpos = 0;
    }

    /**
     * Counts firstPt as the flash's first discharge. A point that is not an LD leaves every count
     * at zero, so the flash reports isUnknownType.
     */
    public <T extends PtTime> FlashInitPt(T firstPt) {
        this();
        this.timeStamp = firstPt.getTimeNanos();
        this.ownPtr = firstPt;
        totalDischgs = 1;   // assumes FIP initialized by the first dischg

        if (firstPt instanceof LD) {
            LD ld = (LD)firstPt;
            if (ld.isCloud()) {
                this.IC1 = firstPt;
                this.nIC = 1;
                // A value of exactly zero counts as positive; addCGstroke and addICpulse apply the
                // same rule.
                if (ld.getSignalKA()<0.) {
                    this.nICneg = 1;
                }
                else {
                    this.nICpos = 1;
                }
                this.ICtimeList.add(firstPt.getTimeNanos());
            } else {
                this.CG1 = firstPt;
                this.nCG = 1;
                if (ld.getSignalKA()<0.) {
                    this.nCGneg = 1;
                }
                else {
                    this.nCGpos = 1;
                }
                this.CGtimeList.add(firstPt.getTimeNanos());
            }
        }
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public PtTime getOwnPtr() {
        return ownPtr;
    }

    public <T extends PtTime> void setOwnPtr(T ptr) {
        this.ownPtr = ptr;
    }

    public PtTime getLastKnownCnxn() {
        return lastKnownCnxn;
    }

    public <T extends PtTime> void setLastKnownCnxn(T cnxn) {
        this.lastKnownCnxn = cnxn;
    }

    public Integer getTotalDischgs() {
        return totalDischgs;
    }

    public void setTotalDischgs(Integer totalDischgs) {
        this.totalDischgs = totalDischgs;
    }

    public Integer getFipID() {
        return fipID;
    }

    public void setFipID(Integer fipID) {
        this.fipID = fipID;
    }

    public Integer getCellID() {
        return cellID;
    }

    public void setCellID(Integer cellID) {
        this.cellID = cellID;
    }

    public Double getArea() {
        return area;
    }

    public void setArea(Double area) {
        this.area = area;
    }

    public Double getChgMoment() {
        return chgMoment;
    }

    public void setChgMoment(Double chgMoment) {
        this.chgMoment = chgMoment;
    }

    public PtTime get1stCG() {
        return CG1;
    }


    public PtTime get1stIC() {
        return IC1;
    }


    /**
     * Mixed flashes count as neither cloud nor CG: with nCG=2 and nIC=3, isCloudFlash, isCGFlash
     * and isUnknownType all return false.
     */
    public boolean isCloudFlash() {
        return (nCG == 0 && nIC > 0 );
    }


    public boolean isCGFlash() {
        return (nCG > 0 && nIC == 0 );
    }


    public boolean isUnknownType() {
        return (nCG==0 && nIC==0);
    }

    /**
     * Non-LD points are dropped without being counted. CG1 is set only for the first stroke, so
     * later calls change the counts and times but not get1stCG.
     */
    public <T extends PtTime> void addCGstroke(T pt) {

        if (!(pt instanceof LD)) {
            return;
        }
        LD ld = (LD)pt;
        
        if (nCG == 0) {
            CG1 = pt;
        }
        CGtimeList.add(ld.getTimeNanos());
        nCG++;
        if (ld.getSignalKA() < 0.) {
            nCGneg++;
        }
        else {
            nCGpos++;
        }
    }

    public <T extends PtTime> void addICpulse(T pt) {

        if (!(pt instanceof LD)) {
            return;
        }
        LD ld = (LD)pt;

        if (nIC == 0) {
            IC1 = pt;
        }
        ICtimeList.add(ld.getTimeNanos());
        nIC++;
        if (ld.getSignalKA() < 0.) {
            nICneg++;
        }
        else {
            nICpos++;
        }
    }


    public int getNumCG() {
        return this.nCG;
    }


    public int getNumIC() {
        return this.nIC;
    }


    public int getNumCGneg() {
        return this.nCGneg;
    }


    public int getNumICneg() {
        return this.nICneg;
    }


    public int getNumCGpos() {
        return this.nCGpos;
    }


    public int getNumICpos() {
        return this.nICpos;
    }


    public List<Long> getCGtimes() {
        return this.CGtimeList;
    }


    public List<Long> getICtimes() { return this.ICtimeList; }


    @Override
    public String toString() {

        StringBuilder out = new StringBuilder();

        // The reported point is the first CG stroke if there is one, then the first IC pulse, then
        // ownPtr.
        PtTime head = null;
        if (CG1 != null) {
            head = CG1;
        } else if (IC1 != null) {
            head = IC1;
        } else {
            head = ownPtr;
        }

        // Nanoseconds are truncated to milliseconds for the UTC DateTime; for example, 1500000999
        // ns gives 1500 ms.
        long ltMillis = head.getTimeNanos()/1000000L;
        double lat = head.getLatDeg();
        double lon = head.getLonDeg();
        DateTime dt = new DateTime(ltMillis, DateTimeZone.UTC);
        LD ld = null;
        if (head instanceof LD) {
            ld = (LD)head;
        }
        double rnsa = -9999.9;  // default value, if no pt can be cast as LD
        if (ld != null) {
            rnsa = ld.getSignalLLP();
        }

        out.append(String.format("%s %.4f %.4f %.1f", dt.toString(), lat, lon, rnsa));
        out.append(String.format(" CG: %d  IC: %d", getNumCG(), getNumIC()));
        // The type letter comes from the head point only, not from the counts: C when the head LD
        // is a cloud discharge, G otherwise, and ? when the head is not an LD.
        if (ld != null) {
            if (ld.isCloud()) {
                out.append(" C\n");
            } else {
                out.append(" G\n");
            }
        } else {
            out.append(" ?\n");
        }
        return out.toString();
    }


    /**
     * While fewer than three vectors are stored, every vector is appended. From three on, the
     * oldest vector is dropped once ten are held. After that, a medium-reliability newest vector
     * is kept if the new one is also medium, or overwritten if it is not; otherwise the new vector
     * is appended. Example: stored flags H,H,M plus a new H vector replaces the M entry, leaving
     * three vectors.
     */
    public void addThunderstormVelocity(float U, float V, boolean isMedRel) {

        if (nearbyUList.size() < LL_SIZE_START_CHECKING_RELIABILITY) {
            // save current vector, regardless of relative reliability
            nearbyUList.addLast(U);
            nearbyVList.addLast(V);
            lastVecIsMR = isMedRel;
            return;
        }

        // length of linked lists equal to LL_SIZE_START_CHECKING_RELIABILITY or greater
        if (nearbyUList.size() >= LL_MAX_SIZE) {
            nearbyUList.removeFirst();
            nearbyVList.removeFirst();
        }

        if (lastVecIsMR) {
            if (isMedRel) {
                // current vector less reliable, ignore
                return;
            }
            // better quality current vector, so replace last accumulated vector
            nearbyUList.removeLast();
            nearbyVList.removeLast();
            nearbyUList.addLast(U);
            nearbyVList.addLast(V);
        } else {
            // save current vector, regardless of relative reliability
            nearbyUList.addLast(U);
            nearbyVList.addLast(V);
        }
        // Reached only after the new vector was stored, so the flag describes the last list entry.
        lastVecIsMR = isMedRel;
    }


    public int thunderstormVelocityListSize() {
        return nearbyUList.size();
    }


    /**
     * Returns the live list, not a copy; changing it without changing the V list breaks the index
     * pairing.
     */
    public LinkedList<Float> getThunderstormUList() {
        return nearbyUList;
    }


    public LinkedList<Float> getThunderstormVList() {
        return nearbyVList;
    }
}
