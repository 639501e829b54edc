package com.landetia.futureLtng.gravitational;

import com.landetia.circularcache.PtTime;
import com.landetia.futureLtng.util.FlashInitPt;
import com.landetia.futureLtng.util.GravUtils;
import com.landetia.lightning.ld.LD;
import com.landetia.xml.schema.internal.draft.futureltng.gravconfiguration.v1.GravConfiguration;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thunderstorm data structure for grav
 * class; contains CTC state, lightning
 * type counts, and weighted history lists of
 * lightning type counts and center-point lat,lon.
 */
public class Thunderstorm {

    public static final Logger LOGGER = LoggerFactory.getLogger(Thunderstorm.class.getName());

    //
    // some standard physical constants
    //
    public static final double DTOR = 0.01745329252;
    /**
     * Evaluates to 3600 s.
     */
    public static final double SEC_PER_HOUR = (24.0 * 3600.0 / 24.0);
    public static final long NS_PER_MSEC = (1000000L);
    public static final int MAX_ALLOWABLE_HORIZON_MIN = 60;

    /**
     * Jump detection always works on 120 s intervals, whatever the update interval.
     */
    public static final int LTNG_JUMP_INTERVAL_SEC = 120;
    public static final int FLASH_RATE_HISTORY_LENGTH = 5;

    /**
     * Shared by every storm. The constructor reads it once to size the track-point minimum and to
     * decide whether to allocate the jump-interval queues, so set it before any Thunderstorm is
     * built.
     */
    private static int updateIntervalSeconds = 120;
    /**
     * 720 s is the 12 minute history span required before a jump is tested.
     */
    private static final int FLASH_RATE_HISTORY_MAX_AGE_SECONDS = 720;
    private static int ltngJumpFilterInfoQueueLength = 1;

    public static final int SEC_PER_MINUTE = 60;

    // the min count required to assess the V/V reliability of a time step is
    // a rate in flashes/min.  The total count required in a single time step is found by converting it
    // to a count per update interval.
    // at 120 sec (2 min) time steps, 6 flashes/2min = 3 flashes/min
    private static final int MIN_RATE_PER_MIN_IN_VR = 3;
    /**
     * Computed at load time as 3 * 120 / 60 = 6 flashes per step. setUpdateIntervalSeconds
     * recomputes it.
     */
    private static int minCntPerTimeStepInVR = MIN_RATE_PER_MIN_IN_VR * updateIntervalSeconds / SEC_PER_MINUTE;

    protected static final int JUMP_PERSISTENCE_MINUTES = 6;
    protected static final int SEVERITY_PERSISTENCE_MINUTES = 15;

    //
    // basic storm characteristics at latest time step
    //
    private Float ctrLat;
    private Float ctrLon;
    private Float ctrX;
    private Float ctrY;
    private Float velX;
    private Float velY;
    private long lastTimeStamp;
    private int ID; // identifier for this storm; Note that this is only unique
    //                 at one moment in time; CTC will change this inconsequentially

    //
    // Lightning metrics for windowed dwell time that are evaluated at latest time step
    //
    private Integer dischgCntOverDwellTime;
    private Integer negCGcntOverDwellTime;
    private Integer posCGcntOverDwellTime;
    private Integer negICcntOverDwellTime;
    private Integer posICcntOverDwellTime;
    private Integer negCGStrokeCntOverDwellTime;
    private Integer posCGStrokeCntOverDwellTime;
    private Integer negICPulseCntOverDwellTime;
    private Integer posICPulseCntOverDwellTime;
    private Integer negICPinPureICflashOverDwellTime;
    private Integer posICPinPureICflashOverDwellTime;

    //
    // Metrics for latest time step only, used for velocity assessment
    //
    private Integer nDischgLastTimeStep;
    private Integer negCGLastTimeStep;
    private Integer posCGLastTimeStep;
    private Integer negICLastTimeStep;
    private Integer posICLastTimeStep;
    private Integer negCGStrokesLastTimeStep;
    private Integer posCGStrokesLastTimeStep;
    private Integer negICPulsesLastTimeStep;
    private Integer posICPulsesLastTimeStep;
    private Integer negICPinPureICflashLastTimeStep;
    private Integer posICPinPureICflashLastTimeStep;

    //
    // dwell-time limited list of FlashInitPts
    // treat this as a queue
    //
    private final LinkedList<FlashInitPt> FIPlist;

    // following contain weighted histories of storm data
    // and are used primarily in the velocity calculation
    // TODO: experiment with circular-cache
    //
    private final LinkedList<Integer> nDischgHistory;

    private final LinkedList<Integer> negCGHistory;
    private final LinkedList<Integer> posCGHistory;
    private final LinkedList<Integer> negICHistory;
    private final LinkedList<Integer> posICHistory;

    // these are all in lat/lon degrees
    // TODO: experiment with circular-cache
    private final LinkedList<Float> ctrPtLatHistory;
    private final LinkedList<Float> ctrPtLonHistory;

    // these are in local E-N coordinates derived from AngularPCA
    // TODO: experiment with circular-cache
    private final LinkedList<Float> velXHistory;
    private final LinkedList<Float> velYHistory;

    // these are the corrected velocities (u,v) from each time step
    private final LinkedList<Float> corVelXHistory;
    private final LinkedList<Float> corVelYHistory;

    //
    // minimum number of weighted time points required to
    // calculate storm velocity
    //
    private int minRequiredTrackPtsForVelocity;

    //
    // age-corrected maximum forecast horizon computed from
    // uncorrected velocity
    //
    private int maxFcstHorizonMin;

    //
    // instrumentation mainly to get time from constructor to addition
    // (or two last adds) to fipList
    private final Date createdTime;
    private Date addedTime;

    /**
     * sets the update interval; values above LTNG_JUMP_INTERVAL_SEC are reset to that
     * interval, other values are reset to the divisor of that interval that is not
     * smaller than the requested value
     *
     * @param uiSec requested update interval in seconds
     * @return update interval in seconds actually used
     */
    public static int setUpdateIntervalSeconds(int uiSec) {

        // Longer intervals are capped at 120 s, which gives a queue length of 1 and a minimum of 3
        // * 2 = 6 flashes per step.
        if (uiSec > LTNG_JUMP_INTERVAL_SEC) {

            LOGGER.warn(String.format("update interval in \"Thunderstorm\" may not exceed %d sec; will reset to that value",
                    LTNG_JUMP_INTERVAL_SEC));
            updateIntervalSeconds = LTNG_JUMP_INTERVAL_SEC;
            ltngJumpFilterInfoQueueLength = 1;
            minCntPerTimeStepInVR = MIN_RATE_PER_MIN_IN_VR * (updateIntervalSeconds / SEC_PER_MINUTE);
            return updateIntervalSeconds;
        }

        // Snaps the request to a divisor of 120 s. For 50 s: 120 / 50 = 2 steps per jump interval,
        // so the interval becomes 120 / 2 = 60 s and the remainder of 20 triggers the warning.
        // uiSec must be positive, because 0 throws ArithmeticException on the modulo.
        int rmdr = LTNG_JUMP_INTERVAL_SEC % uiSec;
        // This count is how many update steps make up one lightning-jump interval. A value of 1
        // means no interval queues are allocated in the constructor.
        ltngJumpFilterInfoQueueLength = LTNG_JUMP_INTERVAL_SEC / uiSec;
        updateIntervalSeconds = LTNG_JUMP_INTERVAL_SEC / ltngJumpFilterInfoQueueLength;
        if (rmdr != 0) {

            LOGGER.warn(String.format("update interval of %d sec in \"Thunderstorm\" will be reset to the next largest divisor of %d sec = %d sec",
                    uiSec, LTNG_JUMP_INTERVAL_SEC, updateIntervalSeconds));
        }

        // Rounded up: at 120 s this gives 3 * 120 / 60 = 6, and at 15 s 0.75 becomes 1.
        minCntPerTimeStepInVR = (MIN_RATE_PER_MIN_IN_VR * updateIntervalSeconds + SEC_PER_MINUTE - 1) / SEC_PER_MINUTE;
        return updateIntervalSeconds;
    }

    //
    // The flashRateHistoryQueue holds temporarily the flash rate and latest
    // time for the motion interval at forecast time, used here to check
    // for lightning jumps
    // TODO: do away with this map and concise into a list
    //
    private final Map<DateTime, Integer> flashRateHistoryQueue = new HashMap<DateTime, Integer>();
    private LinkedList<Integer> flashCntIntervalQueue;
    private LinkedList<Integer> icFlashIntervalQueue;
    private LinkedList<Integer> negICPIntervalQueue;
    private DateTime queueInitializedAt;
    private boolean hasJumpBasedOnQueue;
    private boolean isSevereBasedOnQueue;

    private boolean hasJumpAtLatest;
    private DateTime lastJumpDetectedAt;
    private DateTime lastSevereAt;

    private boolean severe;

    private float wtdAvgAgeMinutes;
    private float wtdAvgVX;
    private float wtdAvgVY;
    private float wtdStdVX;
    private float wtdStdVY;

    //
    // velocity data
    //
    private Float corVelX;
    private Float corVelY;
    private final LinkedList<Float> UcorList;
    private final LinkedList<Float> VcorList;

    //
    // speed is problematic if too high; see velocity reliability below...
    //
    public static final double POSSIBLY_UNPHYSICAL_SPEED = 50.0;
    public static final double LIKELY_UNPHYSICAL_SPEED = 120.0;

    //
    // used to help qualify velocity, thus reliability
    //
    protected GravUtils.VelocityReliability velocityReliability;

    public static final double HIGH_CONSISTENCY_REL_SPEED_DIFF = 0.30;
    public static final double HIGH_CONSISTENCY_DIR_DIFF_DEG = 30.0;
    public static final double MED_CONSISTENCY_REL_SPEED_DIFF = 0.50;
    public static final double MED_CONSISTENCY_DIR_DIFF_DEG = 50.0;

