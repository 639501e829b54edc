package com.landetia.grib.radar;

import com.landetia.circularcache.util.JtsGeo;
import com.landetia.contour.MarchingSquares;
import com.landetia.netcdf.utilities.CSFWGS84NoAlt;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.impl.CoordinateArraySequence;
import org.locationtech.jts.simplify.DouglasPeuckerSimplifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps up broad-based functionality for dealing with TREC result
 * to produce nowcasts of VIL. The following steps are executed in the
 * {@link run} method:
 * <OL>
 * <LI> (optional) Retrieve any new results from a TREC analysis; rely on
 * {@link TRECserviceManager}. Determine that there really are new results
 * by looking at timestamp of the (very small) .nc file that we obtained
 * from TREC-VIL.
 * <LI> Create any new nowcasts; rely on
 * Marching Squares algorithm.</LI>
 * </OL>
 *
 */
public class MRMSVIIresultsTask implements Runnable {

    /**
     * Typical {@code Logger} object reflecting reality. *
     */
    public static final Logger LOGGER = LoggerFactory
            .getLogger(MRMSVIIresultsTask.class.getName());

    /**
     * Metres per degree of latitude, used for every row regardless of its latitude.
     */
    private static final double M_PER_DEGREE_AT_40 = 111165.0;
    /**
     * Degrees to radians, approximately pi/180.
     */
    private static final double DTOR = 0.01745329252;

    /**
     * A divisor that turns square metres into square kilometres.
     */
    private static final double SQR_METERS_TO_SQR_KM = 1e6;

    // grid as ranges of lat, lon
    private double latMinDeg;
    private double latStepDeg;

    private double lonMinDeg;
    private double lonStepDeg;

    private double[][] VIIdata;
    /**
     * The ratio between VIL grid indices and U/V grid indices. It is never below 1 after
     * initializeFromFLCfg.
     */
    private int downsampledBy; // if VIIdata has been downsampled

    private double[][] U;
    private double[][] V;

    private DateTime latestVIItime;
    /**
     * Passed unchanged to the TREC retrieval.
     */
    private int timeDifSeconds; // empirical from MRMS

    private String ncFilePath;

    private DateTime latestTrecFileTime;

    /**
     * When null, run() nowcasts for the current UTC time.
     */
    private DateTime historical;

    private final TRECserviceManager trecManager;
    private final CSFWGS84NoAlt csf = new CSFWGS84NoAlt();

    List<Integer> horizonList;
    int maxHorizonMinutes;

    double VIIthreshold;
    double minObjectAreaSqKm;

    private boolean initialized = false;

    private Map<Integer, List<Polygon>> polygonMap;

    /*
     * Every instance of this object relies on an external class to accomplish
     * the task of retrieving the TREC results.
     */
    public MRMSVIIresultsTask(TRECserviceManager trecMgr) {
        this.trecManager = trecMgr;
    }

    /**
     * Provide details from Forecaster Lab Configuration so that it is
     * possible to properly
     * run the nowcasting methods.
     * @param downsmpl downsampling ratio from MRMS to VIL
     * @param horizons list of nowcasting horizons, in minutes
     * @param maxHrzMin maximum of these horizons
     * @param VIIthr VIL threshold
     * @param minAreaSqKm minimum area of features to be included in nowcast
     */
    public void initializeFromFLCfg(int downsmpl, List<Integer> horizons,
            int maxHrzMin, double VIIthr, double minAreaSqKm) {
        // Ratios of 1 or less, including 0 and negatives, become 1. This keeps the divisions by
        // downsampledBy in advect from dividing by zero.
        if (downsmpl > 1) {
            this.downsampledBy = downsmpl;
        } else {
            this.downsampledBy = 1;
        }
        LOGGER.debug(String.format("downsampledBy now = %d", downsampledBy));

        // A new list, so later changes to the caller's list do not alter the horizons. A null
        // argument throws NullPointerException.
        horizonList = new ArrayList<Integer>();
        horizonList.addAll(horizons);
        maxHorizonMinutes = maxHrzMin;
        this.VIIthreshold = VIIthr;
        this.minObjectAreaSqKm = minAreaSqKm;

    }

