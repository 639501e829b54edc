package com.landetia.futureLtng.gravitational;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Real-time use of Schultz Lightning jump parameters - define those flashes counting as "jumps"
 */
public class LightningJumpLive {
    public static final Logger LOGGER = LoggerFactory.getLogger(LightningJumpLive.class.getName());

    private static final int UPDATE_INTERVAL_MIN = 2;
    private static final int FLASH_RATE_THRESHOLD = 20;
    private static final long MILLIS_PER_MINUTE = 60000;

    // Noteworthy thresholds for filtering out "spurious (non-)jumps", as defined
    // by regression equations:
    //
    private static final int    WARN_ICFRAC_MIN_TFC_ALWAYS      = 55;   // min count to always use intracloud thresholds
    private static final int    WARN_ICFRAC_MIN_TFC_CONDITIONAL = 30;   // min count to consider WARN_ICFRAC_xxx algorithm parameters
    private static final double WARN_ICFRAC_SLOPE               = -0.0128;
    private static final double WARN_ICFRAC_ICPT                = 1.3251;

    private static final int    WARN_NEGICP_MIN_TFC_ALWAYS      = 65;   // min count to always use sub-threshold negative charge
    private static final double WARN_NEGICP_SLOPE               = -3.333;
    private static final double WARN_NEGICP_ICPT                = 225.;


    /**
     * Process ongoing history for single TS - mimic Schultz algorithm for lightning jump detection
     *
     * @param tso     Thunderstorm object to look for lightning jumps on
     * @param current current time stamp for the context
     */
    public static boolean process(Thunderstorm tso, int latestTotalFlashes, DateTime current) {

        double minTFR = FLASH_RATE_THRESHOLD;   // proxy for quality control in a grown TS

        // Six is already at least the look-back of 5, so the first regular interval can earn gap
        // credit at once.
        int intervalsSinceLastGap = 1 + 1 + 1 + 1 + 1 + 1;  // arbitrary way to initialize "as if no gaps"
        int gapCount = 0;

        // Keys are sorted ascending so each pair below is in time order, whatever order the map
        // iterates in.
        Map<DateTime, Integer> hist = tso.getFlashRateHistoryQueue();
        List<DateTime> dtl = new ArrayList<>();
        for (DateTime dt : hist.keySet()) {
            dtl.add(dt);
        }
        Collections.sort(dtl);

        boolean jumpActive = false;
        // Below 20 flashes there is never a jump. Past this point the history must hold at least
        // one time stamp, since its newest entry is read below.
        if (latestTotalFlashes < minTFR) return jumpActive;

        LOGGER.trace(String.format("begin initial jump start/end ID on storm %d", tso.getID()));

        // 1st: process the history - pre-load with everything except newest
        LinkedList<Double> DFRDTfifo = new LinkedList<>();
        int actualIntvlMin = UPDATE_INTERVAL_MIN;

        for (int i = 1; i < dtl.size(); i++) {

            DateTime dti  = dtl.get(i);
            DateTime dt0 = dtl.get(i - 1);

            // This block should never be needed (unless history arrives out of order?), but
            //  if assumed intervals break, we track it correctly:
            actualIntvlMin = (int) ((dti.getMillis() - dt0.getMillis()) / MILLIS_PER_MINUTE);

            if (actualIntvlMin != UPDATE_INTERVAL_MIN) {
                LOGGER.trace(String.format("interval of %d min != standard interval %d min at %s in TS %d\n",
                        actualIntvlMin, UPDATE_INTERVAL_MIN,
                        dti,
                        tso.getID()
                ));

                // A 6-minute spacing gives 6/2 - 1 = 2 missing intervals; a 3-minute spacing gives
                // 0.
                int ngap = (actualIntvlMin / UPDATE_INTERVAL_MIN) - 1;  // number of intervals "missing"
                gapCount += ngap;
                // After a reset, credit resumes only at the fifth consecutive regular interval.
                intervalsSinceLastGap = 0;  // define this as easier than testing each time
            } else {
                // Each regular interval from then on removes one gap, never taking the count below
                // zero.
                if (++intervalsSinceLastGap >= 5) {     // Schultz look-back length
                    if (gapCount > 0) {     // we get "credit" for intervals without gap
                        gapCount--;
                    }
                }
            }

            // Example: 30 then 46 flashes, 2 minutes apart, gives 16 / (2 * 2.) = 4.0.
            double dFRdt = ((double) hist.get(dti) - hist.get(dt0)) / (actualIntvlMin * 2.);     // a little unsure about the *2.
            DFRDTfifo.addLast(dFRdt);
        }

        // add the most recent (but possibly late) data point
        actualIntvlMin = (int) ((current.getMillis() - dtl.get(dtl.size() - 1).getMillis()) / MILLIS_PER_MINUTE);
        // Less than one whole minute since the newest entry gives no measurable rate.
        if (actualIntvlMin < 1) return jumpActive;
        // The newest gap is counted without the look-back credit and leaves intervalsSinceLastGap
        // unchanged; a current time within 2 minutes of the last entry adds 0.
        gapCount += (actualIntvlMin / UPDATE_INTERVAL_MIN) - 1;

        // Same rate formula, with the caller's latest count standing in for a history value at the
        // current time.
        double dFRdt = ((double) latestTotalFlashes - hist.get(dtl.get(dtl.size() - 1))) / (actualIntvlMin * 2.);

        // Example: one missing interval leaves 4 intervals.
        int intervalsRequired = 5 - gapCount;

        // now compute the actual value of "jump" given the values observed
        // with appropriate gap handling
        double m = 0;
        double v = 0;

        for (Double d : DFRDTfifo) {
            m += d;
            v += (d * d);
        }
        // Sums run over every stored rate but are divided by intervalsRequired. Example: rates
        // 1..5 with n = 5 give m = 3, v = (55 - 45) / 4 = 2.5, and a threshold of about 3.16.
        m /= intervalsRequired;
        v -= (intervalsRequired * (m * m));
        v /= (intervalsRequired - 1.D);
        // A negative v makes Math.sqrt return NaN, and every comparison with NaN is false, so no
        // jump is reported.
        double jumpThr = 2. * Math.sqrt(v);     // two standard deviations

        // now - if the (obs) DFDT > threshold - call it a jump:
        if (latestTotalFlashes >= FLASH_RATE_THRESHOLD && dFRdt >= jumpThr) {

            LOGGER.trace(String.format("jump detected in storm %d", tso.getID()));
            jumpActive = true;

        }

        return jumpActive;

    }