    public Thunderstorm(GravConfiguration gc) {

        this.nDischgHistory = new LinkedList<Integer>();
        this.negCGHistory = new LinkedList<Integer>();
        this.posCGHistory = new LinkedList<Integer>();
        this.negICHistory = new LinkedList<Integer>();
        this.posICHistory = new LinkedList<Integer>();
        this.ctrPtLatHistory = new LinkedList<Float>();
        this.ctrPtLonHistory = new LinkedList<Float>();
        this.velXHistory = new LinkedList<Float>();
        this.velYHistory = new LinkedList<Float>();
        this.corVelXHistory = new LinkedList<Float>();
        this.corVelYHistory = new LinkedList<Float>();
        this.FIPlist = new LinkedList<FlashInitPt>();

        this.ctrLat = Float.NaN;
        this.ctrLon = Float.NaN;
        this.ctrX = Float.NaN;
        this.ctrY = Float.NaN;
        this.velX = Float.NaN;
        this.velY = Float.NaN;
        this.lastTimeStamp = 0;
        this.ID = 0;

        dischgCntOverDwellTime = 0;

        negCGcntOverDwellTime = 0;
        posCGcntOverDwellTime = 0;
        negICcntOverDwellTime = 0;
        posICcntOverDwellTime = 0;
        negCGStrokeCntOverDwellTime = 0;
        posCGStrokeCntOverDwellTime = 0;
        negICPulseCntOverDwellTime = 0;
        posICPulseCntOverDwellTime = 0;
        negICPinPureICflashOverDwellTime = 0;
        posICPinPureICflashOverDwellTime = 0;

        nDischgLastTimeStep = 0;
        negCGLastTimeStep = 0;
        posCGLastTimeStep = 0;
        negICLastTimeStep = 0;
        posICLastTimeStep = 0;
        negCGStrokesLastTimeStep = 0;
        posCGStrokesLastTimeStep = 0;
        negICPulsesLastTimeStep = 0;
        posICPulsesLastTimeStep = 0;
        negICPinPureICflashLastTimeStep = 0;
        posICPinPureICflashLastTimeStep = 0;

        //  TODO: enforce that the min for calculation is <= min for
        //        one-weighted retention at dwell time, based wtd contributions

        minRequiredTrackPtsForVelocity = (gc.getVelocityOnlyAfterNMinutes() * SEC_PER_MINUTE / updateIntervalSeconds) + 1;

        // At least two track points are required. For example, 10 minutes at 120 s gives 10*60/120
        // + 1 = 6.
        if (2 > minRequiredTrackPtsForVelocity) {

            minRequiredTrackPtsForVelocity = 2;
        }

        createdTime = new Date();
        maxFcstHorizonMin = 0;

        corVelX = Float.NaN;
        corVelY = Float.NaN;

        UcorList = new LinkedList<Float>();
        VcorList = new LinkedList<Float>();

        this.hasJumpAtLatest = false;
        this.severe = false;

        // when ltngJumpFilterInfoQueueLength > 1 (updateIntervalSeconds < LTNG_JUMP_INTERVAL_SEC),
        // filter information queues are used
        this.hasJumpBasedOnQueue = false;
        this.isSevereBasedOnQueue = false;
        // A null flashCntIntervalQueue is what marks the non-queue mode elsewhere.
        if (ltngJumpFilterInfoQueueLength > 1) {

            this.flashCntIntervalQueue = new LinkedList<Integer>();
            this.icFlashIntervalQueue = new LinkedList<Integer>();
            this.negICPIntervalQueue = new LinkedList<Integer>();
        }
    }

    /**
     * maintains lists that give thunderstorm flash history (count and
     * locations) for interval requested by gc, and computes weighted
     * averages and standard deviations of the historical velocities
     *
     * @param gc current grav configuration
     * @param wgts time-step weights
     */
    public synchronized void updateHistoryLists(GravConfiguration gc, float wgts[]) {

        Integer nHistory = gc.getNHistory();
        float uiMin = updateIntervalSeconds / (float) SEC_PER_MINUTE;

        int nL = nDischgHistory.size();
        if (0 == nL) {

            wtdAvgAgeMinutes = Float.NaN;
            wtdAvgVX = Float.NaN;
            wtdAvgVY = Float.NaN;
            wtdStdVX = Float.NaN;
            wtdStdVY = Float.NaN;
        } else {

            // The statistics use only the history stored before this call. The current step is
            // appended afterwards, below.
            float sumw = 0.0f;
            float sumW4VXsq = 0.0f;
            float sumW4VYsq = 0.0f;
            float sumW3VX = 0.0f;
            float sumW3VY = 0.0f;
            float sumW2 = 0.0f;
            float sumWVX = 0.0f;
            float sumWVY = 0.0f;
            float sumNT = 0.0f;
            float sumN = 0.0f;
            int nonZero = 0;
            for (int i = 1; i <= nL; i++) {

                // Index i = 1 is the newest stored entry. jh aligns the newest entry with
                // wgts[nHistory-1], so wgts needs at least nHistory entries and the history must
                // never be longer than nHistory.
                int jl = nL - i;          // keep in mind these run in reverse chron order
                int jh = nHistory - i;    // one-off offsets, one for storm list and one for weight list

                int nDschg = nDischgHistory.get(jl);
                if (0 < nDschg) {

                    Float vx = velXHistory.get(jl);
                    Float vy = velYHistory.get(jl);
                    Float cVX = corVelXHistory.get(jl);
                    Float cVY = corVelYHistory.get(jl);
                    // The corrected velocity replaces the raw one whenever it is a number. Steps
                    // with no discharges or with NaN velocity are skipped entirely.
                    if (!Float.isNaN(cVX)) {

                        vx = cVX;
                        vy = cVY;
                    }

                    if (!Float.isNaN(vx) && !Float.isNaN(vy)) {

                        nonZero++;
                        // The newest stored step counts as age one interval, for example 2.0 min
                        // at 120 s.
                        float age = i * (uiMin); // in minutes
                        sumNT += nDschg * age;
                        sumN += nDschg;
                        float w = wgts[jh];
                        sumw += w;
                        sumWVX += w * vx;
                        sumWVY += w * vy;
                        // These sums expand the squares of (w*w*v - w*mean). The variance is the
                        // sum of those squares, divided below by sumw times the small-sample
                        // factor.
                        sumW4VXsq += (w * w) * vx * ((w * w) * vx);
                        sumW4VYsq += (w * w) * vy * ((w * w) * vy);
                        sumW3VX += (w * w * w) * vx;
                        sumW3VY += (w * w * w) * vy;
                        sumW2 += (w * w);
                    }

                }
            }

            // At least two usable steps are needed. With a single step, the factor (1 - 1/n) would
            // be 0.
            if (2 > nonZero) {

                wtdAvgAgeMinutes = Float.NaN;
                wtdAvgVX = Float.NaN;
                wtdAvgVY = Float.NaN;
                wtdStdVX = Float.NaN;
                wtdStdVY = Float.NaN;
            } else {

                wtdAvgAgeMinutes = sumNT / sumN;
                wtdAvgVX = sumWVX / sumw;
                wtdAvgVY = sumWVY / sumw;
                // weighted variance with small-sample correction
                float varx = sumW4VXsq - 2.0f * wtdAvgVX * sumW3VX + (wtdAvgVX * wtdAvgVX) * sumW2;
                // With nonZero = 2 the factor is 0.5, so the divisor is half the weight sum.
                varx = varx / (sumw * (1.0f - (1.0f / nonZero)));
                wtdStdVX = (float) Math.sqrt(varx);

                float vary = sumW4VYsq - 2.0f * wtdAvgVY * sumW3VY + (wtdAvgVY * wtdAvgVY) * sumW2;
                vary = vary / (sumw * (1.0f - (1.0f / nonZero)));
                wtdStdVY = (float) Math.sqrt(vary);
            }
        }

        // All eleven history lists are pushed in lockstep, so one index refers to the same time
        // step in every list. The readers below depend on this. A list only loses its oldest entry
        // when its size equals nHistory exactly.
        if (nDischgHistory.size() == nHistory) {

            nDischgHistory.removeFirst();
            nDischgHistory.addLast(nDischgLastTimeStep);

            negCGHistory.removeFirst();
            negCGHistory.addLast(negCGLastTimeStep);
            posCGHistory.removeFirst();
            posCGHistory.addLast(posCGLastTimeStep);
            negICHistory.removeFirst();
            negICHistory.addLast(negICLastTimeStep);
            posICHistory.removeFirst();
            posICHistory.addLast(posICLastTimeStep);

            ctrPtLatHistory.removeFirst();
            ctrPtLatHistory.addLast(ctrLat);

            ctrPtLonHistory.removeFirst();
            ctrPtLonHistory.addLast(ctrLon);

            velXHistory.removeFirst();
            velXHistory.addLast(velX);

            velYHistory.removeFirst();
            velYHistory.addLast(velY);

            corVelXHistory.removeFirst();
            corVelXHistory.addLast(corVelX);

            corVelYHistory.removeFirst();
            corVelYHistory.addLast(corVelY);

        } else {

            nDischgHistory.addLast(nDischgLastTimeStep);

            negCGHistory.addLast(negCGLastTimeStep);
            posCGHistory.addLast(posCGLastTimeStep);
            negICHistory.addLast(negICLastTimeStep);
            posICHistory.addLast(posICLastTimeStep);

            ctrPtLatHistory.addLast(ctrLat);
            ctrPtLonHistory.addLast(ctrLon);

            velXHistory.addLast(velX);
            velYHistory.addLast(velY);

            corVelXHistory.addLast(corVelX);
            corVelYHistory.addLast(corVelY);
        }

    }