    /**
     * Provide the details of the MRMS VIL grid.
     * @param latMin minimum latitude (in degrees) of MRMS grid
     * @param lonMin minimum longitude (in degrees) of MRMS grid
     * @param latStep range in latitude (degrees) of each grid cell
     * @param lonStep range in longitude (degrees) of each grid cell
     */
    public void initializeFromMRMSgrid(double latMin, double lonMin,
            double latStep, double lonStep) {
        this.latMinDeg = latMin;
        this.latStepDeg = latStep;
        this.lonMinDeg = lonMin;
        this.lonStepDeg = lonStep;
        // Only this method sets the flag that run() checks. The FL configuration is not part of
        // that check.
        initialized = true;
    }

    /**
     * Gives the essential details needed so that this object can
     * run its processing on the current status.
     *
     * @param data VIL data
     * @param latest time of last update in MM(Z) VII/VIL data used
     * in this processing
     * @param hist the time of the product we wish to nowcast, or NOW if null
     * @param VTdifSec seconds between VIL and TREC-VIL
     * @param path VIL file path
     */
    public void setParameters(double[][] data, DateTime latest,
            DateTime hist, int VTdifSec, String path) {

        latestVIItime = latest;
        timeDifSeconds = VTdifSec;
        historical = hist;
        ncFilePath = path;

        // The data is deep-copied so the caller may reuse its array. A null leaves the previous
        // grid in place. A non-null grid needs at least one row, and no row may be longer than the
        // first.
        if (data != null) {
            this.VIIdata = new double[data.length][data[0].length];
            for (int i = 0; i < data.length; i++) {
                System.arraycopy(data[i], 0, this.VIIdata[i], 0, data[i].length);
            }
        }
    }

    @Override
    public void run() throws IllegalArgumentException {

        // initializeFromMRMSgrid must be called before run().
        if (!initialized) {
            throw new IllegalArgumentException(
                    "cannot run yet until basic parameters are initialized");
        }

        final File f = new File(ncFilePath);

        // The path must name an existing, readable, regular file. Otherwise nothing is retrieved
        // or nowcast.
        if (!f.canRead() || !f.exists() || !f.isFile()) {
            throw new IllegalArgumentException(
                    String.format("not a valid file: \"%s\"", ncFilePath));
        }

        /*
         * The time of the NC file is used as the key to knowledge of whether
         * there are new TREC results to retrieve.
         */
        boolean needToUpdate = false;

        // On later runs, results are fetched again only when the file's last-modified time is
        // strictly newer than the stored time. The stored time moves forward only in that case.
        if (latestTrecFileTime != null) {
            try {
                final BasicFileAttributes att = Files
                        .readAttributes(f.toPath(), BasicFileAttributes.class);

                final long fct = att.lastModifiedTime().toMillis();

                if (fct > latestTrecFileTime.getMillis()) {
                    needToUpdate = true;
                    LOGGER.debug(String.format(
                            "time to update from TREC! based on %s > %s",
                            new DateTime(fct, DateTimeZone.UTC),
                            latestTrecFileTime));

                    latestTrecFileTime = new DateTime(fct, DateTimeZone.UTC);
                } else {
                    LOGGER.debug(String.format(
                            "NOT TIME TO UPDATE? file times are %s, %s",
                            new DateTime(fct, DateTimeZone.UTC),
                            latestTrecFileTime));
                }
            } catch (IOException ioe) {
                throw new IllegalArgumentException(String
                        .format("problem obtaining creation time of \"%s\"",
                                ncFilePath));
            }

        } else {
            // The first run always updates and stores the file's creation time as the baseline.
            try {
                final BasicFileAttributes att = Files
                        .readAttributes(f.toPath(), BasicFileAttributes.class);

                LOGGER.debug(String.format(
                        "FIRST update from TREC! based on %s",
                        new DateTime(att.creationTime().toMillis(),
                                DateTimeZone.UTC)));

                needToUpdate = true;

                /*
                 * Is creationTime the right function? We are not sure on
                 * MicroSoft Windows so caution here. lastModifiedTime would
                 * seem to be a better option for the TREC results.
                 */
                latestTrecFileTime = new DateTime(att.creationTime().toMillis(),
                        DateTimeZone.UTC);
            } catch (IOException ioe) {
                throw new IllegalArgumentException(String
                        .format("problem obtaining creation time of \"%s\"",
                                ncFilePath));
            }
        }

        if (needToUpdate) {
            // On the first run this check always applies, because needToUpdate is true there.
            if (trecManager == null) {
                throw new IllegalArgumentException(
                        "TREC service manager is *mandatory*");
            }

            // TREC vectors live on the downsampled grid, so a cell there spans downsampledBy VIL
            // rows. For example, a 0.01° step with a ratio of 2 gives 111165 × 0.01 × 2 = 2223.3
            // m.
            final double metersPerLatBox = M_PER_DEGREE_AT_40 * latStepDeg
                    * downsampledBy;

            LOGGER.debug("*** start retrieval of TREC results ***");
            trecManager.retrieve(ncFilePath, metersPerLatBox, latMinDeg,
                    latStepDeg, timeDifSeconds, LOGGER);
            // retrieve waited for TREC to write the file, so its time is taken again: later runs
            // update only when TREC writes it anew
            latestTrecFileTime = new DateTime(f.lastModified(), DateTimeZone.UTC);
            LOGGER.debug("*** end retrieval of TREC results ***");

            // U and V are replaced only after a retrieval. Otherwise advect keeps using the
            // previous vectors.
            U = trecManager.getU();
            V = trecManager.getV();
        } else {
            LOGGER.error(
                    "*** NOTHING TO UPDATE, evidently... SEEMS LIKE A PROBLEM ***");
            trecManager.retrieveNothing();
        }
        // U and V stay null until a TREC run has completed: nothing to advect yet.
        if (U == null || V == null) {
            return;
        }

        if (historical != null) {
            polygonMap = nowcast(historical);
        } else {
            polygonMap = nowcast(new DateTime(DateTimeZone.UTC));
        }

    } // run

