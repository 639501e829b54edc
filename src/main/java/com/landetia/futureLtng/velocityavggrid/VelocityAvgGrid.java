package com.landetia.futureltng.velocityavggrid;

import com.landetia.futureLtng.util.GravUtils;
import com.landetia.futureltng.futureltnggriddefinition.Grid;
import com.landetia.futureltng.futureltnggriddefinition.GridDefCfgException;
import com.landetia.xml.schema.internal.draft.futureltng.griddefinitionconfig.v1.GridDefinitionConfig;

import java.util.List;

/**
 * <p>A grid class that accumulates averaged velocity vectors per grid box, used to
 * adjust a single velocity at a nearby point toward the local average.  This grid
 * behaves much like the Grid class and shares the same grid definition configuration
 * setup, except that its grid box size is an integer multiple of the grid box size
 * of the input grid definition configuration.
 * </p>
 * <p>The base class requires a GridDefinitionConfig as input.</p>
 */
public class VelocityAvgGrid extends Grid {

    /**
     * Only the MEDIUM case reads this threshold; HIGH and LOW use a literal 30.
     */
    public static final double MINIMUM_ANGLE_DEV_MEDIUM = 30.0;

    // Keep a local copy.
    private GridDefinitionConfig gdc;

    // Number of input grid boxes along each side of one averaging grid box.
    private int numBoxesInAvg;

    // Number of obs in each bin.
    private short[] cntMtx;

    // u and v components of wind vector.
    private float[] uMtx;
    private float[] vMtx;
    
    // Instances of zero matrices for re-initialization.
    protected static short[] shortZeroes;
    /**
     * These are static and shared, so a constructor enlarges them when its grid is larger;
     * reinitialize copies as many entries as this instance's arrays hold.
     */
    protected static float[] floatZeroes;

    // Minimum number of input grid boxes per averaging grid box.
    protected static final int MIN_NUMBER_GRID_BOXES = 5;
      
    protected VelocityAvgGrid(GridDefinitionConfig gcfg, List<Float> stdPars,
                              int numGridBoxesInAvg) throws GridDefCfgException {
        
        // Initialize base class.
        super(gcfg, stdPars);
        
        // Local instance.
        gdc = gcfg;
        numBoxesInAvg = numGridBoxesInAvg;
        
        // The arrays are row-major with one entry per averaging box: index = iy * nx + ix.
        cntMtx = new short[super.getNx().intValue() * super.getNy().intValue()];
        uMtx = new float[super.getNx().intValue() * super.getNy().intValue()];
        vMtx = new float[super.getNx().intValue() * super.getNy().intValue()];
        
        if (shortZeroes == null || shortZeroes.length < cntMtx.length) {
            shortZeroes = new short[super.getNx().intValue() * super.getNy().intValue()];
        }
        if (floatZeroes == null || floatZeroes.length < uMtx.length) {
            floatZeroes = new float[super.getNx().intValue() * super.getNy().intValue()];
        }

    }

    /**
     * Instantiate a grid definition instance and populate with provided parameters.
     * @param gcfg The grid definition configuration to be used to create this grid.
     * @param numGridBoxesInAvg The number of input grid boxes in one dimension to
     * include in one averaging grid box.  Values below the minimum are raised to it.
     * @return An instance of this class with data members initialized and
     * grid projection map defined.
     * @throws GridDefCfgException Throws an exception if the configuration
     * definition is inconsistent.
     */
    public static VelocityAvgGrid getInstance(GridDefinitionConfig gcfg,
                                              int numGridBoxesInAvg)
            throws GridDefCfgException {

        // Check and limit numGridBoxesInAvg to minimum setting.
        if (numGridBoxesInAvg < MIN_NUMBER_GRID_BOXES) {
            // For example, a request of 3 becomes 5, so an averaging box is always at least 5
            // input boxes wide.
            numGridBoxesInAvg = MIN_NUMBER_GRID_BOXES;
        }

        /*  Make an instance of the grid definition config (GDC) that 
        *  has the dimensions of the input config grid, but with a grid
        *  box size numGridBoxesInAvg times as large.
        */

        GridDefinitionConfig localGDC = new GridDefinitionConfig();
        localGDC.setAdaptiveMAfilterConst(gcfg.getAdaptiveMAfilterConst());
        localGDC.setAdaptiveMAfilterExponent(gcfg.getAdaptiveMAfilterExponent());
        localGDC.setCentralLonDeg(gcfg.getCentralLonDeg());
        // For example, a 2 km input box with 5 boxes per average gives 10 km averaging boxes over
        // the same lat/lon extents.
        localGDC.setGridBoxSizeKm(
                    numGridBoxesInAvg * gcfg.getGridBoxSizeKm());
        localGDC.setOverallMaxLatDeg(gcfg.getOverallMaxLatDeg());
        localGDC.setOverallMaxLonDeg(gcfg.getOverallMaxLonDeg());
        localGDC.setOverallMinLatDeg(gcfg.getOverallMinLatDeg());
        localGDC.setOverallMinLonDeg(gcfg.getOverallMinLonDeg());
        localGDC.setProjection(gcfg.getProjection());

        // Return new instance of this class.
        return new VelocityAvgGrid(localGDC, gcfg.getStandardParallels(), numGridBoxesInAvg);

    }