    /**
     * adds flash initiation point to FIP holder and updates storm flash metrics
     * including center point lat/lon; returns "false" if fails
     *
     * @param gc current grav configuration
     * @param fip flash initiation point to which the storm is to be associated
     * @return boolean false if failed to update any part of the data, true one
     * and all updates succeeded
     */
    protected synchronized boolean updateUsingFIP(GravConfiguration gc, FlashInitPt fip) {

        // get updated time weights
        LinkedList<Float> fipWgts = calcExistingFIPWeights(gc, fip);

        // the order of fipWgts matches the order of fipList
        Float newFIPwgt = 1.0f;
        // The weights are computed against the FIP list before the new flash is added. The 1.0 for
        // the new flash is appended so that weight i still matches FIP i after addToFipList.
        fipWgts.addLast(newFIPwgt);

        // add flash as tip of queue
        addToFipList(fip);

        ++dischgCntOverDwellTime;

        //
        // polarity is taken from the signal of the first IC or CG of the flash
        //
        double rnsa = 0.0;
        // Polarity comes from the sign of the first IC or first CG signal. A signal of exactly 0.0
        // counts as positive. Unknown-type flashes are counted only in the total.
        if (!fip.isUnknownType()) {

            if (fip.isCloudFlash()) {
                LD ld = (LD) fip.get1stIC();
                rnsa = ld.getSignalLLP();
                if (rnsa < 0.0) {
                    ++negICcntOverDwellTime;
                } else {
                    ++posICcntOverDwellTime;
                }
                negICPinPureICflashOverDwellTime += fip.getNumICneg();
                posICPinPureICflashOverDwellTime += fip.getNumICpos();

            } else {
                LD ld = (LD) fip.get1stCG();
                rnsa = ld.getSignalLLP();
                if (rnsa < 0.0) {
                    ++negCGcntOverDwellTime;
                } else {
                    ++posCGcntOverDwellTime;
                }
            }

            negCGStrokeCntOverDwellTime += fip.getNumCGneg();
            posCGStrokeCntOverDwellTime += fip.getNumCGpos();
            negICPulseCntOverDwellTime += fip.getNumICneg();
            posICPulseCntOverDwellTime += fip.getNumICpos();
        }

        //
        // take care of metrics for latest time step only
        //
        ++nDischgLastTimeStep;
        // This reuses the rnsa from above, so the per-step counters classify each flash the same
        // way as the dwell-time counters.
        if (!fip.isUnknownType()) {
            if (fip.isCloudFlash()) {
                if (rnsa < 0.0) {
                    ++negICLastTimeStep;
                } else {
                    ++posICLastTimeStep;
                }
                negICPinPureICflashLastTimeStep += fip.getNumICneg();
                posICPinPureICflashLastTimeStep += fip.getNumICpos();

            } else {
                if (rnsa < 0.0) {
                    ++negCGLastTimeStep;
                } else {
                    ++posCGLastTimeStep;
                }
            }

            negCGStrokesLastTimeStep += fip.getNumCGneg();
            posCGStrokesLastTimeStep += fip.getNumCGpos();
            negICPulsesLastTimeStep += fip.getNumICneg();
            posICPulsesLastTimeStep += fip.getNumICpos();
        }

        // downstream steps are very sensitive to time stamp precision issues,
        // so truncate the msec time to whole seconds
        long fipTimeTruncated = (fip.getOwnPtr().getTimeMillis() / 1000) * 1000;
        // For example, 12345 ms becomes 12000 ms.
        lastTimeStamp = fipTimeTruncated;

        // update storm center point
        try {
            // On failure the flash and its counts have already been added, but velocity is not
            // recomputed.
            updateCenterPt(fipWgts);

        } catch (GravException ge) {
            return false;
        }

        // now update velocity based on wgted center pts within specified time window
        updateVelocity(gc);
        return true;

    }

    /**
     * Removes flashes from storm that are older than dwell-time specified in gc
     * (plus one update interval) and updates the dwell-time lightning metrics
     *
     * @param gc current gravitation (grav) configuration
     * @param endTime current time
     */
    public synchronized void removeOldFIP(GravConfiguration gc, DateTime endTime) {

        // add extra time step to allow lists to overlap; history retention will
        // be trimmed elsewhere
        Integer dwell = gc.getDwellTimeSecs() + updateIntervalSeconds;
        // Flashes are kept for the dwell time plus one interval. For example, a 600 s dwell at 120
        // s steps keeps 720 s back from endTime.
        DateTime startTime = endTime.minusSeconds(dwell);

        while (true) {

            FlashInitPt fip = FIPlist.peekFirst();
            if (fip == null) {
                break;
            }

            double rnsa = 0.0;

            // get flash metrics before removing FIP from list...
            boolean isUnknown = fip.isUnknownType();
            // Fields are read before removal. The decrements below must mirror the increments in
            // updateUsingFIP exactly, or the dwell-time counters drift.
            boolean isCloud = fip.isCloudFlash();
            int nCGStkNeg = fip.getNumCGneg();
            int nCGStkPos = fip.getNumCGpos();
            int nICpulseNeg = fip.getNumICneg();
            int nICpulsePos = fip.getNumICpos();

            // time stamp is in ns
            DateTime fipTime = new DateTime(fip.getTimeStamp() / NS_PER_MSEC, DateTimeZone.UTC);

            // The list is in arrival order, so the loop stops at the first flash not older than
            // startTime. A flash exactly at startTime is kept.
            if (fipTime.isBefore(startTime)) {

                FIPlist.removeFirst();

                // every flash was counted on addition, regardless of type
                --dischgCntOverDwellTime;

                if (!isUnknown) {

                    if (isCloud) {

                        LD ld = (LD) fip.get1stIC();
                        rnsa = ld.getSignalLLP();

                        if (rnsa < 0.0) {
                            --negICcntOverDwellTime;
                        } else {
                            --posICcntOverDwellTime;
                        }
                        negICPinPureICflashOverDwellTime -= nICpulseNeg;
                        posICPinPureICflashOverDwellTime -= nICpulsePos;

                    } else {

                        LD ld = (LD) fip.get1stCG();
                        rnsa = ld.getSignalLLP();

                        if (rnsa < 0.0) {
                            --negCGcntOverDwellTime;
                        } else {
                            --posCGcntOverDwellTime;
                        }
                    }

                    negCGStrokeCntOverDwellTime -= nCGStkNeg;
                    posCGStrokeCntOverDwellTime -= nCGStkPos;
                    negICPulseCntOverDwellTime -= nICpulseNeg;
                    posICPulseCntOverDwellTime -= nICpulsePos;
                }

            } else {
                // quit early...
                break;
            }
        }// end while fipTest

    }

    /**
     * returns a list of weights for the flash initiation points in the storm
     * structure (return list will be linked to flashes with same
     * indexing); this is intended to work with updateCenterPt to compute
     * center point of storm in the storm cell tracker update call.
     *
     * @param gc current grav configuration (dwell time)
     * @param newFIP flash initiation point being added
     */
    public synchronized LinkedList<Float> calcExistingFIPWeights(GravConfiguration gc, FlashInitPt newFIP) {

        LinkedList<Float> wgts = new LinkedList<Float>();

        // TODO: check this next line for obsolescense based on dwell!
        int dwell = gc.getDwellTimeSecs();
        // The weights are computed against the dwell time only, without the extra interval that
        // removeOldFIP keeps.
        Long maxAgeMsec = (long) dwell * 1000L;

        Long newFipTime = newFIP.getTimeStamp();

        Iterator<FlashInitPt> it = FIPlist.iterator();
        while (it.hasNext()) {

            FlashInitPt fip = it.next();

            // age relative to dwell time, then mapped by a sigmoid
            // from close to 1.0 (new) toward 0.0 (old)
            Long timeStampDiff = newFipTime - fip.getTimeStamp();
            long tsDifMs = timeStampDiff / NS_PER_MSEC; // convert from ns
            // Age as a fraction of the dwell. Timestamps are in ns and are converted to ms above.
            double wgt = ((double) tsDifMs) / (double) maxAgeMsec; // wgt

            // The sigmoid weight is about 0.993 at fraction 0, 0.5 at 0.5 and about 0.0067 at 1.
            // It never reaches 0, so flashes older than the dwell still count a little.
            double sig = 1.0 / (1.0 + Math.exp(-10.0 * (0.5 - wgt))); // sigmoid for sigmoidWgt
            wgts.addLast((float) sig);

        }

        return wgts;

    }

    /**
     * calculates weighted center lat/lon based on Float list passed in and
     * updates the center point lat/lon
     *
     * @param wgts weights indexed in the same order as the storm FIP list
     * @throws GravException if a FIP or weight is null or the weights sum to <= 0
     */
    public synchronized void updateCenterPt(List<Float> wgts) throws GravException {

        // The center is a plain weighted mean of latitude and longitude in degrees.
        float updCtrLat = 0.0f;
        float updCtrLon = 0.0f;
        float sumWgts = 0.0f;
        FlashInitPt fx;
        Float wgt;
        PtTime pt;

        // wgts must hold at least one weight per FIP, otherwise get(i) throws. An empty FIP list
        // leaves the sum at 0 and raises GravException below.
        for (int i = 0; i < FIPlist.size(); i++) {

            fx = FIPlist.get(i);
            wgt = wgts.get(i);

            if ((null == wgt) || (null == fx)) {
                String outs = String.format("FIP and/or weight is null at"
                        + " position %d in list", i);
                throw new GravException(outs);
            }
            pt = fx.getOwnPtr();
            sumWgts += wgt;
            updCtrLat += wgt * pt.getLatDeg();
            updCtrLon += wgt * pt.getLonDeg();

        }

        //NOTE: should NEVER occur
        if (0.0 >= sumWgts) {

            String outs = "sum of weights <= 0.0";
            throw new GravException("sum of weights <= 0.0");
        }

        // ctrLat/ctrLon change only after all checks pass, so a thrown exception leaves the
        // previous center in place.
        ctrLat = updCtrLat / sumWgts;
        ctrLon = updCtrLon / sumWgts;

    }