    public boolean isInitialized() {
        return initialized;
    }

    public double[][] getU() {
        return U;
    }

    public double[][] getV() {
        return V;
    }

    public int getDownsampleRatio() {
        return downsampledBy;
    }

    /**
     * Provides all clients of MRMSVIIresulstTask object with the result give
     * by this object. That result is a map associating each nowcast horizon
     * with the list of {@code Polygon} objects that form the nowcasts of the
     * corresponding VIL features. See the {@link run} method.
     * @return polygon map
     */
    public Map<Integer, List<Polygon>> getPolygonMap() {
        return polygonMap;
    }

    /*
     * This does advection and runs marching squares.
     */
    protected Map<Integer, List<Polygon>> nowcast(DateTime now) {

        final Map<Integer, List<Polygon>> ncMap = new HashMap<Integer, List<Polygon>>();

        // Seconds from the latest VIL data to the nowcast instant, truncated toward zero. For
        // example, 5.5 minutes gives 330. setParameters must have supplied latestVIItime.
        final int startDelaySec = (int) (((now.getMillis() - latestVIItime.getMillis()))
                / 1000);

        final int maxHrzSec = 60 * maxHorizonMinutes;

        for (Integer h : horizonList) {
            // horizon in seconds, counted from the time of the latest VII data
            final int hs = (60 * h) + startDelaySec;

            // A horizon that would reach past the maximum gets no key in the map. With a 60-minute
            // maximum (3600 s), h = 60 plus 330 s gives 3930 and is skipped.
            if (hs > maxHrzSec) {
                LOGGER.warn(String.format(
                        "nowcast cannot run at horizon %d (now = %s, "
                                + "latestVII = %s, startDelay = %d, h = %d)",
                        hs, now, latestVIItime, startDelaySec, h));
                continue;
            }

            LOGGER.trace(String.format(
                    "free memory just before advection step: %d%n",
                    Runtime.getRuntime().freeMemory()));

            final DateTime startAdv = new DateTime(DateTimeZone.UTC);
            final double[][] forecast = advect(hs, VIIthreshold);

            final DateTime endAdv = new DateTime(DateTimeZone.UTC);
            final long advTime = endAdv.getMillis() - startAdv.getMillis();

            LOGGER.trace(String.format("advection to horizon %d took %d ms%n",
                    h, advTime));

            LOGGER.trace(String.format(
                    "free memory just after advection step: %d%n",
                    Runtime.getRuntime().freeMemory()));

            final DateTime startPoly = new DateTime(DateTimeZone.UTC);

            final List<Polygon> polygons = createPolygonsFromVIIgrid(forecast,
                    VIIthreshold, minObjectAreaSqKm);

            final DateTime endPoly = new DateTime(DateTimeZone.UTC);
            final long polyTime = endPoly.getMillis() - startPoly.getMillis();

            LOGGER.trace(String.format(
                    "polygon gen horizon %d took %d ms%n", h, polyTime));

            // The key is the requested horizon in minutes, not the advection time hs.
            ncMap.put(h, polygons);
        }

        return ncMap;
    }