    /**
     * Take one jump algorithm (just detected?) and apply the filter to see if it still "counts";
     * If this case should be eliminated as implausible (such that processing the same data with the
     * same algorithm would no longer result in a jump detection), we return false
     * <p>
     * This algorithm requires further refinement, definitely!  See the notes on the WARN_xxx constants
     *
     * @param latestTotalFlashes total flashes
     * @param latestICflashes    intracloud (pure or mixed phase/charge)
     * @param latestNegICPpure   pure-ice, neg charge only
     * @return true if there remains a jump by this algorithm based on the recent history
     */

    public static boolean filterJump(int latestTotalFlashes, int latestICflashes, int latestNegICPpure) {

        // With zero total flashes the fraction stays NaN instead of dividing by zero, which keeps
        // the conditional fraction branch off.
        double icfrac = Double.NaN;
        if (latestTotalFlashes > 0) icfrac = 1. * latestICflashes / latestTotalFlashes;

        boolean warnOnICfraction = false;
        if (latestTotalFlashes >= WARN_ICFRAC_MIN_TFC_ALWAYS) warnOnICfraction = true;
        else if (latestTotalFlashes >= WARN_ICFRAC_MIN_TFC_CONDITIONAL && !Double.isNaN(icfrac) && icfrac >= 0.5) {
            // Example: 40 flashes need a fraction of at least 0.8131; 30 flashes need 0.9411.
            double icfCalc = (WARN_ICFRAC_SLOPE * latestTotalFlashes) + WARN_ICFRAC_ICPT;
            if (icfrac >= icfCalc) warnOnICfraction = true;
        }

        boolean warnOnNegICP = false;
        // Example: 30 flashes need 125.01 pure negative flashes, 60 need 25.02, and 0 need 225.
        double negicpCalc = (WARN_NEGICP_SLOPE * latestTotalFlashes) + WARN_NEGICP_ICPT;
        if (latestTotalFlashes >= WARN_NEGICP_MIN_TFC_ALWAYS || latestNegICPpure >= negicpCalc) {
            warnOnNegICP = true;
        }

        // Returning false drops the detection; either filter alone keeps it.
        return (warnOnICfraction || warnOnNegICP);

    }
}