    /**
     * calculates & updates velocity vector from the center point history
     * using AngularPCA; velocity is NaN while too few track points exist
     *
     * @param gc Grav Configuration object
     */
    public synchronized void updateVelocity(GravConfiguration gc) {

        Integer nVel = minRequiredTrackPtsForVelocity; // TODO: put in GC ? or extract from it
        AngularPCA ap = new AngularPCA();

        // calculate velocity
        LinkedList<Float> flLonList = getCtrPtLonHistory();
        LinkedList<Float> flLatList = getCtrPtLatHistory();
        int nhe = flLonList.size();

        // Scales the AngularPCA result by the track duration. With 6 history points at 120 s: 3600
        // / (120 * 5) = 6.
        double timePdPerHr = SEC_PER_HOUR / ((double) updateIntervalSeconds * (nhe - 1));
        if (timePdPerHr <= 0 || Double.isInfinite(timePdPerHr)) { // nhe == 1 gives +Infinity

            timePdPerHr = SEC_PER_HOUR / (double) updateIntervalSeconds;
        }

        LinkedList<Double> lats = new LinkedList<Double>();
        LinkedList<Double> lons = new LinkedList<Double>();
        Iterator latIt = flLatList.iterator();
        Iterator lonIt = flLonList.iterator();
        while (latIt.hasNext()) {

            lats.addLast(((Float) latIt.next()).doubleValue());
            lons.addLast(((Float) lonIt.next()).doubleValue());
        }

        // velocity returned as speed and bearing, converted to x (east) / y (north)
        if (nhe >= (nVel - 1) && 0 < nhe) {

            // With minRequiredTrackPtsForVelocity = 6, velocity is computed once 5 center points
            // are in the history.
            List<Double> vel = ap.velocityFromLatLonPCA(lats, lons);
            // The bearing is measured from north, so x = speed*sin is east and y = speed*cos is
            // north.
            velX = (float) (vel.get(0) * Math.sin(vel.get(1) * DTOR) * timePdPerHr);
            velY = (float) (vel.get(0) * Math.cos(vel.get(1) * DTOR) * timePdPerHr);

        } else {

            velX = Float.NaN;
            velY = Float.NaN;
        }
    }

    /**
     * returns age in seconds of the storm based on the last flash in the flash
     * list.
     *
     * @param currentTimeSec is the current time in seconds since the epoch
     *
     * @return age in seconds
     *
     * @throws GravException if current time is older than last storm update
     */
    public synchronized int getAge(int currentTimeSec) throws GravException {

        // lastTimeStamp is in ms and is converted to whole seconds.
        int lastTimeSec = (int) (getLastTimeStamp() / 1000);
        // Throws GravException if the current time is earlier than the last flash.
        if (currentTimeSec < lastTimeSec) {

            throw new GravException("current time is older than"
                    + " last lightning event in thunderstorm");
        }

        return (currentTimeSec - lastTimeSec);

    }

    /**
     * calculates the velocity reliability at current time-step based on a history of
     * discharge counts and velocity per time step, looking for changes in
     * velocity within time step and consistency between various steps.
     *
     * @return VelocityReliability enumeration (GravUtils.VelocityReliability)
     */
    public synchronized GravUtils.VelocityReliability calculateVelocityReliability() {
        //
        // log any existing value before recalculating
        //
        if (velocityReliability != null) {

            String msg = String.format("calcVR storm %d existing VR of ", ID);
            switch (velocityReliability) {
                case NOT_AVAILABLE:
                    msg = msg.concat("NOT AVAILABLE");
                    break;
                case LOW:
                    msg = msg.concat("LOW");
                    break;
                case MEDIUM:
                    msg = msg.concat("MEDIUM");
                    break;
                case HIGH:
                    msg = msg.concat("HIGH");
                    break;
                case UNPHYSICAL:
                    msg = msg.concat("UNPHYS");
                    break;
                default:
                    break;
            }
            LOGGER.trace(msg);
        }
        // The value is reset before recalculating. It returns NOT_AVAILABLE only when both
        // components are NaN.
        velocityReliability = GravUtils.VelocityReliability.NOT_AVAILABLE;

        //
        // trap for without enough diagnostics
        if (Double.isNaN(velX) && Double.isNaN(velY)) {
            return velocityReliability;
        }

        double currentSpeed = Math.sqrt(velX.doubleValue() * velX.doubleValue()
                + velY.doubleValue() * velY.doubleValue());
        // This gives the bearing of the reversed vector: a northward (0, 10) yields 180. Every
        // comparison below uses the same convention, so only differences of these angles matter.
        double currentDir = Math.atan2(velX * -1.0, velY * -1.0); //x=East/ y=north
        currentDir = currentDir / DTOR;     // convert to bearing
        if (0.0 > currentDir) {
            currentDir += 360.0;
        }

        double prevSpeed;
        double prevDir;
        double relativeSpeedDif;
        double directionDif;

        int updIntvlMinutes = updateIntervalSeconds / SEC_PER_MINUTE;
        int maxUniquePointAgeMinutes = 15; // limit unique points to minimize

        LOGGER.trace(String.format("calcVR storm %d cur spd/dir = %.3f/%.3f", ID, currentSpeed, currentDir));
        // With no more than one stored step, speeds of 50 or more stay NOT_AVAILABLE and anything
        // slower is LOW.
        if (velXHistory.isEmpty() || 1 == velXHistory.size()) {

            //
            // no history: leave NOT_AVAILABLE for possibly unphysical speeds, otherwise LOW
            if (POSSIBLY_UNPHYSICAL_SPEED <= currentSpeed) {
                LOGGER.trace(String.format("calcVR storm %d cur spd/dir = %.3f/%.3f, VR = %s", ID, currentSpeed, currentDir, velocityReliability));
                return velocityReliability;
            } else {

                velocityReliability = GravUtils.VelocityReliability.LOW;
                LOGGER.trace(String.format("calcVR storm %d cur spd/dir = %.3f/%.3f, VR = %s", ID, currentSpeed, currentDir, velocityReliability));
                return velocityReliability;
            }

        } else if (2 == velXHistory.size()) {
            velocityReliability = GravUtils.VelocityReliability.LOW;

            if (LIKELY_UNPHYSICAL_SPEED <= currentSpeed) {
                velocityReliability = GravUtils.VelocityReliability.UNPHYSICAL;
                LOGGER.trace(String.format("calcVR storm %d cur spd/dir = %.3f/%.3f, VR = %s", ID, currentSpeed, currentDir, velocityReliability));
                return velocityReliability;
            }

            // Compares against the newest stored velocity, using the corrected one when that is a
            // number. The oldest stored step and the current step must each reach
            // minCntPerTimeStepInVR discharges, or the result stays LOW.
            double prevVX = velXHistory.getLast();
            double prevVY = velYHistory.getLast();
            Float cVX = corVelXHistory.getLast();
            Float cVY = corVelYHistory.getLast();
            if (!Float.isNaN(cVX)) {

                prevVX = cVX.floatValue();
                prevVY = cVY.floatValue();
            }

            //
            // both time steps need enough discharges to be compared
            //
            if (nDischgHistory.get(0) < minCntPerTimeStepInVR) {
                LOGGER.trace(String.format("calcVR storm %d cur spd/dir = %.3f/%.3f, VR = %s", ID, currentSpeed, currentDir, velocityReliability));
                return velocityReliability;
            }
            if (nDischgLastTimeStep < minCntPerTimeStepInVR) {
                LOGGER.trace(String.format("calcVR storm %d cur spd/dir = %.3f/%.3f, VR = %s", ID, currentSpeed, currentDir, velocityReliability));
                return velocityReliability;
            }

            prevSpeed = Math.sqrt(prevVX * prevVX + prevVY * prevVY);
            prevDir = Math.atan2(prevVX * -1.0, prevVY * -1.0);
            prevDir = prevDir / DTOR;     // convert to bearing
            if (0.0 > prevDir) {
                prevDir += 360.0;
            }

            relativeSpeedDif = Math.abs((prevSpeed - currentSpeed) / prevSpeed);
            directionDif = (double) (prevDir - currentDir);
            // The difference is wrapped into [-180, 180] before taking its size. Prev 350 and
            // current 10 give -340, then +20.
            if (directionDif < -180.0) {
                directionDif += 360.0;
            }
            if (directionDif > 180.0) {
                directionDif -= 360.0;
            }
            directionDif = Math.abs(directionDif);
            LOGGER.debug(String.format("\tstorm %d # hist = 2; current = %.3f/%.3f  prev = %.3f/%.3f  diffs = %.4f/%.3f", ID, currentSpeed, currentDir, prevSpeed, prevDir, relativeSpeedDif, directionDif));

            // With two stored steps the result can rise only to MEDIUM, never to HIGH.
            if ((HIGH_CONSISTENCY_REL_SPEED_DIFF >= relativeSpeedDif) && (HIGH_CONSISTENCY_DIR_DIFF_DEG >= directionDif)) {
                LOGGER.trace(String.format("calcVR storm %d # hist = 2: change VR from %s to MEDIUM", ID, velocityReliability));
                velocityReliability = GravUtils.VelocityReliability.MEDIUM;
            }

            LOGGER.trace(String.format("calcVR storm %d # hist = 2; cur spd/dir = %.3f/%.3f, VR = %s", ID, currentSpeed, currentDir, velocityReliability));
            return velocityReliability;

        } else {

            int pointsHigh = 0;
            int pointsMed = 0;
            int pointsLow = 0;

            int ageBase;
            int age;

            String velAssess = String.format("ID: %3d  lt,lg: %7.2f %7.2f  vx,vy: %6.1f %6.1f  ndschg: %4d  ",
                    ID, ctrLat, ctrLon, velX, velY, dischgCntOverDwellTime);
            String pt2 = String.format("wtdAge: %5.1f  wtd avg VX,VY: %6.2f %6.2f  wtd std VX,VY: %6.2f %6.2f ",
                    wtdAvgAgeMinutes, wtdAvgVX, wtdAvgVY, wtdStdVX, wtdStdVY);
            velAssess = velAssess.concat(pt2);

            //
            // non-physical speeds of excessive magnitude
            if (LIKELY_UNPHYSICAL_SPEED <= currentSpeed) {
                velocityReliability = GravUtils.VelocityReliability.UNPHYSICAL;
                velAssess = velAssess.concat(" UNPHYS\n");
                LOGGER.debug(velAssess);
                LOGGER.trace(String.format("calcVR storm %d cur spd/dir = %.3f/%.3f, VR = %s", ID, currentSpeed, currentDir, velocityReliability));
                return velocityReliability;
            }

            //
            // build a list of unique previous velocity vectors for 
            // analysis below...
            //
            LinkedList<Float> uniqueVx = new LinkedList<Float>();
            LinkedList<Float> uniqueVy = new LinkedList<Float>();
            LinkedList<Integer> uniqueAges = new LinkedList<Integer>();
            int uniqueCnt = 0;

            // Age 0 is the newest stored step, and age grows toward older entries.
            ageBase = velXHistory.size() - 1;
            age = 0;

            // test history points at newest to oldest, adding only
            // points with enough discharges to list; continue until unique list is
            // full.
            Iterator vxIt = velXHistory.descendingIterator();
            Iterator vyIt = velYHistory.descendingIterator();
            Iterator cvxIt = corVelXHistory.descendingIterator();
            Iterator cvyIt = corVelYHistory.descendingIterator();
            Iterator ndIt = nDischgHistory.descendingIterator();
            for (int i = velXHistory.size() - 1; ndIt.hasNext() && (-1 < i); i--) {

                int nd = ((Integer) ndIt.next()).intValue();
                float prevVX = ((Float) vxIt.next()).floatValue();
                float prevVY = ((Float) vyIt.next()).floatValue();
                float cVX = ((Float) cvxIt.next()).floatValue();
                float cVY = ((Float) cvyIt.next()).floatValue();

                // Steps below the discharge minimum are skipped without counting toward the three.
                if (minCntPerTimeStepInVR > nd) {
                    continue;
                }

                age = ageBase - i;
                int ageMin = age * updIntvlMinutes;
                if (!Float.isNaN(cVX)) {

                    prevVX = cVX;
                    prevVY = cVY;
                }

                LOGGER.trace(String.format("historical point with age = %d steps has %d dschg (thr = %d); add velocity of %.4f,%.4f to unique set",
                        age, nd, minCntPerTimeStepInVR, prevVX, prevVY));

                // tally unique hist velocity entries - to a point.
                uniqueVx.addLast(prevVX);
                uniqueVy.addLast(prevVY);
                uniqueAges.addLast(age);

                // get out if list is full (three points) or past max age
                if (3 <= ++uniqueCnt || (ageMin > maxUniquePointAgeMinutes)) {

                    // Stops after three qualifying steps, or right after adding one older than 15
                    // minutes. At 120 s steps, a point at age 8 (16 min) is still added before the
                    // break.
                    break;
                }
            }

            velocityReliability = GravUtils.VelocityReliability.LOW;
            // Scoring needs exactly three unique points. With fewer, the result stays LOW.
            if (uniqueCnt > 2) {

                LOGGER.trace(String.format("unique count = %d ; try to move up from LOW", uniqueCnt));
                int points = 4;

                //
                // score each unique point against the current velocity; newer
                // points count more
                //
                Iterator uaIt = uniqueAges.iterator();
                Iterator uvxIt = uniqueVx.iterator();
                Iterator uvyIt = uniqueVy.iterator();
                int iu = 0;
                while (uaIt.hasNext()) {

                    double prevUVX = ((Float) uvxIt.next()).floatValue();
                    double prevUVY = ((Float) uvyIt.next()).floatValue();
                    int prevAge = ((Integer) uaIt.next()).intValue();
                    // The newest qualifying point scores 4, then 3, then 2, for 9 points in all.
                    points = 4 - iu;

                    prevSpeed = Math.sqrt(prevUVX * prevUVX + prevUVY * prevUVY);
                    prevDir = Math.atan2(prevUVX * -1.0, prevUVY * -1.0);
                    prevDir = prevDir / DTOR;     // convert to bearing
                    if (0.0 > prevDir) {
                        prevDir += 360.0;
                    }

                    relativeSpeedDif = Math.abs((prevSpeed - currentSpeed) / prevSpeed);
                    directionDif = (double) (prevDir - currentDir);
                    if (directionDif < -180.0) {
                        directionDif += 360.0;
                    }
                    if (directionDif > 180.0) {
                        directionDif -= 360.0;
                    }
                    directionDif = Math.abs(directionDif);
                    LOGGER.debug(String.format("\tstorm %d # unique = %d; age/pt cts = %d/%d; current = %.3f/%.3f  prev = %.3f/%.3f  diffs = %.4f/%.3f",
                            ID, uniqueCnt, prevAge, points, currentSpeed, currentDir, prevSpeed, prevDir, relativeSpeedDif, directionDif));

                    // Each point falls in the first band it satisfies: HIGH within 30% and 30
                    // degrees, MEDIUM within 50% and 50 degrees, otherwise LOW.
                    if ((HIGH_CONSISTENCY_REL_SPEED_DIFF >= relativeSpeedDif) && (HIGH_CONSISTENCY_DIR_DIFF_DEG >= directionDif)) {
                        pointsHigh += points;

                    } else if ((MED_CONSISTENCY_REL_SPEED_DIFF >= relativeSpeedDif) && (MED_CONSISTENCY_DIR_DIFF_DEG >= directionDif)) {
                        pointsMed += points;

                    } else {
                        pointsLow += points;

                    }
                    iu++;
                }
            }

            if ((0 == pointsHigh) && (0 == pointsMed)) {

                velocityReliability = GravUtils.VelocityReliability.LOW;
                velAssess = velAssess.concat(" LOW\n");
                LOGGER.debug(velAssess);
                LOGGER.trace(String.format("calcVR storm %d cur spd/dir = %.3f/%.3f, VR = %s", ID, currentSpeed, currentDir, velocityReliability));
                return velocityReliability;

            } else if ((pointsHigh >= pointsMed) && (pointsHigh >= pointsLow)) {

                // Ties go to the better class. High 4, medium 3, low 2 gives HIGH. High 4 with low
                // 3+2 gives LOW, because the low score exceeds the high score and there is no
                // medium score.
                velocityReliability = GravUtils.VelocityReliability.HIGH;
                velAssess = velAssess.concat(" HIGH\n");
                LOGGER.debug(velAssess);

            } else if ((pointsMed > pointsHigh) && (pointsMed >= pointsLow)) {

                velocityReliability = GravUtils.VelocityReliability.MEDIUM;
                velAssess = velAssess.concat(" MEDIUM\n");
                LOGGER.debug(velAssess);

            } else {

                velocityReliability = GravUtils.VelocityReliability.LOW;
                velAssess = velAssess.concat(" LOW\n");
                LOGGER.debug(velAssess);
            }

            //
            // demote VR based on large standard devs in X and Y; just add these
            // and test vs speed.
            // TODO .. make this part of above tally on a point-by-point basis.
            //
            float stdU = wtdStdVX;
            float stdV = wtdStdVY;
            // Weighted spread from updateHistoryLists. When those values are NaN, no comparison
            // below holds and nothing is demoted.
            float std2D = (float) (Math.sqrt((double) stdU * stdU + (double) stdV * stdV));

            // The thresholds grow with speed. At 40: medStd = 14.4 and lowStd = 20.648. At or
            // above lowStd, HIGH or MEDIUM drops to LOW; between the two, only HIGH drops to
            // MEDIUM.
            float medStd = 0.1100f * (float) currentSpeed + 10.0f;
            float lowStd = 0.2162f * (float) currentSpeed + 12.0f;

            if ((std2D >= medStd) && (std2D < lowStd)) {

                if (GravUtils.VelocityReliability.HIGH == velocityReliability) {
                    velocityReliability = GravUtils.VelocityReliability.MEDIUM;
                }

            } else if (std2D >= lowStd) {

                if ((GravUtils.VelocityReliability.HIGH == velocityReliability) || (GravUtils.VelocityReliability.MEDIUM == velocityReliability)) {
                    velocityReliability = GravUtils.VelocityReliability.LOW;
                }
            }

            LOGGER.debug(String.format("calcVR storm %d cur spd/dir = %.3f/%.3f, VR = %s", ID, currentSpeed, currentDir, velocityReliability));
            return velocityReliability;
        }
    }