    public int getNumBoxesInAvg() {
        return numBoxesInAvg;
    }

    public short[] getCountMtx() {
        return cntMtx;
    }

    public float[] getUmtx() {
        return uMtx;
    }

    public float[] getVmtx() {
        return vMtx;
    }

    public boolean addVelocityAt(float x, float y, float u, float v) {
        
        // This is the averaging box size, already multiplied by numBoxesInAvg.
        double boxSize = super.getCfg().getGridBoxSizeKm();

        // Check to see if x, y is in grid.
        if ((x < this.getXmin()) || (x >= this.getXmax()) ||
            (y < this.getYmin()) || (y >= this.getYmax()))
                return false;

        // Get the grid box indices.
        Double ixd = (x - this.getXmin()) / boxSize;
        Double iyd = (y - this.getYmin()) / boxSize;
        // For example, x - xmin = 25 km with 10 km boxes gives column 2.
        int indx = iyd.intValue() * super.getNx().intValue() + ixd.intValue();
        // Update the running averages.
        cntMtx[indx] += 1;
        // This keeps an incremental mean: ((n-1) * old + u) / n. For example, a mean of 4 over 3
        // observations plus a new 8 gives (12 + 8) / 4 = 5.
        uMtx[indx] = (cntMtx[indx]-1) * uMtx[indx] + u;
        uMtx[indx] /= (float)cntMtx[indx];
        vMtx[indx] = (cntMtx[indx]-1) * vMtx[indx] + v;
        vMtx[indx] /= (float)cntMtx[indx];

        return true;

    }

    public void reinitialize() {
        System.arraycopy(shortZeroes, 0, cntMtx, 0, cntMtx.length);
        System.arraycopy(floatZeroes, 0, uMtx, 0, uMtx.length);
        System.arraycopy(floatZeroes, 0, vMtx, 0, vMtx.length);
    }
           