    /*
     * This method advects the current VII scene based on the
     * given forecast horizon (seconds) and gives back the forecast
     * VII scene.
     */
    private double[][] advect(int seconds, double VIIthr) {
        if (VIIdata == null) {
            return null;
        }

        // Not multiplied by downsampledBy, because advection moves cells of the full-resolution
        // VIL grid.
        final double metersPerLatBox = M_PER_DEGREE_AT_40 * latStepDeg;

        // A new grid of zeros. Cells that receive no value stay 0.0.
        final double[][] ad = new double[VIIdata.length][VIIdata[0].length];

        for (int i = 0; i < VIIdata.length; i++) {

            // Maps a VIL row to a U/V row. With a ratio of 4, row 6 gives round(1.5) = 2.
            int indexV = (int) Math.round(((double) i) / downsampledBy);

            // A cell's east-west width shrinks with the cosine of its row's latitude. At 40° the
            // factor is about 0.766.
            final double metersPerLonBox = metersPerLatBox
                    * Math.cos(DTOR * (latMinDeg + (i * latStepDeg)));

            for (int j = 0; j < VIIdata[i].length; j++) {

                // Written as !(x < thr), so both values at or above the threshold and NaN values
                // are moved. Weaker cells are not carried into the forecast.
                if (!(VIIdata[i][j] < VIIthr)) {

                    int indexU = (int) Math.round(((double) j) / downsampledBy);

                    /*
                     * There is a possibility that indexV or indexU will be
                     * out of bounds. When we observe that to be the case, we
                     * shall use the closest possible index instead.
                     */

                    if (indexV < 0 || indexV >= U.length || indexU < 0
                            || indexU >= U[0].length) {
                        LOGGER.warn(String.format("how does i,j = %d,%d "
                                + "with downsampling of %d translate to %d,%d where "
                                + "one of them is out of bounds (%d,%d)?", i, j,
                                downsampledBy, indexU, indexV, U.length,
                                U[0].length));
                        if (indexV < 0) {
                            indexV = 0;
                        } else if (indexV >= U.length) {
                            indexV = U.length - 1;
                        }
                        if (indexU < 0) {
                            indexU = 0;
                        } else if (indexU >= U[0].length) {
                            indexU = U[0].length - 1;
                        }
                    }

                    final double moveDegLon = (U[indexV][indexU] * seconds)
                            / metersPerLonBox;
                    // The int cast truncates toward zero, so a shift of less than one whole cell,
                    // such as -0.7, moves nothing.
                    final int moveLonIndex = (int) moveDegLon;

                    final double moveDegLat = (V[indexV][indexU] * seconds)
                            / metersPerLatBox;
                    final int moveLatIndex = (int) moveDegLat;

                    // Rows run north-south and columns east-west.
                    final int im = i + moveLatIndex;
                    final int jm = j + moveLonIndex;

                    // A target outside the grid drops the value. When two sources land on the same
                    // cell, the later one in row-major order overwrites the earlier.
                    if (im > -1 && im < ad.length) {
                        if (jm > -1 && jm < ad[i].length) {
                            ad[im][jm] = VIIdata[i][j];
                        }
                    }
                }
            }
        }

        return ad;
    }