    /* Return VelocityReliability or calculate it if it has not been set yet */
    public GravUtils.VelocityReliability getVelocityReliability() {

        // Lazily computed on the first read only; later reads return the stored value without
        // recalculating.
        if (velocityReliability == null) {
            LOGGER.trace(String.format("FROM getVR to calcVR in storm %d", ID));
            calculateVelocityReliability();
        }

        return velocityReliability;
    }

    
    /**
     * Sets the velocityReliability to the value of the argument.
     * @param vr The value to set velocity Reliability to.
     */
    protected void overrideVelocityReliability(GravUtils.VelocityReliability vr) {
        velocityReliability = vr;
    }
    
    public synchronized int computeMaxFcstHorizonMin(DateTime currentDateTime, int minHorizonMin, boolean correctionApplied) throws GravException {

        // This gives 20 and 40 minutes; HIGH uses the full 60.
        int maxHrzOneThird = MAX_ALLOWABLE_HORIZON_MIN / 3;
        int maxHrzTwoThirds = 2 * maxHrzOneThird;
        
        // This stays the value if getAge throws below.
        maxFcstHorizonMin = maxHrzOneThird;

        if (null == velocityReliability) {
            LOGGER.debug(String.format("FROM computeMaxHrz to calcVR in storm %d at %s", ID, currentDateTime));
            calculateVelocityReliability();
        }

        //
        // age rounded to whole minutes
        int ageSeconds = getAge((int) (currentDateTime.getMillis() / 1000L));
        int ageMinutes = ageSeconds / SEC_PER_MINUTE;
        int residualSeconds = ageSeconds % SEC_PER_MINUTE;
        // Parsed as (60 >> 1) < residual, so a remainder of 30 s rounds down and 31 s rounds up.
        // For example, 150 s gives 2 min and 151 s gives 3 min.
        if (SEC_PER_MINUTE >> 1 < residualSeconds) {
            ageMinutes++;
        }

        // max horizon depends on VR and shrinks by 5 minutes per minute of age
        switch (velocityReliability) {
            case NOT_AVAILABLE:
                maxFcstHorizonMin = minHorizonMin;
                break;
            // Each class loses 5 minutes per minute of age beyond the first and is floored at
            // minHorizonMin. LOW at age 3 gives 20 - 10 = 10.
            case LOW:
                if (0 < ageMinutes) {
                    maxFcstHorizonMin = maxHrzOneThird - (5 * (ageMinutes - 1));
                } else {
                    maxFcstHorizonMin = maxHrzOneThird;
                }
                if (maxFcstHorizonMin < minHorizonMin) {
                    maxFcstHorizonMin = minHorizonMin;
                }
                break;
            case MEDIUM:
                if (0 < ageMinutes) {
                    maxFcstHorizonMin = maxHrzTwoThirds - (5 * (ageMinutes - 1));
                } else {
                    maxFcstHorizonMin = maxHrzTwoThirds;
                }
                if (maxFcstHorizonMin < minHorizonMin) {
                    maxFcstHorizonMin = minHorizonMin;
                }
                break;
            case HIGH:
                if (0 < ageMinutes) {
                    // For example, HIGH at age 3 gives 60 - 5*2 = 50.
                    maxFcstHorizonMin = MAX_ALLOWABLE_HORIZON_MIN - (5 * (ageMinutes - 1));
                } else {
                    maxFcstHorizonMin = MAX_ALLOWABLE_HORIZON_MIN;
                }
                if (maxFcstHorizonMin < minHorizonMin) {
                    maxFcstHorizonMin = minHorizonMin;
                }
                break;
            case UNPHYSICAL:
                // UNPHYSICAL gets a LOW-style horizon only when a correction was applied;
                // otherwise it gets just the minimum.
                if (correctionApplied) {
                    //
                    // for corrected UNPHYSICAL storms treat them
                    // like LOW.
                    //
                    if (0 < ageMinutes) {
                        maxFcstHorizonMin = maxHrzOneThird - (5 * (ageMinutes - 1));
                    } else {
                        maxFcstHorizonMin = maxHrzOneThird;
                    }
                    if (maxFcstHorizonMin < minHorizonMin) {
                        maxFcstHorizonMin = minHorizonMin;
                    }
                } else {
                    maxFcstHorizonMin = minHorizonMin;
                }
                break;
            default:

                if (0 < ageMinutes) {
                    maxFcstHorizonMin = maxHrzOneThird - (5 * (ageMinutes - 1));
                } else {
                    maxFcstHorizonMin = maxHrzOneThird;
                }
                if (maxFcstHorizonMin < minHorizonMin) {
                    maxFcstHorizonMin = minHorizonMin;
                }
                break;

        }

        LOGGER.debug(String.format("compMaxHrz: storm %d  VR = %s  max horizon = %d",
                ID,
                velocityReliability,
                maxFcstHorizonMin));

        return maxFcstHorizonMin;
    }