    /**
     * <p>A method to find the average velocity near a point to adjust a single
     * velocity value (u,v wind) component for physics.
     * </p>
     *
     * @param x X coordinate for location of velocity ob.
     * @param y Y coordinate for location of velocity ob.
     * @param u The unadjusted u velocity component.
     * @param v The unadjusted v the velocity component.
     * @param reli The thunderstorm velocity reliability.
     * @return The u, v velocity components that have been adjusted as needed
     * for physics.
     */
    public float[] adjustThunderstormVelocity(float x, float y, float u, float v,
                                              GravUtils.VelocityReliability reli) {
        
        // There is no range check here, so x and y must lie inside the grid for indx to address
        // the right box.
        float[] out = new float[2];
        double boxSize = super.getCfg().getGridBoxSizeKm();

        // Get the grid box indices.
        Double ixd = (x - this.getXmin()) / boxSize;
        Double iyd = (y - this.getYmin()) / boxSize;
        int indx = iyd.intValue() * super.getNx().intValue() + ixd.intValue();
        float uavg = uMtx[indx];
        float vavg = vMtx[indx];
        
        // Boxes with fewer than 2 observations use the count-weighted mean of the 3x3
        // neighbourhood instead. Neighbour boxes outside the grid are skipped.
        if (cntMtx[indx] < 2) {
            // Use a 3x3 grid box average.
            int cntTotal = 0;
            float uTotal = 0.0f;
            float vTotal = 0.0f;
            for (int i = ixd.intValue() - 1; i <= ixd.intValue() + 1; i++) {
                for (int j = iyd.intValue() - 1; j <= iyd.intValue() + 1; j++) {
                    int ijx = j * super.getNx().intValue() + i;
                    if (i >= 0 && i < super.getNx().intValue()
                            && ijx >= 0 && ijx < this.cntMtx.length) {
                        if (cntMtx[ijx] > 0) {
                            cntTotal += cntMtx[ijx];
                            // Weighting by count makes the result the mean of all pooled
                            // observations, not the mean of the box means.
                            uTotal += cntMtx[ijx] * uMtx[ijx];
                            vTotal += cntMtx[ijx] * vMtx[ijx];
                        }
                    }
                }
            }
            // If no neighbouring box has data, the input is returned unchanged whatever the
            // reliability.
            if (cntTotal == 0) {
                out[0] = u;
                out[1] = v;
                return out;
            }
            uavg = uTotal / cntTotal;
            vavg = vTotal / cntTotal;
        }

        
        // A null reli throws NullPointerException here.
        switch (reli) {
            case NOT_AVAILABLE:
                // No reliability information; keep the input value.
                out[0] = u;
                out[1] = v;
                break;
            case HIGH:
                /*  Blend the input value toward the average, weighted by how far
                 * the speeds differ beyond 30% and, for angles of 30 or more
                 * degrees, by the angle between the unadjusted and average vectors.
                 */
                double spd = Math.sqrt(u * u + v * v);
                double spdavg = Math.sqrt(uavg * uavg + vavg * vavg);
                // The relative speed difference maps from 30%..100% onto 0..1 and is then shifted
                // to 1..2. For example, speed 17 against an average of 10 gives (0.7 - 0.3) / 0.7
                // = 0.571, so spdFactor is 1.571.
                double spdFactor = Math.abs(spd - spdavg) / spdavg - 0.3;
                spdFactor /= 0.7;
                if (spdFactor < 0 || Double.isNaN(spdFactor)) {
                    spdFactor = 0.0;
                }
                if (spdFactor > 1.0) {
                    spdFactor = 1.0;
                }
                spdFactor = 1.0 + spdFactor;
                // This is the cosine of the angle between the two vectors; acos gives 0..180
                // degrees.
                double dotProduct = cosineBetween(u, v, uavg, vavg, spd, spdavg);
                double thetaDeg = Math.acos(dotProduct) / DTOR;
                if (thetaDeg < 30.0) {
                    // Below 30 degrees only the speed excess counts, as a 0..1 weight toward the
                    // average; speeds within 30% keep the input.
                    spdFactor -= 1.0;
                    if (spdFactor <= 0.0) {
                        out[0] = u;
                        out[1] = v;
                    } else {
                        out[0] = (float)spdFactor * uavg + (float)(1.0 - spdFactor) * u;
                        out[1] = (float)spdFactor * vavg + (float)(1.0 - spdFactor) * v;
                    }
                } else {
                    // For example, 60 degrees and spdFactor 1.5 give 0.5 * 0.866 * 1.5 = 0.65. The
                    // maximum is 0.5 * 1 * 2 = 1.
                    double wavg = 0.5 * Math.sin(thetaDeg * DTOR)
                            * spdFactor;
                    double signU = 1.0;
                    // The sign is -1 when a component opposes the average's and +1 otherwise,
                    // including when either is zero.
                    if (uavg != 0.0 && u != 0.0) {
                        signU = uavg * u / Math.abs(uavg * u);
                    }
                    double signV = 1.0;
                    if (vavg != 0.0 && v != 0.0) {
                        signV = vavg * v / Math.abs(vavg * v);
                    }
                    // At 90 degrees or more the weight is 0.5 * spdFactor, capped at 1, and
                    // opposing input components are flipped before blending; spdFactor 2 yields
                    // exactly the average.
                    if (thetaDeg >= 90.0) {
                        wavg = 0.5 * spdFactor;
                        if (wavg > 1.0) wavg = 1.0;
                        out[0] = (float) wavg * uavg + (float)(1.0 - wavg)
                                * (float)signU * u;
                        out[1] = (float) wavg * vavg + (float)(1.0 - wavg)
                                * (float)signV * v;
                    } else {
                        out[0] = (float)wavg * uavg + (float)(1.0 - wavg) * u;
                        out[1] = (float)wavg * vavg + (float)(1.0 - wavg) * v;
                    }
                }
                break;
            case MEDIUM:
                /*  Blend the input value toward the average, weighted by how far
                 * the speeds differ beyond 30% and, for angles of 30 or more
                 * degrees, by the angle between the unadjusted and average vectors.
                 */
                spd = Math.sqrt(u * u + v * v);
                spdavg = Math.sqrt(uavg * uavg + vavg * vavg);
                spdFactor = (Math.abs(spd - spdavg) / spdavg) - 0.3;
                spdFactor /= 0.7;
                if (spdFactor < 0 || Double.isNaN(spdFactor)) {
                    spdFactor = 0.0;
                }
                if (spdFactor > 1.0) {
                    spdFactor = 1.0;
                }
                spdFactor = 1.0 + spdFactor;
                dotProduct = cosineBetween(u, v, uavg, vavg, spd, spdavg);
                thetaDeg = Math.acos(dotProduct) / DTOR;
                // This is the same weighting as HIGH; only the angle threshold comes from
                // MINIMUM_ANGLE_DEV_MEDIUM.
                if (thetaDeg < MINIMUM_ANGLE_DEV_MEDIUM) {
                    spdFactor -= 1.0;
                    if (spdFactor <= 0.0) {
                        out[0] = u;
                        out[1] = v;
                    } else {
                        out[0] = (float)spdFactor * uavg + (float)(1.0 - spdFactor) * u;
                        out[1] = (float)spdFactor * vavg + (float)(1.0 - spdFactor) * v;
                    }
                } else {
                    double wavg = 0.5 * Math.sin(thetaDeg * DTOR)
                            * spdFactor;
                    double signU = 1.0;
                    if (uavg != 0.0 && u != 0.0) {
                        signU = uavg * u / Math.abs(uavg * u);
                    }
                    double signV = 1.0;
                    if (vavg != 0.0 && v != 0.0) {
                        signV = vavg * v / Math.abs(vavg * v);
                    }
                    if (thetaDeg >= 90.0) {
                        wavg = 0.5 * spdFactor;
                        if (wavg > 1.0) wavg = 1.0;
                        out[0] = (float) wavg * uavg + (float)(1.0 - wavg)
                                * (float)signU * u;
                        out[1] = (float) wavg * vavg + (float)(1.0 - wavg)
                                * (float)signV * v;
                    } else {
                        out[0] = (float)wavg * uavg + (float)(1.0 - wavg) * u;
                        out[1] = (float)wavg * vavg + (float)(1.0 - wavg) * v;
                    }
                }
                break;
            case LOW:
                spd = Math.sqrt(u * u + v * v);
                spdavg = Math.sqrt(uavg * uavg + vavg * vavg);
                spdFactor = (Math.abs(spd - spdavg)/spdavg) - 0.3;
                spdFactor /= 0.7;
                if (spdFactor < 0 || Double.isNaN(spdFactor)) {
                    spdFactor = 0.0;
                }
                if (spdFactor > 1.0) {
                    spdFactor = 1.0;
                }
                spdFactor = 1.0 + spdFactor;
                dotProduct = cosineBetween(u, v, uavg, vavg, spd, spdavg);
                double theta = Math.acos(dotProduct);
                // Get the average unreliability factor (wtMH).
                double wtMH = 0.0;
                thetaDeg = theta / DTOR;
                if (thetaDeg < 30.0) {
                    wtMH = spdFactor - 1.0;
                } else {
                    wtMH = 0.5 * Math.sin(thetaDeg * DTOR)
                            * spdFactor;
                }
                // The weight is the larger of sin(theta) * spdFactor and the HIGH-style weight,
                // capped at 1. For example, 30 degrees with spdFactor 1 gives max(0.5, 0.25) =
                // 0.5.
                double wavg = Math.sin(theta) * spdFactor;
                if (wavg < wtMH) {
                    wavg = wtMH;
                }
                if (wavg > 1.0) {
                    wavg = 1.0;
                }
                // At 90 degrees or more LOW replaces the input with the average outright.
                if (theta >= Math.PI / 2.0) {
                    out[0] = uavg;
                    out[1] = vavg;
                } else {
                    out[0] = (float)wavg * uavg + (float)(1.0 - wavg) * u;
                    out[1] = (float)wavg * vavg + (float)(1.0 - wavg) * v;
                }
                break;
            case UNPHYSICAL:
                // Use the local average.
                out[0] = uavg;
                out[1] = vavg;
                break;
            // Any other reliability falls back to the local average, as for UNPHYSICAL.
            default:
                out[0] = uavg;
                out[1] = vavg;
                break;
        }

        return out;

    }

    private static double cosineBetween(float u, float v, float uavg, float vavg,
                                        double spd, double spdavg) {
        if (spd == 0.0 || spdavg == 0.0) {
            return 1.0;
        }
        double c = (u * uavg + v * vavg) / (spd * spdavg);
        return Math.max(-1.0, Math.min(1.0, c));
    }

}