    /*
     * Gives back a (possibly empty) list of polygons contoured from the
     * forecast grid at the given level, including polygons with holes.
     */
    private List<Polygon> createPolygonsFromVIIgrid(double[][] fcstGrid,
            double level, double minAreaSqrKm) {

        // The shared factory is used so that rings and polygons built here agree on precision.
        final GeometryFactory gf = JtsGeo.GEOM_FACT;

        final List<Polygon> polygons = new ArrayList<Polygon>();

        LOGGER.trace(String.format("\t1) just before MarchingSquares: %d%n",
                Runtime.getRuntime().freeMemory()));

        final MarchingSquares ms = MarchingSquares.createInstance(fcstGrid,
                lonMinDeg, lonStepDeg, latMinDeg, latStepDeg);

        LOGGER.trace(String.format("\t2) just after MarchingSquares: %d%n",
                Runtime.getRuntime().freeMemory()));

        // Paths are separated by MOVETO and CLOSE segments; each closed path becomes one candidate
        // ring.
        final GeneralPath contour = ms.contour(level);

        LOGGER.trace(String.format(
                "\t3) just after \"contour\": %d%n",
                Runtime.getRuntime().freeMemory()));

        final PathIterator it = contour.getPathIterator(null);

        /*
         * The 'last' coordinate in the sequence should equal the 'first'
         * but there is some question as to when this condition actually
         * arises. It does define a segment type (below) but it is not
         * clear whether the presence of this segment is ever assumed in
         * the transport layer...
         */
        Coordinate c0 = null;

        final LinkedList<Coordinate> coordList = new LinkedList<Coordinate>();

        while (!it.isDone()) {
            // Six slots, because a cubic segment returns three points. Only the first pair is read
            // for MOVETO and LINETO.
            final double[] coords = new double[6];
            final int segmentType = it.currentSegment(coords);

            switch (segmentType) {
            case PathIterator.SEG_MOVETO:
                LOGGER.trace(String.format("START path at %.6f, %.6f",
                        coords[0], coords[1]));
                // A MOVETO starts a new ring and discards any coordinates of an unclosed one.
                coordList.clear();
                c0 = new Coordinate(coords[0], coords[1], 0.0);
                coordList.addLast(c0);
                break;

            case PathIterator.SEG_LINETO:
                
                LOGGER.trace(String.format("\tcontinue to %.6f, %.6f",
                        coords[0], coords[1]));

                final Coordinate c = new Coordinate(coords[0], coords[1], 0.0);

                // avoid duplicate coordinates in the ring
                boolean contact = false;

                // Any vertex already in the ring is skipped, including the start point. The ring
                // is closed only by the SEG_CLOSE branch appending c0.
                for (Coordinate cx : coordList) {
                    if (cx.x == c.x && cx.y == c.y) {
                        contact = true;
                        break;
                    }
                }

                if (!contact) {
                    coordList.addLast(c);
                } else {
                    LOGGER.debug(String.format(
                            "coordinate %.6f,%.6f already in list; not added again",
                            c.x, c.y));
                }

                break;

            // Curve segments add no coordinates to the ring; they are only logged.
            case PathIterator.SEG_QUADTO:
                // we do not expect these segments
                LOGGER.trace(
                        String.format("quadratic with points at %.6f,%.6f ; "
                                + "%.6f,%.6f", coords[0], coords[1], coords[2],
                                coords[3]));
                break;

            case PathIterator.SEG_CUBICTO:
                // we do not expect these segments
                LOGGER.trace(
                        String.format("cubic with points at %.6f,%.6f ; "
                                + "%.6f,%.6f ; %.6f,%.6f",
                                coords[0], coords[1], coords[2], coords[3],
                                coords[4], coords[5]));
                break;

            case PathIterator.SEG_CLOSE:
                LOGGER.trace("SEG_CLOSE");

                if (c0 != null) {
                    // wrap up the list into a polygon

                    coordList.addLast(c0);

                    final Coordinate[] crdArr = new Coordinate[coordList.size()];
                    for (int i = 0; i < coordList.size(); i++) {
                        crdArr[i] = coordList.get(i);
                    }

                    try {
                        final LinearRing lr = new LinearRing(
                                new CoordinateArraySequence(crdArr), gf);

                        if (!lr.isValid()) {
                            LOGGER.error(String
                                    .format("linear ring %s is not valid", lr));
                        } else {

                            final Polygon p = new Polygon(lr, null, gf);

                            /*
                             * Determine area in sq. kilometers via
                             * transformation of coordinates of a copy.
                             */
                            final Polygon pXf = (Polygon) p.copy();
                            // Area is taken from a transformed copy, so p keeps its original
                            // coordinates. The result is treated as square metres.
                            pXf.apply(csf);

                            final double area = pXf.getArea() / SQR_METERS_TO_SQR_KM;

                            // The limit is inclusive: a ring of exactly minAreaSqrKm is kept.
                            if (area >= minAreaSqrKm) {
                                polygons.add(p);

                                LOGGER.trace(String.format(
                                        "\t4) add polygon %d to list: %d%n",
                                        polygons.size(),
                                        Runtime.getRuntime().freeMemory()));
                            } else {
                                LOGGER.trace(String.format(
                                        "polygon with area of %.3f sq. km. : reject (%s)",
                                        area, p));
                            }
                        }

                    } catch (Exception e) {

                        // this would seem to be a violation of 'lat x lon'
                        LOGGER.error(
                                "what is wrong with this coordinate sequence??");
                        for (int i = 0; i < crdArr.length; i++) {
                            LOGGER.error(String.format("\t%.6f, %.6f",
                                    crdArr[i].y, crdArr[i].x));
                        }
                        LOGGER.error("");

                        // note there is no polygon for this ring...
                    }

                } else {
                    LOGGER.error("start point = end point of coordinate sequence "
                            + "is UNDEFINED!");
                }
                break;

            default:
                break;
            }
            // Must run for every segment type, including unexpected ones, or the loop never ends.
            it.next();
        }

        LOGGER.trace(String.format("%n\t5) after iteration through segments: %d%n",
                Runtime.getRuntime().freeMemory()));

        /*
         * Now that we are done with this work, look for proximities of
         * one polygon started on that list relative to others. Build polygons
         * with holes as appropriate and add them to new list we create here.
         */
        final List<Polygon> polygonsWithHoles = new ArrayList<Polygon>();

        /*
         * Assumptions: any polygon in the polygon list can be
         * a hole for a polygon for which it is contained and
         * for which the edges do not intersect or overlap.
         * 
         * Also an uninvolved polygon is one that is either not
         * a hole for any other polygon, nor one that itself has
         * been mapped to some other polygon.
         * 
         * The algorithm will use a set of two maps:
         * 
         * --one which tracks if this polygon has holes
         * --one which tracks if this polygon is itself a hole
         */
        final Map<Polygon, Boolean> isHoleMap = new HashMap<Polygon, Boolean>();
        final Map<Polygon, Boolean> hasHolesMap = new HashMap<Polygon, Boolean>();
        final Map<Polygon, Polygon> xfMap = new HashMap<Polygon, Polygon>();
        // Every polygon starts as neither a hole nor a holder. This way the final pass can read
        // both maps without nulls.
        for (Polygon p : polygons) {
            isHoleMap.put(p, Boolean.FALSE);
            hasHolesMap.put(p, Boolean.FALSE);
            final Polygon xf = (Polygon) p.copy();
            xf.apply(csf);
            xfMap.put(p, xf);
        }

        // Nesting depth: the number of other polygons containing each one. Even depths are
        // exteriors, odd depths are holes of the polygon one level up.
        final Map<Polygon, Integer> depthMap = new HashMap<Polygon, Integer>();
        for (Polygon p : polygons) {
            int depth = 0;
            for (Polygon q : polygons) {
                if (!q.equalsNorm(p) && xfMap.get(p).within(xfMap.get(q))) {
                    depth++;
                }
            }
            depthMap.put(p, depth);
        }

        LOGGER.trace(String.format(
                "\t6) after set-up of 2 hole maps: %d%n",
                Runtime.getRuntime().freeMemory()));

        for (Polygon p : polygons) {

            // a polygon at odd depth is a hole and cannot hold holes itself
            if (depthMap.get(p) % 2 != 0) {
                continue;
            }

            // the transformed polygon coordinates
            final Polygon pXf = xfMap.get(p);

            final LinearRing exterior = p.getExteriorRing();
            final Coordinate[] caExt = exterior.getCoordinates();

            boolean hasHoles = false;
            final List<LinearRing> holeList = new ArrayList<LinearRing>();

            for (Polygon other : polygons) {
                // Skips p itself and any polygon of the same normalized shape.
                if (other.equalsNorm(p)) {
                    // both have to be distinct
                    continue;
                }

                // the transformed other polygon
                final Polygon oXf = xfMap.get(other);

                // Containment is tested on transformed copies, but the holes kept below are the
                // untransformed rings. The depth is compared first, as it is cheaper.
                if (depthMap.get(other) == depthMap.get(p) + 1 && oXf.within(pXf)) {

                    LOGGER.trace(String.format(
                            "polygon %s inside of polygon %s", other, p));

                    boolean touchExt = Boolean.FALSE;

                    /*
                     * Loop: for every coordinate in this exterior ring
                     * candidate, is it part of the exterior ring coordinates
                     * of the polygon we are testing?
                     */
                    final Coordinate[] caH = other.getExteriorRing()
                            .getCoordinates();

                    // A single shared vertex between the two exterior rings disqualifies the
                    // candidate. The break leaves only the inner loop.
                    for (Coordinate cX : caExt) {
                        for (Coordinate cH : caH) {
                            if (cH.x == cX.x && cH.y == cX.y) {

                                touchExt = Boolean.TRUE;
                                break;
                            }
                        }
                    }

                    // Whether or not it qualifies, the contained polygon is marked as a hole
                    // afterwards, so it never reaches the final list as a standalone polygon.
                    if (!touchExt) {
                        hasHoles = true;
                        holeList.add(other.getExteriorRing());

                        LOGGER.trace(String.format(
                                "\t7a) add hole %d to list: %d%n",
                                holeList.size(),
                                Runtime.getRuntime().freeMemory()));
                    } else {
                        LOGGER.error(String.format(
                                "hole %s touches the exterior ring - not valid",
                                other));
                    }

                    // mark that 'other' is indeed a hole
                    isHoleMap.replace(other, Boolean.TRUE);
                }
            } // loop through polygons ('others') that are candidate holes

            // A holder enters the result only through this branch, with its original exterior ring
            // and the collected hole rings.
            if (hasHoles) {

                // update the status of this polygon
                hasHolesMap.replace(p, Boolean.TRUE);

                // get the holes linear rings ready for polygon construction
                final LinearRing[] holeArr = new LinearRing[holeList.size()];
                for (int i = 0; i < holeList.size(); i++) {
                    holeArr[i] = holeList.get(i);
                }

                try {
                    final Polygon ph = new Polygon(exterior, holeArr, gf);

                    if (!ph.isValid()) {

                        LOGGER.error(String.format(
                                "polygon with holes %s is not valid", ph));

                        // try to recover a valid polygon by simplification
                        final DouglasPeuckerSimplifier simplifier = new DouglasPeuckerSimplifier(
                                ph);
                        // The tolerance is in the units of ph, which holds untransformed
                        // coordinates.
                        simplifier.setDistanceTolerance(0.1);
                        simplifier.setEnsureValid(true);
                        final Polygon sph = (Polygon) simplifier
                                .getResultGeometry();

                        if (sph.isValid()) {
                            polygonsWithHoles.add(sph);
                            LOGGER.trace(String.format(
                                    "\t7b) add polygon-with-hole %d to list: %d%n",
                                    polygonsWithHoles.size(),
                                    Runtime.getRuntime().freeMemory()));
                        } else {
                            LOGGER.error(String.format(
                                    "even the simplified polygon is not valid...give up"));
                        }
                    } else {
                        polygonsWithHoles.add(ph);
                    }

                } catch (Exception e) {
                    LOGGER.error(String.format(
                            "exc %s attempting to build polygon with holes",
                            e.getMessage()));
                }
            }

        } // loop through top-level polys, i.e., candidates for holders

        /*
         * Add those polygons that are neither polygons-with-holes
         * nor polygons filling holes to the list of polygons we have
         * identified. Direct addition of polygons-with-holes to this
         * list, which started off empty in this method, is possible
         * above. In other words the ordinal number stated a couple
         * lines above may not match the final number issued before
         * the RETURN statement of this method.
         */
        for (Polygon p : polygons) {
            // methinks both values will be non-null, always
            if (!isHoleMap.get(p) && !hasHolesMap.get(p)) {
                polygonsWithHoles.add(p);
            }
        }

        LOGGER.trace(String.format(
                "\t8) final set of polygons: %d%n",
                Runtime.getRuntime().freeMemory()));

        LOGGER.debug(String.format(
                "# polygons in final set from createPolygonsFromVIIgrid: %d",
                polygonsWithHoles.size()));

        return polygonsWithHoles;
    }

}