    //   setter and getter methods follow
    //
    public Float getCtrLat() {
        return ctrLat;
    }

    public void setCtrLat(float cl) {
        ctrLat = cl;
    }

    public Float getCtrLon() {
        return ctrLon;
    }

    public void setCtrLon(float cl) {
        ctrLon = cl;
    }

    public Float getVelX() {
        return velX;
    }

    public void setVelX(float x) {
        velX = x;
    }

    public Float getVelY() {
        return velY;
    }

    public void setVelY(float y) {
        velY = y;
    }

    /**
     * gets Msec time of latest collected discharge for the thunderstorm
     *
     * @return time msec for storm's latest discharge, from FIP
     */
    public long getLastTimeStamp() {
        return lastTimeStamp;
    }

    public void setLastTimeStamp(long lts) {
        lastTimeStamp = lts;
    }

    public int getID() {
        return ID;
    }

    public void setID(int id) {
        ID = id;
    }

    public Integer getCurrentDischgCnt() {
        return dischgCntOverDwellTime;
    }

    /**
     * Overrides the total that removeOldFIP later decrements.
     */
    public void setCurrentDischgCnt(Integer cnt) {
        this.dischgCntOverDwellTime = cnt;
    }

    //
    // begin  getters/setters for latest time step metrics
    //
    public Integer getNDischgLastTimeStep() {
        return nDischgLastTimeStep;
    }

    /**
     * The per-step counters only grow in updateUsingFIP. They must be zeroed between steps, after
     * updateHistoryLists has stored them.
     */
    public synchronized void zeroLastTimeStepDischargeCounts() {
        nDischgLastTimeStep = 0;
        negCGLastTimeStep = 0;
        posCGLastTimeStep = 0;
        negICLastTimeStep = 0;
        posICLastTimeStep = 0;
        negCGStrokesLastTimeStep = 0;
        posCGStrokesLastTimeStep = 0;
        negICPulsesLastTimeStep = 0;
        posICPulsesLastTimeStep = 0;
        negICPinPureICflashLastTimeStep = 0;
        posICPinPureICflashLastTimeStep = 0;
    }

    public void setNDischgLastTimeStep(Integer n) {
        nDischgLastTimeStep = n;
    }


    
    public Integer getNNegCGLastTimeStep() {
        return negCGLastTimeStep;
    }

    public Integer getNPosCGLastTimeStep() {
        return posCGLastTimeStep;
    }

    public Integer getNNegICLastTimeStep() {
        return negICLastTimeStep;
    }

    public Integer getNPosICLastTimeStep() {
        return posICLastTimeStep;
    }
    
    
    public Integer getNNegCGStrokesLastTimeStep() {
        return negCGStrokesLastTimeStep;
    }

    public Integer getNPosCGStrokesLastTimeStep() {
        return posCGStrokesLastTimeStep;
    }
    
    public Integer getNNegICPulsesLastTimeStep() {
        return negICPulsesLastTimeStep;
    }

    public Integer getNPosICPulsesLastTimeStep() {
        return posICPulsesLastTimeStep;
    }
    
    public Integer getNNegICPinPureICflashLastTimeStep() {
        return negICPinPureICflashLastTimeStep;
    }

    public Integer getNPosICPinPureICflashLastTimeStep() {
        return posICPinPureICflashLastTimeStep;
    }

    public void setNNegCGLastTimeStep(Integer n) {
        negCGLastTimeStep = n;
    }

    public void setNPosCGLastTimeStep(Integer n) {
        posCGLastTimeStep = n;
    }

    public void setNNegICLastTimeStep(Integer n) {
        negICLastTimeStep = n;
    }

    public void setNPosICLastTimeStep(Integer n) {
        posICLastTimeStep = n;
    }    
    
    public void setNNegCGStrokesLastTimeStep(Integer n) {
        negCGStrokesLastTimeStep = n;
    }

    public void setNPosCGStrokesLastTimeStep(Integer n) {
        posCGStrokesLastTimeStep = n;
    }

    public void setNNegICPulsesLastTimeStep(Integer n) {
        negICPulsesLastTimeStep = n;
    }

    public void setNPosICPulsesLastTimeStep(Integer n) {
        posICPulsesLastTimeStep = n;
    }
    
        public void setNNegICPinPureICflashLastTimeStep(Integer n) {
        negICPinPureICflashLastTimeStep = n;
    }

    public void setNPosICPinPureICflashLastTimeStep(Integer n) {
        posICPinPureICflashLastTimeStep = n;
    }

    //
    // begin  getters/setters for dwell-time reference metrics
    //
    public Integer getNegCGcntOverDwellTime() {
        return negCGcntOverDwellTime;
    }
    public Integer getNegCGStrokeCntOverDwellTime() {
        return negCGStrokeCntOverDwellTime;
    }

    public void setNegCGcntOverDwellTime(Integer cnt) {
        this.negCGcntOverDwellTime = cnt;
    }

    public Integer getPosCGcntOverDwellTime() {
        return posCGcntOverDwellTime;
    }    
    public Integer getPosCGStrokeCntOverDwellTime() {
        return posCGStrokeCntOverDwellTime;
    }
 

    public void setPosCGcntOverDwellTime(Integer cnt) {
        this.posCGcntOverDwellTime = cnt;
    }    
    
    public Integer getNegICcntOverDwellTime() {
         return negICcntOverDwellTime;   
    }
    public Integer getNegICPulseCntOverDwellTime() {
        return negICPulseCntOverDwellTime;
    }

    public Integer getNegICPinPureICflashOverDwellTime() {
        return negICPinPureICflashOverDwellTime;
    }


    
    public void setNegICcntOverDwellTime(Integer cnt) {
        this.negICcntOverDwellTime = cnt;
    }

    public Integer getPosICcntOverDwellTime(){
        return posICcntOverDwellTime;
    }
    public Integer getPosICPulseCntOverDwellTime() {
        return posICPulseCntOverDwellTime;
    }
    public Integer getPosICPinPureICflashOverDwellTime() {
        return posICPinPureICflashOverDwellTime;
    }
    public void setPosICcntOverDwellTime(Integer cnt) {
        this.posICcntOverDwellTime = cnt;     
    }
    
    public Integer getICcntOverDwellTime(){
        
        return negICcntOverDwellTime + posICcntOverDwellTime;
        
    }
        
    public Integer getCGcntOverDwellTime() {
        return negCGcntOverDwellTime + posCGcntOverDwellTime;
    }

    /**
     * This is the live queue. Changing it directly leaves the dwell-time counters out of step.
     */
    public List<FlashInitPt> getFIPlist() {
        return FIPlist;
    }

    public synchronized LinkedList<FlashInitPt> getRecentFIPlist() throws RuntimeException {

        LinkedList<FlashInitPt> recent = new LinkedList<FlashInitPt>();

        // Returns the tail made of this step's flashes. With 10 FIPs and a step count of 3, that
        // is indices 7..9. The step count must not exceed the list size.
        int startIndex = FIPlist.size() - nDischgLastTimeStep;
        if (startIndex < 0) {

            throw new RuntimeException(
                    String.format("nDischgLastTimeStep (= %d) exceeds size of FIPlist (= %d)",
                    nDischgLastTimeStep, FIPlist.size()));
        }

        for (int i = startIndex; i < FIPlist.size(); i++) {

            recent.addLast(FIPlist.get(i));
        }

        return recent;
    }

    public List<Integer> getNDischgHistory() {
        return nDischgHistory;
    }

    public LinkedList<Float> getCtrPtLatHistory() {
        return ctrPtLatHistory;
    }

    public LinkedList<Float> getCtrPtLonHistory() {
        return ctrPtLonHistory;
    }

    public List<Float> getVelXHistory() {
        return velXHistory;
    }

    public List<Float> getVelYHistory() {
        return velYHistory;
    }

    /**
     * Adds without touching any counter. Use updateUsingFIP to keep the counts consistent.
     */
    public void addToFipList(FlashInitPt fip) {
        addedTime = new Date();
        FIPlist.addLast(fip);
    }

    // this clears the fipLIST
    public void clearFipList() {
        // The dwell-time counters are left as they are.
        FIPlist.clear();
    }

    public float getWtdAvgAgeMinutes() {
        return wtdAvgAgeMinutes;
    }

    public float getWtdAvgVelX() {
        return wtdAvgVX;
    }

    public float getWtdAvgVelY() {
        return wtdAvgVY;
    }

    public float getWtdStdVelX() {
        return wtdStdVX;
    }

    public float getWtdStdVelY() {
        return wtdStdVY;
    }

    public Date getCreatedTime() {
        return this.createdTime;
    }

    public Date getAddedTime() {
        return this.addedTime;
    }

    public int getMaxFcstHorizonMin() {
        return maxFcstHorizonMin;
    }

    //
    // this gets the number of time steps from the thunderstorm
    // storm history, excluding the latest, in which discharges are
    // at least the minimum count for velocity reliability
    //
    public synchronized int countIndependentTimeSteps() {

        //
        // immediate abort when less than two time steps are available
        //
        if (velXHistory.size() < 2) {
            return 0;
        }

        int ct = 0;

        // Starts one before the newest stored step, so the newest is never counted.
        for (int i = velXHistory.size() - 2; -1 < i; i--) {
            if (minCntPerTimeStepInVR <= nDischgHistory.get(i)) {
                ct++;
            }
        }

        return ct;

    }
    
    public synchronized void correctVelocity() {
        
        // sets corrected U/V and recalculates Velocity Reliability
        
        if (velocityReliability == null) {
            LOGGER.debug(String.format("FROM correctVel to calcVR in storm %d", ID));
            velocityReliability = calculateVelocityReliability();
        }
        
        // HIGH keeps the uncorrected velocity as the corrected one and leaves the reliability
        // unchanged.
        if (velocityReliability == GravUtils.VelocityReliability.HIGH) {
            
            // use uncorrected
            corVelX = velX;
            corVelY = velY;
            return;
        }
        
        //
        // otherwise, bring up mean correction vectors from the UV
        // lists and use them to update corU/V
        //
        if ( UcorList.isEmpty() || VcorList.isEmpty() ) {
            
            // set corrected to "NaN"
            corVelX = Float.NaN;
            // With no injected corrections, the corrected velocity is NaN. updateHistoryLists and
            // calculateVelocityReliability then fall back to the raw velocity.
            corVelY = Float.NaN;
            return;
        }
        
        float Uc = 0.0f;
        float Vc = 0.0f;
        // The correction is the plain mean of everything injected since the last
        // clearVelCorrLists.
        int nC = UcorList.size();
        assert(VcorList.size() == nC);
        for (int j = 0; j < nC; j++) {
            Uc += UcorList.get(j).floatValue();
            Vc += VcorList.get(j).floatValue();
        }
        Uc = Uc/(float)nC;
        Vc = Vc/(float)nC;
        corVelX = Uc;
        corVelY = Vc;


        // recalculate velocity reliability from the agreement of
        // corrected and uncorrected velocity
        //
        double spdUncor = Math.sqrt( velX.doubleValue() * velX.doubleValue()
                + velY.doubleValue() * velY.doubleValue() );
        double dirUncor = Math.atan2(velX * -1.0, velY * -1.0);
        dirUncor = dirUncor / (DTOR);
        if (0.0 > dirUncor) {

            dirUncor += 360.0;
        }        
        
        double spdCor = Math.sqrt( corVelX.doubleValue() * corVelX.doubleValue()
                + corVelY.doubleValue() * corVelY.doubleValue() );
        double dirCor = Math.atan2(corVelX * -1.0, corVelY * -1.0);
        dirCor = dirCor / (DTOR);
        if (0.0 > dirCor) {

            dirCor += 360.0;
        }

        // If the raw velocity is NaN, no band test holds and the result is LOW.
        double relativeSpeedDif = Math.abs((spdCor - spdUncor) / spdUncor);
        double directionDif = (double) (dirCor - dirUncor);
        if (directionDif < -180.0) {
            directionDif += 360.0;
        }
        if (directionDif > 180.0) {
            directionDif -= 360.0;
        }
        directionDif = Math.abs(directionDif);

        // Agreement within the HIGH bands keeps the existing reliability, which was set above.
        if ((HIGH_CONSISTENCY_REL_SPEED_DIFF >= relativeSpeedDif) && (HIGH_CONSISTENCY_DIR_DIFF_DEG >= directionDif)) {

            if (velocityReliability == null) {
                velocityReliability = GravUtils.VelocityReliability.HIGH;
            }

        } else if ((MED_CONSISTENCY_REL_SPEED_DIFF >= relativeSpeedDif) && (MED_CONSISTENCY_DIR_DIFF_DEG >= directionDif)) {
            // Here the reliability is not HIGH, so medium agreement sets LOW. NOT_AVAILABLE and
            // UNPHYSICAL become LOW as well.
            if (velocityReliability == null) {
                velocityReliability = GravUtils.VelocityReliability.MEDIUM;

            } else if (velocityReliability == GravUtils.VelocityReliability.HIGH) {
                // demote HIGH by one
                velocityReliability = GravUtils.VelocityReliability.MEDIUM;

            } else {
                // demote
                velocityReliability = GravUtils.VelocityReliability.LOW;
            }
        } else {
            velocityReliability = GravUtils.VelocityReliability.LOW;
        }

        LOGGER.debug(String.format("correctVelocity: storm %d corr U,V %.3f,%.3f ; uncorr %.3f,%.3f ; VR = %s",
                ID , corVelX, corVelY, velX, velY, velocityReliability));
               
        return;
    }

    public float getCorrectedVelX() {
        return corVelX;
    }

    public float getCorrectedVelY() {
        return corVelY;
    }
    
    protected void injectVelCorrLists( LinkedList<Float> Ulist, LinkedList<Float> Vlist ) {
        
        // Appends to the existing corrections rather than replacing them; an empty argument adds
        // nothing. Both lists must be the same length.
        if ( Ulist.isEmpty() || Vlist.isEmpty() ) {
            
            return;
        }
        
        assert(Ulist.size() == Vlist.size());
        for (int j = 0; j < Ulist.size(); j++) {
            UcorList.addLast(Ulist.get(j));
            VcorList.addLast(Vlist.get(j));
        }        

    }
    
    protected void clearVelCorrLists() {
        UcorList.clear();
        VcorList.clear();
    }

    /**
     * Overrides the corrected velocity and recalculates the velocity reliability.
     * @param u Corrected velocity X.
     * @param v Corrected velocity Y.
     * @param prevVR previous VelocityReliability.
     */
    public synchronized void overrideCorrectedVelocity(float u, float v, GravUtils.VelocityReliability prevVR) {

        // The stored velocity reliability is kept, and HIGH can drop to MEDIUM or LOW here, using
        // the same bands as correctVelocity.
        this.corVelX = u;
        this.corVelY = v;
        
        double spdUncor = Math.sqrt( velX.doubleValue() * velX.doubleValue()
                + velY.doubleValue() * velY.doubleValue() );
        double dirUncor = Math.atan2(velX * -1.0, velY * -1.0);
        dirUncor = dirUncor / (DTOR);
        if (0.0 > dirUncor) {

            dirUncor += 360.0;
        }        
        
        double spdCor = Math.sqrt( corVelX.doubleValue() * corVelX.doubleValue()
                + corVelY.doubleValue() * corVelY.doubleValue() );
        double dirCor = Math.atan2(corVelX * -1.0, corVelY * -1.0);
        dirCor = dirCor / (DTOR);
        if (0.0 > dirCor) {

            dirCor += 360.0;
        }

        double relativeSpeedDif = Math.abs((spdCor - spdUncor) / spdUncor);
        double directionDif = (double) (dirCor - dirUncor);
        if (directionDif < -180.0) {
            directionDif += 360.0;
        }
        if (directionDif > 180.0) {
            directionDif -= 360.0;
        }
        directionDif = Math.abs(directionDif);

        if ((HIGH_CONSISTENCY_REL_SPEED_DIFF >= relativeSpeedDif) && (HIGH_CONSISTENCY_DIR_DIFF_DEG >= directionDif)) {

            if (velocityReliability == null) {
                velocityReliability = GravUtils.VelocityReliability.HIGH;
            }

        } else if ((MED_CONSISTENCY_REL_SPEED_DIFF >= relativeSpeedDif) && (MED_CONSISTENCY_DIR_DIFF_DEG >= directionDif)) {
            if (velocityReliability == null) {
                velocityReliability = GravUtils.VelocityReliability.MEDIUM;

            } else if (velocityReliability == GravUtils.VelocityReliability.HIGH) {
                // demote HIGH by one
                velocityReliability = GravUtils.VelocityReliability.MEDIUM;

            } else {
                // demote
                velocityReliability = GravUtils.VelocityReliability.LOW;
            }
        } else {
            velocityReliability = GravUtils.VelocityReliability.LOW;
        }

        LOGGER.debug(String.format("overrideCorrectedVelocity: storm %d corr U,V %.3f,%.3f ; uncorr %.3f,%.3f ; VR = %s",
                ID , corVelX, corVelY, velX, velY, velocityReliability));
     
    }
    
    
    /**
     * Sets the ctr pt, velocity components, and discharge counts at the latest time stamp.
     * @param dt - time at latest discharge
     * @param latDeg - center latitude
     * @param lonDeg - center longitude
     * @param vX - velocity U
     * @param vY - velocity V
     * @param totalFlash - total flash (discharge) count
     * @param negCGflash - number of flashes
     * @param posCGflash - number of flashes 
     * @param negICflash - number of flashes 
     * @param posICflash - number of flashes 
     */    
    protected synchronized void setValuesAtLatestTimeStamp(
        DateTime dt,
            double latDeg,
            double lonDeg,
            double vX,
            double vY,
            int totalFlash,
            int negCGflash,
            int posCGflash,
            int negICflash,
            int posICflash,
            int negCGstrk,
            int posCGstrk,
            int negICP,
            int posICP,
            int negICPpure,
            int posICPpure) {

        this.setLastTimeStamp( dt.getMillis() );
        this.setCtrLat((float) latDeg);
        this.setCtrLon((float) lonDeg);
        this.setVelX((float) vX);
        this.setVelY((float) vY);
        this.setNDischgLastTimeStep(totalFlash);
        this.setNNegCGLastTimeStep(negCGflash);
        this.setNPosCGLastTimeStep(posCGflash);
        this.setNNegICLastTimeStep(negICflash);
        this.setNPosICLastTimeStep(posICflash);
        this.setNNegCGStrokesLastTimeStep(negCGstrk);
        this.setNPosCGStrokesLastTimeStep(posCGstrk);
        this.setNNegICPulsesLastTimeStep(negICP);
        this.setNPosICPulsesLastTimeStep(posICP);
        this.setNNegICPinPureICflashLastTimeStep(negICPpure);
        this.setNPosICPinPureICflashLastTimeStep(posICPpure);
    }
    
    public boolean hasJumpAtLatestTimeStep(){
        return this.hasJumpAtLatest;
    }
    
    /**
     * Updates the short-term flash rate history queue for jump detection
     * then checks for jump at latest time and if so, checks for conditions
     * that could define the jump detected as severe.  The jump flag is
     * available afterwards via hasJumpAtLatestTimeStep.
     *@param dt current forecast time
     *@return false if method detects no severe condition at this time
     */
    
    public synchronized boolean isSevereAtLatestTimeStep(DateTime dt){

        int totalFlashes = 0;
        int ICflashes = 0;
        int negICPP = 0;
        
        if ( flashCntIntervalQueue != null ) {
            
            if ( queueInitializedAt == null) {
                
                // The start is placed one interval before the first call, so the first evaluation
                // lands one full jump interval after it, not on the first call.
                queueInitializedAt = dt.minusSeconds(updateIntervalSeconds);
            }

            //
            // add values for this interval to each of the queues, then recalculate
            flashCntIntervalQueue.addLast(this.nDischgLastTimeStep );
            icFlashIntervalQueue.addLast( this.negICLastTimeStep + this.posICLastTimeStep );
            negICPIntervalQueue.addLast( this.negICPinPureICflashLastTimeStep );
        
            // In queue mode the jump test runs only when a whole number of 120 s intervals has
            // passed since queueInitializedAt. With 60 s steps and a first call at T, the start is
            // T-60: the call at T gives remainder 60000 and reuses the last flags, and the call at
            // T+60 gives 0 and is evaluated.
            long rmdrMillis = (dt.getMillis()-queueInitializedAt.getMillis()) % (LTNG_JUMP_INTERVAL_SEC*1000L);
            if ( rmdrMillis != 0 ) {
                
                // at a non-lightning-jump time step, use the last set-values and return
                hasJumpAtLatest = hasJumpBasedOnQueue;
                return isSevereBasedOnQueue;
            }
           
            // assign the queue sums and re-set the queues
            for ( int i = 0; i < flashCntIntervalQueue.size(); i++ ) {
                
                totalFlashes += flashCntIntervalQueue.get(i);
                ICflashes += icFlashIntervalQueue.get(i);
                negICPP += negICPIntervalQueue.get(i);                
            }
            
            // scale partially filled queues up to a full jump interval
            if ( flashCntIntervalQueue.size() > 0 && flashCntIntervalQueue.size() < ltngJumpFilterInfoQueueLength) {
                
                // A partly filled queue is scaled up to a full jump interval with integer
                // arithmetic. With a length of 4 and 3 entries summing to 7: 7 * 4 / 3 = 9.
                totalFlashes *= ltngJumpFilterInfoQueueLength;
                totalFlashes /= flashCntIntervalQueue.size();
                
                ICflashes *= ltngJumpFilterInfoQueueLength;
                ICflashes /= flashCntIntervalQueue.size();
                
                negICPP *= ltngJumpFilterInfoQueueLength;
                negICPP /= flashCntIntervalQueue.size();
            }
            
            flashCntIntervalQueue.clear();
            icFlashIntervalQueue.clear();
            negICPIntervalQueue.clear();
            
            
        } else {
            
            totalFlashes = this.nDischgLastTimeStep;
            ICflashes = this.negICLastTimeStep + this.posICLastTimeStep;
            negICPP = this.negICPinPureICflashLastTimeStep;
        }
  
        // a jump is only tested once the flash rate history reaches back
        // FLASH_RATE_HISTORY_MAX_AGE_SECONDS
        DateTime oldest = dt.minusSeconds(FLASH_RATE_HISTORY_MAX_AGE_SECONDS);
        // A jump is only tested once some stored key is at or before dt minus 720 s, meaning the
        // map spans 12 minutes. Keys older than that limit are dropped below, and a key exactly at
        // it is kept.
        boolean queueIsLongEnough = false;
        
        //
        // flush expired times
        //
        List<DateTime> removeList = new ArrayList<DateTime>();
        for ( DateTime k : flashRateHistoryQueue.keySet() ) {
            
            if ( k.isBefore(oldest)) {
            
                removeList.add(k);
                queueIsLongEnough = true;
                
            } else if (k.isEqual(oldest)) {
                
                queueIsLongEnough = true;
            }
        }
        
        if ( !removeList.isEmpty() ) {
            
            for ( DateTime k : removeList ) {
                flashRateHistoryQueue.remove(k);
            }
        }
        
        // Without enough history the count is still recorded, so that later calls can reach the 12
        // minute span. In queue mode the cached flags are also cleared.
        if ( !queueIsLongEnough ) {
            
            // not enough history for a prediction
            flashRateHistoryQueue.put(dt, new Integer(totalFlashes));
            if ( flashCntIntervalQueue != null ) {
                hasJumpBasedOnQueue = false;
                isSevereBasedOnQueue = false;
            }
            
            return false;
        }
         
        //
        // test for jump in history at current time
        //
        hasJumpAtLatest = LightningJumpLive.process(this,totalFlashes, dt);
        
        //
        // severity requires a jump (or a persisting recent jump) passing the
        // severity filter; severity persists for SEVERITY_PERSISTENCE_MINUTES
        //
        this.severe = false;   
        
        // LightningJumpLive.process has already run at this point. The current count is put into
        // flashRateHistoryQueue only at the end, so the map holds earlier steps only while the
        // jump test runs.
        if (hasJumpAtLatest) {
            
            // This is refreshed only on an actual detection, not while a jump is carried by
            // persistence. The 6 minute window therefore counts from the real detection.
            this.lastJumpDetectedAt = dt;
            
            this.severe = LightningJumpLive.filterJump(totalFlashes, ICflashes, negICPP);
            if(this.severe) {
                this.lastSevereAt = dt;
            }
            else {
                
                // if last jump was severe, it might persist
                if ( lastSevereAt != null ) {

                    DateTime svrPersistenceEnd = lastSevereAt.plusMinutes(SEVERITY_PERSISTENCE_MINUTES);
                    if (dt.isBefore(svrPersistenceEnd) || dt.isEqual(svrPersistenceEnd)) {

                        this.severe = true;  // keep flag high if prev severe
                    }
                }
            }
            
            
        } else {
            
            if ( this.lastJumpDetectedAt != null ) {
                
                DateTime jumpPersistenceEnd = this.lastJumpDetectedAt.plusMinutes(JUMP_PERSISTENCE_MINUTES);
            
                // The end is inclusive. A jump at T is carried through T+6 min, which with 120 s
                // steps is three further steps. Severity is filtered again on each of those steps.
                if(dt.isBefore(jumpPersistenceEnd) || dt.isEqual(jumpPersistenceEnd)) {
                    
                    // reset flag
                    this.hasJumpAtLatest = true;
                    
                    // test again ...
                    this.severe = LightningJumpLive.filterJump(totalFlashes, ICflashes, negICPP);

                    if(this.severe) {
                        this.lastSevereAt = dt;
                    }
                }
            }
                
            // if last jump was severe, it might persist
            if ( lastSevereAt != null ) {

                // Severity persists for 15 minutes inclusive after the last severe step, even with
                // no current jump.
                DateTime svrPersistenceEnd = lastSevereAt.plusMinutes(SEVERITY_PERSISTENCE_MINUTES);
                if (dt.isBefore(svrPersistenceEnd) || dt.isEqual(svrPersistenceEnd)) {

                    this.severe = true;  // keep flag high if prev severe
                }
            }
        }
        
        // include current assessment
        flashRateHistoryQueue.put(dt, new Integer(totalFlashes)) ;
        
        if ( flashCntIntervalQueue != null) {
            
            // These are cached so that the non-jump steps in between return the same result (see
            // the remainder check above).
            this.hasJumpBasedOnQueue = this.hasJumpAtLatest;
            this.isSevereBasedOnQueue = this.severe;
        }
        
        return this.severe;
    }

    /**
     * Updates the latest lightning parameters at each lightning jump time step.
     */
    public synchronized void updateLightningJumpIntervalQueues() {
        
        // Queues exist only when the update interval is shorter than 120 s; otherwise this does
        // nothing.
        if ( flashCntIntervalQueue == null ) {
            
            return;
        }
        
        // A rolling window holding at most ltngJumpFilterInfoQueueLength steps; the oldest step is
        // dropped first.
        if (flashCntIntervalQueue.size() == ltngJumpFilterInfoQueueLength) {

            flashCntIntervalQueue.removeFirst();
            icFlashIntervalQueue.removeFirst();
            negICPIntervalQueue.removeFirst();
        }
        
        flashCntIntervalQueue.addLast(this.nDischgLastTimeStep );
        icFlashIntervalQueue.addLast( this.negICLastTimeStep + this.posICLastTimeStep );
        negICPIntervalQueue.addLast( this.negICPinPureICflashLastTimeStep );

        return;
    }
    
    public Map<DateTime,Integer> getFlashRateHistoryQueue(){
        return flashRateHistoryQueue;
    }
    
    public boolean isSevere() {
        return severe;
    }
    
    public synchronized Boolean isSevereAtForecastTime(DateTime fcst)
    {
        if(lastSevereAt != null) {
            
            DateTime backUp = fcst.minusMinutes(SEVERITY_PERSISTENCE_MINUTES);
            
            // True for any forecast time up to 15 minutes after the last severe step, inclusive,
            // and also for forecast times before it. For severe at T: T+15 gives TRUE and T+16
            // gives FALSE.
            if( backUp.isBefore(lastSevereAt) || backUp.isEqual(lastSevereAt) ) {
                
                return Boolean.TRUE;
            }
            else {
                return Boolean.FALSE;
            }
        }
        
        return Boolean.FALSE;
    }
}
