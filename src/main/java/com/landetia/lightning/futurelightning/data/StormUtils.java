package com.landetia.lightning.futurelightning.data;

import com.landetia.circularcache.PtTime;
import com.landetia.circularcache.util.JtsGeo;
import com.landetia.formats.GLMFlashToPtTime;
import com.landetia.futureLtng.gravitational.StormIdGen;
import com.landetia.futureLtng.gravitational.Thunderstorm;
import com.landetia.futureLtng.util.FlashInitPt;
import com.landetia.futureLtng.util.GeoUtils;
import com.landetia.futureLtng.util.GravUtils;
import com.landetia.lightning.ld.LD;
import com.landetia.netcdf.VIINetCdf;
import com.landetia.netcdf.utilities.CSFWGS84NoAlt;
import com.landetia.netcdf.utilities.NetcdfFileWalker;
import com.landetia.netcdf.utilities.NetcdfFileWalkerCfg;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.referencing.GeodeticCalculator;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.TopologyException;
import org.locationtech.jts.geom.impl.CoordinateArraySequence;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.referencing.operation.TransformException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All methods are static; use these methods to convert storms to features of GeoTools.
 */
public final class StormUtils {

    private final static Logger LOGGER = LoggerFactory.getLogger(StormUtils.class);

    public static final long MS_PER_MIN_LONG = 60000L;
    public static final double M_IN_KM_DOUBLE = 1000.0d;
    public static final double EAST_AZIMUTH_IN_DEG_DOUBLE = 90.0d;
    public static final int DEFAULT_QUADRANT_SEGMENTS = 6;
    public static final int DEFAULT_MIN_STRIKE_COUNT = 3;
    public static final double DEFAULT_VECTOR_LENGTH_IN_M = 2000.0d;
    public static final double ONE_EIGHTY_DEGREES_DOUBLE = 180.0d;
    public static final double THREE_SIXTY_DEGREES_DOUBLE = 360.0d;
    public static final double TWO_DOUBLE = 2.0d;
    public static final double DEFAULT_MIN_TIME_IN_MIN_DOUBLE = 0.0d;
    public static final double DEFAULT_MAX_TIME_IN_MIN_DOUBLE = 60.0d;
    public static final double DEFAULT_TIME_STEP_IN_MIN_DOUBLE = 15.0d;
    public static final double MS_IN_MIN_DOUBLE = MS_PER_MIN_LONG;
    public static final double MIN_IN_HR_DOUBLE = 60.0d;
    /**
     * Written in place of a latitude or longitude that is NaN or infinite.
     */
    public static final float DEFAULT_BAD_ORDINATE_VALUE = -999.0F;
    private static final int NEW_STORM_HISTORY_LENGTH = 5;
    private static final int NEW_STORM_LIGHTNING_COUNT = 10;
    private static final double DTOR = 0.01745329252d;
    static final String MISSING_INPUT = "missing input";
    private static final float DEFAULT_LOW_PROBABILITY = 0.1F;
    private static final float DEFAULT_MODERATE_PROBABILITY = 0.5F;
    private static final float DEFAULT_HIGH_PROBABILITY = 0.9F;
    /**
     * 43200000 ms is 12 hours, the file age at which real-time mode deletes netCDF files.
     */
    private static final long MAX_NETCDF_FILE_AGE_MS = 43200000L;
    /**
     * 400000 ms is 6 min 40 s, the largest allowed gap between a netCDF issue time and the run
     * time.
     */
    private static final long MAX_VII_TIME_TOLERANCE_MSEC = 400000L;
    private static final long MILLIS_PER_MINUTE = 60000L;

    /**
     * Origin of the data behind a storm risk polygon.
     */
    public enum StormRiskOrigin {
        /**
         * Written to features as ordinals, so the order of these constants must stay fixed.
         */
        LTNG_LLS_ONLY,
        LTNG_GLM_ONLY,
        RADAR_ONLY,
        MERGED_LLS,
        MERGED_GLM,
        UNKNOWN;
    }

    /**
     * Not instantiable.
     */
    private StormUtils() {
    }

    /**
     * Build a collection of GeoTools points, one for each good storm.
     *
     * @param thunderstorms input all checked-out Y from cache
     * @param stormTimes some times associated with the storms
     * @param isHistorical oh yes, we'll want to know this
     * @param featTbl storage for resulting storm centroid geometry object
     * @return a collection of features based on centroids
     */
    public static List<SimpleFeature> buildStormCentroidFeatures(
            final List<Thunderstorm> thunderstorms,
            final StormTimes stormTimes,
            final boolean isHistorical,
            final FeatureTable featTbl) {

        // Writes one point per storm. In historical mode every storm passes. Otherwise a storm
        // needs a usable translation and a reliability other than LOW.
        if (null == thunderstorms
                || null == stormTimes
                || null == featTbl) {
            throw new IllegalArgumentException(MISSING_INPUT);
        }
        final List<SimpleFeature> target = new ArrayList<>();

        /*
         * I want to save a point for ALL good storm IDs. I prefer to keep a single
         * list of features where all of the features in the list share a common
         * schema.
         */
        final SimpleFeatureType pointType = featTbl.getFeatureType();
        final SimpleFeatureBuilder featureBuilder = new SimpleFeatureBuilder(pointType);
        for (Thunderstorm item : thunderstorms) {

            // Storms added before the cut-off time are skipped. Storms with no added time are
            // always kept.
            if (null != stormTimes.getCutOffTime()) {
                Date addedTime = item.getAddedTime();
                if (null != addedTime
                        && addedTime.getTime() < stormTimes.getCutOffTime().getTime()) {
                    continue;
                }
            }

            LOGGER.trace("FROM buildStormCentroid to getVR in storm {} at {}",
                    item.getID(), stormTimes.getRunTime());
            GravUtils.VelocityReliability vr = item.getVelocityReliability();
            Velocity vel = buildVelocity(item);
            if (isHistorical
                    || (isGoodTranslation(vr, vel)
                    && (vr != GravUtils.VelocityReliability.LOW))) {
                featureBuilder.add(JtsGeo.newPoint(item.getCtrLat().floatValue(),
                        item.getCtrLon().floatValue()));
                featureBuilder.add(item.getID());
                featureBuilder.add(stormTimes.getCoarseTime());
                featureBuilder.add(stormTimes.getRunTime());

                // Historical features use the coarse time of the fine time and the fine time
                // itself as their valid times. Real-time features reuse the run's coarse time and
                // run time.
                if (isHistorical) {
                    featureBuilder.add(StormTimes.buildCoarseTime(stormTimes.getFineTime()));
                    featureBuilder.add(stormTimes.getFineTime());
                } else {
                    featureBuilder.add(stormTimes.getCoarseTime());
                    featureBuilder.add(stormTimes.getRunTime());
                }
                featureBuilder.add(featTbl.getTableName());
                featureBuilder.add(item.getFIPlist().size());

                featureBuilder.add(buildAgeInMin(item, stormTimes.getFineTime()));
                featureBuilder.add(vel.getVelX());
                featureBuilder.add(vel.getVelY());
                featureBuilder.add(item.getNDischgLastTimeStep());
                featureBuilder.add(item.getNNegCGLastTimeStep());
                featureBuilder.add(item.getNPosCGLastTimeStep());
                featureBuilder.add(item.getNNegICLastTimeStep());
                featureBuilder.add(item.getNPosICLastTimeStep());
                featureBuilder.add(item.getMaxFcstHorizonMin());
                // Reliability is stored as the enum ordinal, so reordering VelocityReliability
                // changes the stored values.
                featureBuilder.add(vr.ordinal());

                Float ctrLat = item.getCtrLat();
                Float ctrLon = item.getCtrLon();
                // A NaN or infinite centre is written as DEFAULT_BAD_ORDINATE_VALUE in the
                // latitude and longitude attributes. The geometry above still uses the raw values.
                if (Float.isNaN(ctrLat) || Float.isNaN(ctrLon)
                        || Float.isInfinite(ctrLat) || Float.isInfinite(ctrLon)) {
                    featureBuilder.add(DEFAULT_BAD_ORDINATE_VALUE);
                    featureBuilder.add(DEFAULT_BAD_ORDINATE_VALUE);
                } else {
                    featureBuilder.add(ctrLat);
                    featureBuilder.add(ctrLon);
                }

                featureBuilder.add(item.getNNegCGStrokesLastTimeStep());
                featureBuilder.add(item.getNPosCGStrokesLastTimeStep());
                featureBuilder.add(item.getNNegICPulsesLastTimeStep());
                featureBuilder.add(item.getNPosICPulsesLastTimeStep());
                featureBuilder.add(item.getNNegICPinPureICflashLastTimeStep());
                featureBuilder.add(item.getNPosICPinPureICflashLastTimeStep());

                target.add(featureBuilder.buildFeature(null));
            }

        }

        return target;
    }

    /**
     * Build a collection of GeoTools polygons
     * (triangles/rectangles/polygons in JTS terminology), one for each good
     * storm. Note also the handful of method parameters having (sometimes
     * collective) default values. NULL input values cause default values to be
     * used.
     *
     * @param thunderstorms input all checked-out Y from cache
     * @param stormTimes times, mostly the storm summary date/time UTC
     * @param featureTbl a handle to table which will be used to store these
     * features
     * @param isBuffers if true, buffer the points to be converted into polygons
     * @param isHulls if true, compute a single hull polygon for each checked-out
     * storm Y
     * @param isExteriorHulls if true, compute a single hull polygon for the
     * checked-out storm Y, based on buffers
     * @param isMergedHulls if true, combine all convex hull polyons into a
     * single polygon
     * @param minStrikeCount minimum strike count to output a polygon (null ok)
     * @param quadrantSegments number of segments in a quadrant of a circle (null
     * ok)
     * @param minBufferInM minimum buffer, in meters (ok to be null)
     * @param maxBufferInM maximum buffer, in meters (ok to be null)
     * @param extraBufferInM extra buffer, to be added in all cases (ok to be
     * null)
     * @return a collection of features, the polygons
     * @throws TransformException
     */
    public static List<SimpleFeature> buildStormPerimeterFeatures(
            final List<Thunderstorm> thunderstorms,
            final StormTimes stormTimes,
            final FeatureTable featureTbl,
            final boolean isBuffers,
            final boolean isHulls,
            final boolean isExteriorHulls,
            final boolean isMergedHulls,
            final Integer minStrikeCount,
            final Integer quadrantSegments,
            final Double minBufferInM,
            final Double maxBufferInM,
            final Double extraBufferInM)
            throws TransformException {

        // Builds one polygon per storm, or one merged polygon for all storms. The polygon comes
        // from flash buffers, a hull, or both. Storms with fewer flash points than the minimum are
        // skipped.
        if (null == thunderstorms
                || null == stormTimes) {
            throw new IllegalArgumentException(MISSING_INPUT);
        }
        final List<SimpleFeature> target = new ArrayList<>();

        final SimpleFeatureType polygonType = featureTbl.getFeatureType();
        final SimpleFeatureBuilder featureBuilder = new SimpleFeatureBuilder(polygonType);
        final GeometryFactory geometryFactory;
        geometryFactory = JtsGeo.GEOM_FACT;

        final List<FlashInitPt> flashInitPts = new ArrayList<>();
        final List<Coordinate> strikeCoordinates = new ArrayList<>();
        final Deque<Polygon> strikePolygons = new ArrayDeque<>();
        final Deque<Polygon> mergePolygons = new ArrayDeque<>();

        int mergeId = 0;
        int totalAgeInMin = 0;
        int totalStrikeCtr = 0;
        Coordinate coordinate;
        double bufferInDeg;

        GeodeticCalculator geodeticCalculator = new GeodeticCalculator();

        // A null minimum or segment count falls back to the defaults, 3 flash points and 6
        // segments per quadrant.
        final int workMinStrikeCount = null == minStrikeCount
                ? DEFAULT_MIN_STRIKE_COUNT
                : minStrikeCount;
        final int workQuadrantSegments = null == quadrantSegments
                ? DEFAULT_QUADRANT_SEGMENTS
                : quadrantSegments;

        for (Thunderstorm thunderstormItem : thunderstorms) {
            if (null != stormTimes.getCutOffTime()) {
                Date addedTime = thunderstormItem.getAddedTime();
                if (null != addedTime
                        && addedTime.getTime() < stormTimes.getCutOffTime().getTime()) {
                    continue;
                }
            }

            flashInitPts.clear();
            flashInitPts.addAll(thunderstormItem.getFIPlist());
            if (workMinStrikeCount > flashInitPts.size()) {
                continue;
            }
            strikePolygons.clear();
            strikeCoordinates.clear();
            for (FlashInitPt FlashInitPtItem : flashInitPts) {
                PtTime pt = FlashInitPtItem.getOwnPtr();
                coordinate = new Coordinate(pt.getLonDeg(), pt.getLatDeg());
                strikeCoordinates.add(coordinate);
                if (isBuffers) {
                    double bufferInM;
                    if (pt instanceof LD) {
                        LD ld = (LD) pt;
                        // The radius rules match the risk method, but no forecast expansion is
                        // added here.
                        bufferInM = ((double) ld.getSemiMajorEllipseKm()) * M_IN_KM_DOUBLE;
                    } else if (pt instanceof GLMFlashToPtTime) {
                        GLMFlashToPtTime gf = (GLMFlashToPtTime) pt;
                        bufferInM = Math.sqrt(gf.getGLMflash().getFlashAreaKm2()) * M_IN_KM_DOUBLE;
                    } else {
                        bufferInM = M_IN_KM_DOUBLE;
                    }
                    if (null != minBufferInM) {
                        bufferInM = Math.max(minBufferInM, bufferInM);
                    }
                    if (null != extraBufferInM) {
                        bufferInM += extraBufferInM;
                    }
                    if (null != maxBufferInM) {
                        bufferInM = Math.min(maxBufferInM, bufferInM);
                    }
                    // Flashes with a final radius of zero or less get no circle, though their
                    // point still feeds a hull built from raw points.
                    if (0.0d < bufferInM) {
                        geodeticCalculator.setStartingGeographicPoint(pt.getLonDeg(), pt.getLatDeg());
                        geodeticCalculator.setDirection(EAST_AZIMUTH_IN_DEG_DOUBLE, bufferInM);
                        bufferInDeg = Math.abs(pt.getLonDeg() - geodeticCalculator.getDestinationPosition().getOrdinate(0));
                        strikePolygons.add((Polygon) geometryFactory.createPoint(coordinate).buffer(bufferInDeg, workQuadrantSegments));
                    }
                }
            }
            if (isHulls) {
                Geometry convexHull;
                // The hull is built from the circles only when exterior hulls are requested and at
                // least one circle exists; otherwise it is built from the raw flash points.
                // Collinear or single points give a non-polygon hull, which is logged and left
                // out.
                if (isExteriorHulls && !strikePolygons.isEmpty()) {
                    convexHull = geometryFactory.createMultiPolygon(
                            strikePolygons.toArray(new Polygon[0])).convexHull();
                } else {
                    convexHull = geometryFactory.createMultiPointFromCoords(
                            strikeCoordinates.toArray(new Coordinate[0])).convexHull();
                }
                // The hull goes to the front, so it leads the set that is dissolved.
                if (convexHull instanceof Polygon) {
                    strikePolygons.addFirst((Polygon) convexHull);
                } else {
                    LOGGER.debug("ConvexHull (1) is not a polygon, but is: {}", convexHull.getClass());
                }
            }
            // In merged mode, one feature is written after the loop. It carries the largest storm
            // ID, the largest age and the summed flash count.
            if (isMergedHulls) {
                mergePolygons.addAll(strikePolygons);
                mergeId = Math.max(mergeId, thunderstormItem.getID());
                totalAgeInMin = Math.max(totalAgeInMin, buildAgeInMin(thunderstormItem, stormTimes.getCoarseTime()));
                totalStrikeCtr += flashInitPts.size();
            } else {
                try {
                    // If the TopologyException comes while computing the first value, nothing has
                    // been added to the builder yet, and the storm is dropped.
                    featureBuilder.add(GeoUtils.intersectAndDissolvePolygons(strikePolygons));
                    featureBuilder.add(thunderstormItem.getID());
                    featureBuilder.add(stormTimes.getCoarseTime());
                    featureBuilder.add(stormTimes.getFineTime());
                    featureBuilder.add(stormTimes.getCoarseTime());
                    featureBuilder.add(stormTimes.getFineTime());
                    featureBuilder.add(featureTbl.getTableName());
                    featureBuilder.add(flashInitPts.size());
                    featureBuilder.add(buildAgeInMin(thunderstormItem, stormTimes.getCoarseTime()));

                    target.add(featureBuilder.buildFeature(null));
                } catch (TopologyException e) {
                    // do not ADD!
                    // hope to do better sometimes, but good to know when intersectAndDissolvePolygs failed...
                    LOGGER.warn("STORM_PERIMETER failed union ID={} nPolygons={}: {}", 
                            thunderstormItem.getID(), strikePolygons.size(),  e.getMessage(), e); 
                }
            }
        }
        // No merged feature is written when no storm contributed a polygon.
        if (isMergedHulls && !mergePolygons.isEmpty()) {
            try {
            featureBuilder.add(GeoUtils.intersectAndDissolvePolygons(mergePolygons));
            featureBuilder.add(mergeId);
            featureBuilder.add(stormTimes.getCoarseTime());
            featureBuilder.add(stormTimes.getFineTime());
            featureBuilder.add(stormTimes.getCoarseTime());
            featureBuilder.add(stormTimes.getFineTime());
            featureBuilder.add(featureTbl.getTableName());
            featureBuilder.add(totalStrikeCtr);
            featureBuilder.add(totalAgeInMin);
            target.add(featureBuilder.buildFeature(null));
              } catch (TopologyException e) {
                    // do not ADD!
                    // hope to do better sometimes, but good to know when intersectAndDissolvePolygs failed...
                    LOGGER.warn("STORM_PERIMETER_MERGED failed union ID={} nPolygons={}: {}", 
                            mergeId, mergePolygons.size(),  e.getMessage(), e); 
                }
           
        }
        return target;
    }

    /**
     * Create risk polygons for each forecast horizon.
     *
     * @param thunderstorms
     * @param stormTimes
     * @param isHistorical
     * @param featTbl
     * @param minStrikeCount
     * @param quadrantSegments
     * @param minBufferInM
     * @param maxBufferInM
     * @param extraBufferInM
     * @param expansionK
     * @param expansionX
     * @param minHorizonMin
     * @param maxHorizonMin
     * @param hrzStepMin
     * @return a collection of forecast features
     */
    public static List<SimpleFeature> buildStormRiskFeatures(
            final List<Thunderstorm> thunderstorms,
            final StormTimes stormTimes,
            final boolean isHistorical,
            final FeatureTable featTbl,
            final Integer minStrikeCount,
            final Integer quadrantSegments,
            final Double minBufferInM,
            final Double maxBufferInM,
            final Double extraBufferInM,
            final Double expansionK,
            final Double expansionX,
            final Double minHorizonMin,
            final Double maxHorizonMin,
            final Double hrzStepMin) throws TransformException {

        // Emits one risk polygon per storm per forecast horizon. Each storm's flash points are
        // translated along its velocity and buffered, and the hull of the buffers becomes the
        // polygon. The values are added in the order of the table's feature type, and that order
        // must match its schema.
        if (null == thunderstorms
                || null == stormTimes
                || null == featTbl) {
            throw new IllegalArgumentException(MISSING_INPUT);
        }
        final List<SimpleFeature> target = new ArrayList<>();

        final SimpleFeatureType polygonType = featTbl.getFeatureType();
        final GeometryFactory geometryFactory;
        geometryFactory = JtsGeo.GEOM_FACT;
        final SimpleFeatureBuilder featureBuilder = new SimpleFeatureBuilder(polygonType);

        final double workMinTimeInMin = null == minHorizonMin ? DEFAULT_MIN_TIME_IN_MIN_DOUBLE : minHorizonMin;
        final double workMaxTimeInMin = null == maxHorizonMin ? DEFAULT_MAX_TIME_IN_MIN_DOUBLE : maxHorizonMin;
        final double workTimeStepInMin = null == hrzStepMin ? DEFAULT_TIME_STEP_IN_MIN_DOUBLE : hrzStepMin;
        Date forecastFineTime;
        Date forecastCoarseTime;

        Calendar workCalendar;
        // The loop includes the maximum horizon. The defaults 0, 60 and 15 give horizons 0, 15,
        // 30, 45 and 60. The step must be positive or the loop never ends. The horizon is
        // accumulated in doubles, so a step that is not exactly representable can drift past the
        // maximum.
        for (double timeInMin = workMinTimeInMin; timeInMin <= workMaxTimeInMin; timeInMin += workTimeStepInMin) {

            workCalendar = Calendar.getInstance();
            if (!isHistorical) {
                workCalendar.setTime(stormTimes.getFineTime());
            } else {
                workCalendar.setTime(stormTimes.getRunTime());
            }
            // Forecast times start from the fine time in real-time mode and from the run time in
            // historical mode. The horizon in milliseconds is cast to int, so horizons must stay
            // below about 35791 minutes.
            workCalendar.add(Calendar.MILLISECOND, (int) (timeInMin * MS_IN_MIN_DOUBLE));
            forecastFineTime = workCalendar.getTime();
            forecastCoarseTime = StormTimes.buildCoarseTime(forecastFineTime);

            List<FlashInitPt> flashInitPts = new ArrayList<>();
            Deque<Polygon> strikePolygons = new ArrayDeque<>();

            int totalAgeInMin = 0;
            int totalStrikeCtr = 0;

            double translateDistanceInM;
            double translateAzimuthInDeg;
            double translateBearingInDeg;
            double distancePerMinInM;
            double lengthInM;

            GeodeticCalculator geodeticCalculator = new GeodeticCalculator();

            double expansionInKm;
            PtTime pt;

            final int workMinStrikeCount = null == minStrikeCount
                    ? DEFAULT_MIN_STRIKE_COUNT
                    : minStrikeCount;
            final int workQuadrantSegments = null == quadrantSegments
                    ? DEFAULT_QUADRANT_SEGMENTS
                    : quadrantSegments;

            for (Thunderstorm thunderstormItem : thunderstorms) {

                if (null != stormTimes.getCutOffTime()) {
                    Date addedTime = thunderstormItem.getAddedTime();
                    if (null != addedTime
                            && addedTime.getTime() < stormTimes.getCutOffTime().getTime()) {
                        continue;
                    }
                }

                LOGGER.trace("FROM buildStormRisk to getVR in storm {} at {}", thunderstormItem.getID(), stormTimes.getRunTime());
                GravUtils.VelocityReliability vr = thunderstormItem.getVelocityReliability();
                Velocity vel = buildVelocity(thunderstormItem);
                flashInitPts.clear();
                flashInitPts.addAll(thunderstormItem.getFIPlist());
                // storms with few recent flashes are used only when they have a corrected velocity
                boolean useInForecast = true;
                // A storm with fewer than min flashes in the last time step, and with fewer than
                // twice min flash points overall, is kept only if it had at least one recent flash
                // and has a corrected velocity. With min 3, a storm with 2 recent flashes and 5
                // points goes through that check. The same storm with 6 points is kept without it.
                int latestFlashCnt = thunderstormItem.getNDischgLastTimeStep();
                if (workMinStrikeCount > latestFlashCnt
                        && 2 * workMinStrikeCount > flashInitPts.size()) {

                    if (0 == latestFlashCnt
                            || Double.isNaN(vel.getCorVelX())
                            || Double.isNaN(vel.getCorVelY())) {
                        useInForecast = false;
                    }
                    if (!useInForecast) {
                        continue;
                    }
                }
                translateDistanceInM = 0.0d;
                translateAzimuthInDeg = 0.0d;
                boolean isGoodTranslation = true;
                // At horizon 0, nothing is translated and velocity quality does not matter. At
                // later horizons, a storm is dropped if its velocity is unusable, or if the
                // horizon is beyond the cap from buildVelocity.
                if (0.0d < timeInMin) {
                    if (!isGoodTranslation(vr, vel)) {
                        isGoodTranslation = false;
                    } else if (timeInMin > vel.getActualMaxHorizon()) {
                        isGoodTranslation = false;
                    } else {
                        // The speed is treated as km per hour. It is multiplied by 1000 to get
                        // metres and divided by 60 to get metres per minute. For example, velX 30
                        // and velY 40 give 50 km/h, which is about 833.3 m per minute, so 12500 m
                        // at a 15-minute horizon.
                        lengthInM = Math.sqrt(
                                Math.pow(Math.abs(vel.getVelY()), TWO_DOUBLE)
                                + Math.pow(Math.abs(vel.getVelX()), TWO_DOUBLE)
                        ) * M_IN_KM_DOUBLE;
                        distancePerMinInM = lengthInM / MIN_IN_HR_DOUBLE;
                        translateDistanceInM = timeInMin * distancePerMinInM;
                        // atan2(x, y) gives the clockwise angle from north, with velX pointing
                        // east and velY north. For example, (30, 40) gives about 36.87 degrees,
                        // which is the azimuth GeodeticCalculator takes.
                        translateBearingInDeg = Math.toDegrees(Math.atan2(vel.getVelX(), vel.getVelY()));
                        translateAzimuthInDeg = (ONE_EIGHTY_DEGREES_DOUBLE < translateBearingInDeg)
                                ? THREE_SIXTY_DEGREES_DOUBLE - translateBearingInDeg
                                : translateBearingInDeg;
                    }
                }
                if (!isGoodTranslation) {
                    continue;
                }
                strikePolygons.clear();
                final double expansionK_ = expansionK;
                final double expansionX_ = expansionX;
                // expansionK and expansionX must be non-null because they are unboxed here. The
                // growth is K times the horizon to the power X, in km. For example, K 0.5 and X 1
                // at 30 minutes add 15 km. At horizon 0 it adds nothing when X is above zero, and
                // adds K when X is zero, since 0 to the power 0 is 1.
                expansionInKm = expansionK_ * Math.pow(timeInMin, expansionX_);
                
                // Generate a predicted centroid
                double ctrLat = thunderstormItem.getCtrLat();
                double ctrLon = thunderstormItem.getCtrLon();
                Coordinate centroidAtValidTime = null;
                boolean ctrPropagated = false;
                if (timeInMin == 10.0d) {
                    LOGGER.trace("TS {} at {}: propagate {} FIPs; latest ltng = {}; in dwell time = {}",
                        thunderstormItem.getID(),
                        stormTimes.getRunTime(),
                        flashInitPts.size(),
                        thunderstormItem.getNDischgLastTimeStep(),
                        thunderstormItem.getCurrentDischgCnt());
                }
                int zeroBuffer = 0;
                boolean isLd = false;
                boolean isGLM = false;
                for (FlashInitPt FlashInitPtItem : flashInitPts) {
                    Coordinate coordinate;
                    pt = FlashInitPtItem.getOwnPtr();
                    // With no translation, every flash keeps its own position. The reported
                    // centroid is then the last flash point's location, not the storm centre,
                    // which is used only when a translation exists.
                    if (0.0d == translateDistanceInM) {
                        coordinate = new Coordinate(pt.getLonDeg(), pt.getLatDeg(), 0.0d);
                        centroidAtValidTime = coordinate;
                    } else {
                        final double startingLon = pt.getLonDeg();
                        final double startingLat = pt.getLatDeg();
                        geodeticCalculator.setStartingGeographicPoint(startingLon, startingLat);
                        geodeticCalculator.setDirection(translateAzimuthInDeg, translateDistanceInM);
                        coordinate = new Coordinate(
                                geodeticCalculator.getDestinationPosition().getOrdinate(0),
                                geodeticCalculator.getDestinationPosition().getOrdinate(1),
                                0.0d);
                        // The storm centre is translated only once per storm, since the
                        // translation is the same for every flash point.
                        if (!ctrPropagated) {
                            // Generate a predicted centroid
                            geodeticCalculator.setStartingGeographicPoint(ctrLon, ctrLat);
                            geodeticCalculator.setDirection(translateAzimuthInDeg, translateDistanceInM);
                            centroidAtValidTime = new Coordinate(
                                    geodeticCalculator.getDestinationPosition().getOrdinate(0),
                                    geodeticCalculator.getDestinationPosition().getOrdinate(1), 0.0d);
                            ctrPropagated = true;
                        }
                    }

                    // JTS buffer is in terms of angular degrees -- remember to convert meters to degrees. (ick)
                    double bufferInM;
                    // The base radius comes from the source type. For LD it is the semi-major
                    // ellipse axis in km, times 1000. For GLM it is the square root of the flash
                    // area, so 100 km² gives 10000 m. Any other source gets 1000 m. The isLd and
                    // isGLM flags decide the origin value written later.
                    if (pt instanceof LD) {
                        LD ld = (LD) pt;
                        bufferInM = ((double) ld.getSemiMajorEllipseKm()) * M_IN_KM_DOUBLE;
                        isLd = true;
                    } else if (pt instanceof GLMFlashToPtTime) {
                        GLMFlashToPtTime gf = (GLMFlashToPtTime) pt;
                        bufferInM = Math.sqrt(gf.getGLMflash().getFlashAreaKm2()) * M_IN_KM_DOUBLE;
                        isGLM = true;
                    } else {
                        bufferInM = M_IN_KM_DOUBLE;
                    }
                    // The order matters. The minimum is applied first, then the extra amount is
                    // added, and the maximum caps the sum. For example, a base of 500 with min
                    // 1000, extra 300 and max 1200 gives 1200.
                    if (null != minBufferInM) {
                        bufferInM = Math.max(minBufferInM, bufferInM);
                    }
                    if (null != extraBufferInM) {
                        bufferInM += extraBufferInM;
                    }
                    if (null != maxBufferInM) {
                        bufferInM = Math.min(maxBufferInM, bufferInM);
                    }
                    // The forecast expansion is added after the maximum cap, so it is never
                    // capped. A radius of zero or less creates no circle for that flash.
                    bufferInM += (M_IN_KM_DOUBLE * expansionInKm);
                    if (0.0d < bufferInM) {
                        final double startingLon = pt.getLonDeg();
                        final double startingLat = pt.getLatDeg();
                        geodeticCalculator.setStartingGeographicPoint(startingLon, startingLat);
                        geodeticCalculator.setDirection(EAST_AZIMUTH_IN_DEG_DOUBLE, bufferInM);
                        // JTS buffers in the units of the coordinates, which are degrees. This
                        // radius is the longitude change after walking bufferInM due east. At 60
                        // degrees latitude, 1000 m is about 0.018 degrees of longitude. The same
                        // 0.018 degrees north-south covers about 2000 m, so circles stretch in
                        // latitude away from the equator.
                        double bufferInDeg = Math.abs(startingLon
                                - geodeticCalculator.getDestinationPosition().getOrdinate(0));
                        strikePolygons.add((Polygon) geometryFactory.createPoint(coordinate).buffer(bufferInDeg, workQuadrantSegments));
                    } else {
                        zeroBuffer++;
                    }

                }
                // Flashes whose final radius is zero or less are counted only to be reported, and
                // only at the 10-minute horizon.
                if (zeroBuffer > 0 && timeInMin == 10.0d) {
                    LOGGER.debug("TS {} at {}: {} / {} FIPs had zero buffer", 
                            thunderstormItem.getID(), stormTimes.getRunTime(), zeroBuffer, flashInitPts.size());
                }
                // The hull of all flash circles is the storm polygon. If there are no circles, or
                // the hull degenerates to a non-polygon, the storm gives no feature at this
                // horizon.
                Polygon[] polyArr = GeometryFactory.toPolygonArray(strikePolygons);
                Geometry geom = geometryFactory.createMultiPolygon(polyArr).convexHull();
                
                if (geom instanceof Polygon) {
                    totalStrikeCtr = flashInitPts.size();
                    totalAgeInMin = buildAgeInMin(thunderstormItem, forecastCoarseTime);
                    try {
                        featureBuilder.add(geom);
                        featureBuilder.add(thunderstormItem.getID());

                        featureBuilder.add(stormTimes.getCoarseTime());
                        featureBuilder.add(stormTimes.getFineTime());
                        featureBuilder.add(forecastCoarseTime);
                        featureBuilder.add(forecastFineTime);

                        featureBuilder.add(featTbl.getTableName());
                        // STRIKECTR, this is compatible with buildStormPerim...
                        featureBuilder.add(totalStrikeCtr);
                        // AGE, this is also compatible with buildStormPerim...
                        featureBuilder.add(totalAgeInMin);

                        // rawVx, rawVy compatible with Centroid if displayable...
                        featureBuilder.add(vel.getVelX());
                        featureBuilder.add(vel.getVelY());

                        // discharge counts are not set here
                        featureBuilder.add(0);
                        featureBuilder.add(0);
                        featureBuilder.add(0);
                        featureBuilder.add(0);
                        featureBuilder.add(0);

                        // HORIZON compatible with Centroid-> Forecast horizon
                        int actualHorizon = (int) timeInMin;
                        featureBuilder.add(actualHorizon);
                        featureBuilder.add(vr.ordinal());
                        if (centroidAtValidTime != null) {
                            featureBuilder.add(centroidAtValidTime.y);
                            featureBuilder.add(centroidAtValidTime.x);
                        } else {
                            featureBuilder.add(0.0F);
                            featureBuilder.add(0.0F);
                        }

                        // The origin is stored as the enum ordinal, so reordering StormRiskOrigin
                        // changes the stored values.
                        if (isLd) {
                            featureBuilder.add(StormRiskOrigin.LTNG_LLS_ONLY.ordinal());
                        } else if (isGLM) {
                            featureBuilder.add(StormRiskOrigin.LTNG_GLM_ONLY.ordinal());
                        } else {
                            featureBuilder.add(StormRiskOrigin.UNKNOWN.ordinal());
                        }

                        // Storm severity at the forecast time
                        DateTime dt = new DateTime(stormTimes.getRunTime().getTime() + (long) timeInMin * 60000L, DateTimeZone.UTC);
                        boolean svr = thunderstormItem.isSevereAtForecastTime(dt);
                        featureBuilder.add(svr);

                        // Default probability
                        featureBuilder.add(DEFAULT_LOW_PROBABILITY);

                        target.add(featureBuilder.buildFeature(null));
                    } catch (TopologyException e) {
                        // do not ADD!
                        LOGGER.warn("STORM_RISK FAILURE:(1) storm {} at {}, horizon = {}", thunderstormItem.getID(), stormTimes.getRunTime(), (int) timeInMin);
                    }
                    strikePolygons.addFirst((Polygon) geom);
                    totalAgeInMin = Math.max(totalAgeInMin, buildAgeInMin(thunderstormItem, forecastCoarseTime));
                    
                } else {
                    LOGGER.debug("ConvexHull (2) is not a polygon, but is: {}", geom.getClass());
                }
            }
        }
        return target;
    }

    /**
     * Build a collection of lightning initiation points, all of which are part
     * of an active storm.
     *
     * Plots all recent storm FIPs.
     *
     * @param thunderstorms input all checked-out Y from cache
     * @param fineTime lightning run time
     * @param coarseTime floor(fineTime)
     * @param featTbl storage for points
     * @param cutoffTime storms added before this time are skipped (null ok)
     * @return a collection of mighty points indeed
     */
    public static List<SimpleFeature> buildStormStrikesFeatures(
            final List<Thunderstorm> thunderstorms,
            final Date fineTime,
            final Date coarseTime,
            final FeatureTable featTbl,
            final Date cutoffTime) {

        // Writes one multipoint per storm from its recent flash points only. Velocities and counts
        // are zero placeholders. A storm with no recent points still gets an empty multipoint.
        if (null == thunderstorms
                || null == fineTime
                || null == coarseTime) {
            throw new IllegalArgumentException(MISSING_INPUT);
        }
        final List<SimpleFeature> target = new ArrayList<>();

        final SimpleFeatureType multiPointType = featTbl.getFeatureType();
        final GeometryFactory geometryFactory;
        geometryFactory = JtsGeo.GEOM_FACT;
        final SimpleFeatureBuilder featureBuilder = new SimpleFeatureBuilder(multiPointType);

        final List<FlashInitPt> flashInitPts = new ArrayList<>();
        final List<Coordinate> coordinates = new ArrayList<>();
        Coordinate coordinate;
        PtTime pt;
        MultiPoint geom;

        for (Thunderstorm thunderstormItem : thunderstorms) {
            if (null != cutoffTime) {
                Date addedTime = thunderstormItem.getAddedTime();
                if (null != addedTime
                        && addedTime.getTime() < cutoffTime.getTime()) {
                    continue;
                }
            }

            flashInitPts.clear();
            coordinates.clear();
            flashInitPts.addAll(thunderstormItem.getRecentFIPlist());
            for (FlashInitPt FlashInitPtItem : flashInitPts) {
                pt = FlashInitPtItem.getOwnPtr();
                coordinate = new Coordinate(pt.getLonDeg(), pt.getLatDeg());
                coordinates.add(coordinate);
            }
            geom = geometryFactory.createMultiPointFromCoords(coordinates.toArray(new Coordinate[0]));
            // SRID 4326 marks the points as WGS84 longitude and latitude.
            geom.setSRID(4326);
            featureBuilder.add(geom);
            featureBuilder.add(thunderstormItem.getID());

            featureBuilder.add(coarseTime);
            featureBuilder.add(fineTime);
            featureBuilder.add(coarseTime);
            featureBuilder.add(fineTime);

            featureBuilder.add(featTbl.getTableName());
            featureBuilder.add(flashInitPts.size());
            featureBuilder.add(buildAgeInMin(thunderstormItem, coarseTime));

            featureBuilder.add(0.0F);
            featureBuilder.add(0.0F);

            featureBuilder.add(0);
            featureBuilder.add(0);
            featureBuilder.add(0);
            featureBuilder.add(0);
            featureBuilder.add(0);
            featureBuilder.add(0);
            featureBuilder.add(0);

            featureBuilder.add(thunderstormItem.getCtrLat());
            featureBuilder.add(thunderstormItem.getCtrLon());

            target.add(featureBuilder.buildFeature(null));
        }

        return target;
    }

    static boolean isGoodTranslation(
            final GravUtils.VelocityReliability vr,
            Velocity vel) {

        // A translation is usable only if both components are finite and not both zero, and the
        // reliability is neither UNPHYSICAL nor NOT_AVAILABLE. LOW reliability passes this test;
        // callers that reject it check for it separately.
        return !Double.isNaN(vel.getVelX())
                && !Double.isNaN(vel.getVelY())
                && !Double.isInfinite(vel.getVelX())
                && !Double.isInfinite(vel.getVelY())
                && (0.0d != vel.getVelX()
                || 0.0d != vel.getVelY())
                && !GravUtils.VelocityReliability.UNPHYSICAL.equals(vr)
                && !GravUtils.VelocityReliability.NOT_AVAILABLE.equals(vr);
    }

    /**
     * For each storm returns a single displacement vector as a GeoTools
     * geometry. This geometry, along with a number of attributes will be stored
     * as features inside the provided FeatureTable.
     *
     * Provides only displacement vectors for storms having "good" displacement
     * vectors.
     *
     * @param thunderstorms input all checked-out Y from cache
     * @param stormTimes storm run time, storm full time, and champ data valid
     * time
     * @param featTbl storage for the results
     * @param minLengthInM minimum vector length, in meters (ok to be null)
     * @param maxLengthInM maximum vector length, in meters (ok to be null)
     * @param extraLengthInM extra length to add to vector (ok to be null)
     * @return a collection of features, each of which represents displacement
     * for a single active storm
     * @throws TransformException on math, we hope not
     */
    public static List<SimpleFeature> buildStormVectorFeatures(
            final List<Thunderstorm> thunderstorms,
            final StormTimes stormTimes,
            final FeatureTable featTbl,
            final Double minLengthInM,
            final Double maxLengthInM,
            final Double extraLengthInM) throws TransformException {

        // Writes one line per storm from its centre along the velocity. The base length is the
        // distance covered in one hour: 30 and 40 km/h give 50000 m. Storms without a usable
        // translation are skipped.
        if (null == thunderstorms
                || null == stormTimes) {
            throw new IllegalArgumentException(MISSING_INPUT);
        }

        final List<SimpleFeature> target = new ArrayList<>();
        final SimpleFeatureType lineType = featTbl.getFeatureType();
        final GeometryFactory geometryFactory;
        geometryFactory = JtsGeo.GEOM_FACT;
        final SimpleFeatureBuilder featureBuilder = new SimpleFeatureBuilder(lineType);

        double lengthInM;
        double bearingInDeg;
        double azimuthInDeg;

        GeodeticCalculator geodeticCalculator = new GeodeticCalculator();

        for (Thunderstorm thunderstormItem : thunderstorms) {
            if (null != stormTimes.getCutOffTime()) {
                Date addedTime = thunderstormItem.getAddedTime();
                if (null != addedTime
                        && addedTime.getTime() < stormTimes.getCutOffTime().getTime()) {
                    continue;
                }
            }

            LOGGER.trace("FROM buildStormVector to getVR in storm {}", thunderstormItem.getID());
            GravUtils.VelocityReliability vr = thunderstormItem.getVelocityReliability();
            Velocity vel = buildVelocity(thunderstormItem);
            if (isGoodTranslation(vr, vel)) {
                lengthInM = Math.sqrt(
                        Math.pow(Math.abs(vel.getVelY()), TWO_DOUBLE)
                        + Math.pow(Math.abs(vel.getVelX()), TWO_DOUBLE)
                ) * M_IN_KM_DOUBLE;
                // The minimum is applied first, then the extra amount is added, and the maximum
                // caps the result.
                if (null != minLengthInM) {
                    lengthInM = Math.max(minLengthInM, lengthInM);
                }
                if (null != extraLengthInM) {
                    lengthInM += extraLengthInM;
                }
                if (null != maxLengthInM) {
                    lengthInM = Math.min(maxLengthInM, lengthInM);
                }

                bearingInDeg = Math.toDegrees(Math.atan2(vel.getVelX(), vel.getVelY()));
                azimuthInDeg = (ONE_EIGHTY_DEGREES_DOUBLE < bearingInDeg)
                        ? (THREE_SIXTY_DEGREES_DOUBLE - bearingInDeg)
                        : bearingInDeg;

                // The start point is the centre rounded to float. The line's first coordinate is
                // read back from the calculator, so it matches the point that was walked from.
                geodeticCalculator.setStartingGeographicPoint(
                        thunderstormItem.getCtrLon().floatValue(),
                        thunderstormItem.getCtrLat().floatValue());
                geodeticCalculator.setDirection(azimuthInDeg, lengthInM);
                final Coordinate fromLocation = new Coordinate(
                        geodeticCalculator.getStartingPosition().getOrdinate(0),
                        geodeticCalculator.getStartingPosition().getOrdinate(1)
                );
                final Coordinate toLocation = new Coordinate(
                        geodeticCalculator.getDestinationPosition().getOrdinate(0),
                        geodeticCalculator.getDestinationPosition().getOrdinate(1)
                );
                LineString geom;
                geom = geometryFactory.createLineString(new Coordinate[]{fromLocation, toLocation});
                geom.setSRID(4326);
                featureBuilder.add(geom);

                featureBuilder.add(thunderstormItem.getID());

                featureBuilder.add(stormTimes.getCoarseTime());
                featureBuilder.add(stormTimes.getFineTime());

                // The forecast time is the fine time plus the storm's maximum forecast horizon.
                // For example, 45 minutes adds 2700000 ms.
                final Date forecastTime = new Date(stormTimes.getFineTime().getTime()
                        + (thunderstormItem.getMaxFcstHorizonMin() * MS_PER_MIN_LONG));
                // VALIDTIME for forecast vectors should always be coarse...
                featureBuilder.add(StormTimes.buildCoarseTime(forecastTime));
                featureBuilder.add(forecastTime);

                featureBuilder.add(featTbl.getTableName());
                // STRIKECTR, this is compatible with buildStormPerim...
                featureBuilder.add(thunderstormItem.getFIPlist().size());
                // AGE, this is also compatible with buildStormPerim...
                featureBuilder.add(buildAgeInMin(thunderstormItem, stormTimes.getCoarseTime()));

                // rawVx, rawVy compatible with Centroid if displayable...
                featureBuilder.add(vel.getVelX());
                featureBuilder.add(vel.getVelY());

                // discharge counts of the last time step
                featureBuilder.add(thunderstormItem.getNDischgLastTimeStep());
                featureBuilder.add(thunderstormItem.getNNegCGLastTimeStep());
                featureBuilder.add(thunderstormItem.getNPosCGLastTimeStep());
                featureBuilder.add(thunderstormItem.getNNegICLastTimeStep());
                featureBuilder.add(thunderstormItem.getNPosICLastTimeStep());

                // HORIZON compatible with Centroid-> Forecast horizon
                featureBuilder.add(thunderstormItem.getMaxFcstHorizonMin());
                featureBuilder.add(vr.ordinal());
                Float ctrLat = thunderstormItem.getCtrLat();
                Float ctrLon = thunderstormItem.getCtrLon();
                if (Float.isNaN(ctrLat) || Float.isNaN(ctrLon)
                        || Float.isInfinite(ctrLat) || Float.isInfinite(ctrLon)) {
                    featureBuilder.add(DEFAULT_BAD_ORDINATE_VALUE);
                    featureBuilder.add(DEFAULT_BAD_ORDINATE_VALUE);
                } else {
                    featureBuilder.add(ctrLat);
                    featureBuilder.add(ctrLon);
                }

                target.add(featureBuilder.buildFeature(null));

            } // else skip bad or missing motion vector.
        }
        return target;
    }

    /**
     * Return time between now and storm's creation, in minutes.
     *
     * @param thunderstorm the storm
     * @param nowTime what time is it now
     * @return storm's age, in minutes
     */
    public static int buildAgeInMin(
            final Thunderstorm thunderstorm,
            final Date nowTime) {
        if ((null == thunderstorm) || (null == nowTime)) {
            throw new IllegalArgumentException(MISSING_INPUT);
        }

        // Ages are whole minutes, truncated, and never negative. A storm created at 10:00:00 is 7
        // minutes old at 10:07:59, and a creation time after nowTime gives 0.
        return (int) (Math.max(nowTime.getTime()
                - thunderstorm.getCreatedTime().getTime(), 0L) / MS_PER_MIN_LONG);
    }

    /**
     * Create polygons for each forecast horizon, merging lightning-based
     * polygons with VII polygons.
     *
     * @param thunderstorms list of checked-out storms
     * @param stormTimes time of storm's creation, time of VII product
     * @param isHistorical if true, reprocess mode
     * @param featTbl table with definition for forecast storm polygons
     * @param minStrikeCount number of required strikes to consider as storm
     * @param quadrantSegments polygon-buffering parameter, nr of seqments per
     * quadrant
     * @param minBufferInM minimum radius of new polygon
     * @param maxBufferInM maximum radius of new polygon
     * @param extraBufferInM amount to add to polygon at this horizon
     * @param expansionK flash-centered radius will be multiplied by k
     * expansionX
     * @param expansionX flash-centered radius will be multiplied by k
     * expansionX
     * @param minHorizonMin first forecast horizon, in minutes
     * @param maxHorizonMin last forecast horizon, in minutes
     * @param hrzStepMin horizon step, in minutes
     * @param maxVIIhorizonMinutes max lead time for VII
     * @param flUpdIntvlSec FL update interval in sec
     * @param viiCacheSize number of VII lists kept in the cache
     * @param viiPolygonMap forecast polygons from VII, by horizon
     * @param viiLatGrid
     * @param viiLonGrid
     * @param viiUGrid
     * @param viiVGrid
     * @param downsample
     * @param idGenerator source of new storm IDs
     * @return a collection of forecast features
     */
    public static List<SimpleFeature> buildStormRiskFeatures(
            final List<Thunderstorm> thunderstorms,
            final StormTimes stormTimes,
            final boolean isHistorical,
            final FeatureTable featTbl,
            final Integer minStrikeCount,
            final Integer quadrantSegments,
            final Double minBufferInM,
            final Double maxBufferInM,
            final Double extraBufferInM,
            final Double expansionK,
            final Double expansionX,
            final Double minHorizonMin,
            final Double maxHorizonMin,
            final Double hrzStepMin,
            final int maxVIIhorizonMinutes,
            final int flUpdIntvlSec,
            final int viiCacheSize,
            final Map<Integer, List<Polygon>> viiPolygonMap,
            final double[][] viiLatGrid,
            final double[][] viiLonGrid,
            final double[][] viiUGrid,
            final double[][] viiVGrid,
            final int downsample,
            StormIdGen idGenerator)
            throws TransformException {

        // Like the lightning-only variant, but at each horizon the lightning polygons are merged
        // with intersecting VII polygons. VII polygons that touch no lightning polygon are added
        // as radar-only storms, unless the temporal continuity cache reports them.
        if (null == thunderstorms
                || null == stormTimes
                || null == featTbl) {
            throw new IllegalArgumentException(MISSING_INPUT);
        }

        final List<SimpleFeature> target = new ArrayList<>();
        final SimpleFeatureType polygonType = featTbl.getFeatureType();
        final GeometryFactory geometryFactory;
        geometryFactory = JtsGeo.GEOM_FACT;
        final SimpleFeatureBuilder featureBuilder = new SimpleFeatureBuilder(polygonType);

        final double workMinTimeInMin = null == minHorizonMin
                ? DEFAULT_MIN_TIME_IN_MIN_DOUBLE
                : minHorizonMin;
        final double workMaxTimeInMin = null == maxHorizonMin
                ? DEFAULT_MAX_TIME_IN_MIN_DOUBLE
                : maxHorizonMin;
        final double workTimeStepInMin = null == hrzStepMin
                ? DEFAULT_TIME_STEP_IN_MIN_DOUBLE
                : hrzStepMin;

        Map<Polygon, TSinfoSubset> flSubsetMap;
        Map<Polygon, List<Polygon>> intersectionsByFLpoly;
        Map<Polygon, TSinfoSubset> stormPolygonsMap;

        for (double timeInMin = workMinTimeInMin; timeInMin <= workMaxTimeInMin; timeInMin += workTimeStepInMin) {

            Calendar workCalendar = Calendar.getInstance();
            if (!isHistorical) {
                workCalendar.setTime(stormTimes.getFineTime());
            } else {
                workCalendar.setTime(stormTimes.getRunTime());
            }
            long ptMillis = workCalendar.getTime().getTime();
            DateTime ptdt = new DateTime(ptMillis, DateTimeZone.UTC);
            workCalendar.add(Calendar.MILLISECOND, (int) (timeInMin * MS_IN_MIN_DOUBLE));
            Date forecastFineTime = workCalendar.getTime();
            Date forecastCoarseTime = StormTimes.buildCoarseTime(forecastFineTime);
            long vtMillis = forecastFineTime.getTime();
            DateTime vtdt = new DateTime(vtMillis, DateTimeZone.UTC);

            // which VII polygon set best matches this horizon (within one minute)?
            List<Polygon> viiPolygons = null;
            // The horizon is truncated before matching, so 7.5 becomes 7. The first map key within
            // one minute wins, in the map's iteration order. For example, horizon 15 matches keys
            // 14, 15 or 16. Horizons beyond maxVIIhorizonMinutes never use VII data.
            int iHrz = (int) timeInMin;
            if (iHrz <= maxVIIhorizonMinutes) {
                Integer matchHrz = null;
                for (Integer k : viiPolygonMap.keySet()) {
                    int hrzDif = iHrz - k;
                    if (hrzDif >= -1 && hrzDif <= 1) {
                        matchHrz = k;
                        break;
                    }
                }
                if (matchHrz != null) {
                    viiPolygons = viiPolygonMap.get(matchHrz);
                }
            }

            List<FlashInitPt> flashInitPts = new ArrayList<>();

            // keep a list of polygons as well as storm ID, velocity vector, centroid...
            // a hash map to make it easy to tell if this FL didn't intersect any VII objects
            LinkedList<Polygon> flPolygons = new LinkedList<>();
            flSubsetMap = new HashMap<>();
            int mergeId = 0;
            int totalAgeInMin = 0;
            int totalStrikeCtr = 0;
            double translateDistanceInM;
            double translateAzimuthInDeg;
            double translateBearingInDeg;
            double distancePerMinInM;
            double lengthInM;

            GeodeticCalculator geodeticCalculator = new GeodeticCalculator();

            double expansionInKm;
            PtTime pt;
            Polygon sp;
            final int workMinStrikeCount = null == minStrikeCount
                    ? DEFAULT_MIN_STRIKE_COUNT
                    : minStrikeCount;
            final int workQuadrantSegments = null == quadrantSegments
                    ? DEFAULT_QUADRANT_SEGMENTS
                    : quadrantSegments;

            Polygon pi; // intersection polygon
            boolean isLd = false; // true once any LLS location was used
            boolean isGLM = false; // true once any GLM flash was used

            for (Thunderstorm thunderstormItem : thunderstorms) {

                if (null != stormTimes.getCutOffTime()) {
                    Date addedTime = thunderstormItem.getAddedTime();
                    if (null != addedTime
                            && addedTime.getTime() < stormTimes.getCutOffTime().getTime()) {
                        continue;
                    }
                }

                LOGGER.trace("FROM buildStormRisk(radar) to getVR in storm {} at {}", thunderstormItem.getID(), stormTimes.getRunTime());
                GravUtils.VelocityReliability vr = thunderstormItem.getVelocityReliability();
                Deque<Polygon> strikePolygons = new ArrayDeque<>(); // FL-specific
                Velocity vel = buildVelocity(thunderstormItem);
                flashInitPts.clear();
                flashInitPts.addAll(thunderstormItem.getFIPlist());
                // Unlike the lightning-only variant, this check uses the total number of flash
                // points, not the latest time step.
                if (workMinStrikeCount > flashInitPts.size()) {
                    continue;
                }
                translateDistanceInM = 0.0d;
                translateAzimuthInDeg = 0.0d;
                boolean isGoodTranslation = true;
                if (0.0d < timeInMin) {
                    if (!isGoodTranslation(vr, vel)) {
                        isGoodTranslation = false;
                    } else if (timeInMin > vel.getActualMaxHorizon()) {
                        isGoodTranslation = false;
                    } else {
                        lengthInM = Math.sqrt(
                                Math.pow(Math.abs(vel.getVelY()), TWO_DOUBLE)
                                + Math.pow(Math.abs(vel.getVelX()), TWO_DOUBLE)
                        ) * M_IN_KM_DOUBLE;
                        distancePerMinInM = lengthInM / MIN_IN_HR_DOUBLE;
                        translateDistanceInM = timeInMin * distancePerMinInM;
                        translateBearingInDeg = Math.toDegrees(Math.atan2(vel.getVelX(), vel.getVelY()));
                        translateAzimuthInDeg = (ONE_EIGHTY_DEGREES_DOUBLE < translateBearingInDeg)
                                ? THREE_SIXTY_DEGREES_DOUBLE - translateBearingInDeg
                                : translateBearingInDeg;
                    }
                }
                if (!isGoodTranslation) {
                    continue;
                }

                // expansionK and expansionX must be non-null, since they are unboxed here.
                final double expansionK_ = expansionK;
                final double expansionX_ = expansionX;
                expansionInKm = expansionK_ * Math.pow(timeInMin, expansionX_);

                // Generate a predicted centroid
                double ctrLat = thunderstormItem.getCtrLat();
                double ctrLon = thunderstormItem.getCtrLon();
                Coordinate centroidAtValidTime = null;
                boolean ctrPropagated = false;
                for (FlashInitPt FlashInitPtItem : flashInitPts) {
                    Coordinate coordinate;
                    pt = FlashInitPtItem.getOwnPtr();
                    if (0.0d == translateDistanceInM) {
                        coordinate = new Coordinate(pt.getLonDeg(), pt.getLatDeg(), 0.0d);
                        centroidAtValidTime = coordinate;
                    } else {
                        final double startingLon = pt.getLonDeg();
                        final double startingLat = pt.getLatDeg();
                        geodeticCalculator.setStartingGeographicPoint(startingLon, startingLat);
                        geodeticCalculator.setDirection(translateAzimuthInDeg, translateDistanceInM);
                        coordinate = new Coordinate(
                                geodeticCalculator.getDestinationPosition().getOrdinate(0),
                                geodeticCalculator.getDestinationPosition().getOrdinate(1),
                                0.0d);
                        if (!ctrPropagated) {
                            // Generate a predicted centroid
                            geodeticCalculator.setStartingGeographicPoint(ctrLon, ctrLat);
                            geodeticCalculator.setDirection(translateAzimuthInDeg, translateDistanceInM);
                            centroidAtValidTime = new Coordinate(
                                    geodeticCalculator.getDestinationPosition().getOrdinate(0),
                                    geodeticCalculator.getDestinationPosition().getOrdinate(1), 0.0d);
                            ctrPropagated = true;
                        }
                    }

                    double bufferInM;
                    if (pt instanceof LD) {
                        LD ld = (LD) pt;
                        bufferInM = ((double) ld.getSemiMajorEllipseKm()) * M_IN_KM_DOUBLE;
                        isLd = true;
                    } else if (pt instanceof GLMFlashToPtTime) {
                        GLMFlashToPtTime gf = (GLMFlashToPtTime) pt;
                        bufferInM = Math.sqrt(gf.getGLMflash().getFlashAreaKm2()) * M_IN_KM_DOUBLE;
                        isGLM = true;
                    } else {
                        bufferInM = M_IN_KM_DOUBLE;
                    }
                    if (null != minBufferInM) {
                        bufferInM = Math.max(minBufferInM, bufferInM);
                    }
                    if (null != extraBufferInM) {
                        bufferInM += extraBufferInM;
                    }
                    if (null != maxBufferInM) {
                        bufferInM = Math.min(maxBufferInM, bufferInM);
                    }
                    bufferInM += (M_IN_KM_DOUBLE * expansionInKm);
                    if (0.0d < bufferInM) {

                        final double startingLon = pt.getLonDeg();
                        final double startingLat = pt.getLatDeg();
                        geodeticCalculator.setStartingGeographicPoint(startingLon, startingLat);
                        geodeticCalculator.setDirection(EAST_AZIMUTH_IN_DEG_DOUBLE, bufferInM);
                        double bufferInDeg = Math.abs(startingLon
                                - geodeticCalculator.getDestinationPosition().getOrdinate(0));

                        sp = (Polygon) geometryFactory.createPoint(coordinate).buffer(bufferInDeg, workQuadrantSegments);
                        // An invalid circle is skipped, and the storm keeps its other circles.
                        if (!sp.isValid()) {
                            LOGGER.error("strike polygon {} is not valid", sp);
                            continue;
                        } else {
                            strikePolygons.add(sp);
                        }
                    }
                }

                Polygon[] polyArr = GeometryFactory.toPolygonArray(strikePolygons);

                Geometry geom = geometryFactory.createMultiPolygon(polyArr).convexHull();

                if (geom instanceof Polygon) {
                    // An invalid hull drops the storm at this horizon, before it reaches
                    // flPolygons or flSubsetMap.
                    if (!geom.isValid()) {
                        LOGGER.error("FL polygon at pt / vt / hrz: {} / {} / {} is not valid", ptdt, vtdt, timeInMin);
                        continue;
                    }
                    flPolygons.addLast((Polygon) geom);
                    DateTime dt = new DateTime(stormTimes.getRunTime().getTime() + (long) timeInMin * 60000L, DateTimeZone.UTC);
                    boolean svr = thunderstormItem.isSevereAtForecastTime(dt);
                    TSinfoSubset sub = new TSinfoSubset(thunderstormItem.getID(), (float) vel.getVelX(),
                            (float) vel.getVelY(), svr, thunderstormItem.getVelocityReliability(), centroidAtValidTime);
                    if (isLd) {
                        sub.setDataOrigin(StormRiskOrigin.LTNG_LLS_ONLY);
                    } else if (isGLM) {
                        sub.setDataOrigin(StormRiskOrigin.LTNG_GLM_ONLY);
                    } else {
                        sub.setDataOrigin(StormRiskOrigin.UNKNOWN);
                    }
                    sub.setProbability(DEFAULT_LOW_PROBABILITY);
                    // The map is keyed by Polygon. JTS Geometry.equals(Object) compares exact
                    // structure, so two storms with identical hulls share one entry, and the later
                    // info wins.
                    flSubsetMap.put((Polygon) geom, sub);
                    mergeId = Math.max(mergeId, thunderstormItem.getID());
                    totalAgeInMin = Math.max(totalAgeInMin, buildAgeInMin(thunderstormItem, forecastCoarseTime));
                } else if (0.0d < timeInMin) {
                    LOGGER.warn("ConvexHull is: {} at pt / vt / hrz: {} / {} / {}", geom.getClass(), ptdt, vtdt, timeInMin);
                }
            }

            stormPolygonsMap = new HashMap<>(); // this is where we will gather the polygons to be serialized
            // Every VII polygon is seeded with a zero count, as flViiIntersectionsAtOneValidTime
            // expects. A count still at zero afterwards means no lightning polygon touched it.
            if (viiPolygons != null) {
                // count FL polygons per VII polygon
                Map<Polygon, Integer> numFLperVII = new HashMap<>();
                for (Polygon pv : viiPolygons) {
                    numFLperVII.put(pv, 0);
                }

                // find intersections of current FLs with VII polygons
                intersectionsByFLpoly = flViiIntersectionsAtOneValidTime(flPolygons, viiPolygons, numFLperVII);

                // then go through the VII polygons, cache any that didn't intersect with FLs
                List<Polygon> toCache = new ArrayList<>();
                for (Map.Entry<Polygon, Integer> entry : numFLperVII.entrySet()) {
                    if (entry.getValue() == 0) {
                        toCache.add(entry.getKey());
                    }
                }
                // The VII polygons without a lightning match are passed to the temporal continuity
                // cache of their horizon on every horizon that has VII data. The cache returns those
                // that continue an older unmatched object of the same horizon.
                List<Polygon> likelyFalseAlarms = temporalContinuityCache(toCache, viiLatGrid, viiLonGrid,
                        viiUGrid, viiVGrid, downsample, flUpdIntvlSec, viiCacheSize, iHrz);

                // keep track of the intersected FLs below
                Set<Polygon> intersectionKeys = intersectionsByFLpoly.keySet();

                // Each lightning polygon that touches VII polygons is replaced by the hull of
                // itself dissolved with them, and the storm's origin is marked as merged.
                for (Polygon pf : intersectionKeys) {
                    // merge all intersecting VII objects with this pf
                    List<Polygon> toBeMerged = new ArrayList<>();
                    toBeMerged.add(pf);
                    toBeMerged.addAll(intersectionsByFLpoly.get(pf));
                    // this could possibly take a little while, if there are many objects to merge
                    Geometry convexHull = GeoUtils.intersectAndDissolvePolygons(toBeMerged).convexHull();
                    TSinfoSubset sub = flSubsetMap.get(pf);
                    if (sub == null) {
                        LOGGER.error("polygon (1) \"{}\" in FL-VII intersection map does *not* appear in TSinfoSubset map...??", pf);
                        continue;
                    } else {
                        if (convexHull instanceof Polygon) {
                            pi = (Polygon) convexHull; // intersection polygon
                            if (isLd) {
                                sub.setDataOrigin(StormRiskOrigin.MERGED_LLS);
                            } else if (isGLM) {
                                sub.setDataOrigin(StormRiskOrigin.MERGED_GLM);
                            } else {
                                sub.setDataOrigin(StormRiskOrigin.UNKNOWN);
                            }
                            sub.setProbability(DEFAULT_LOW_PROBABILITY);
                            stormPolygonsMap.put(pi, sub);
                        } else {
                            LOGGER.debug("ConvexHull (3) is not a polygon, but is: {}", convexHull.getClass());
                        }
                    }
                }

                // stash any FL polygon which did not intersect a VII polygon
                for (Polygon pf : flPolygons) {
                    if (!intersectionKeys.contains(pf)) {
                        TSinfoSubset sub = flSubsetMap.get(pf);
                        if (sub == null) {
                            LOGGER.error("polygon (2) \"{}\" in FL polygons does *not* appear in TSinfoSubset map...??", pf);
                            continue;
                        }
                        stormPolygonsMap.put(pf, sub);
                    }
                }

                // add VII-only objects which are not likely false alarms
                for (Polygon pv : toCache) {
                    // Radar-only storms get a fresh ID, zero velocity, LOW reliability, no
                    // severity, and a centroid averaged from their vertices.
                    if (!likelyFalseAlarms.contains(pv)) {
                        Coordinate c = getExteriorRingCentroid(pv);
                        TSinfoSubset viiOnly = new TSinfoSubset(idGenerator.nextStormId(), 0.0f, 0.0f, Boolean.FALSE, GravUtils.VelocityReliability.LOW, c);
                        viiOnly.setDataOrigin(StormRiskOrigin.RADAR_ONLY);
                        viiOnly.setProbability(DEFAULT_LOW_PROBABILITY);
                        stormPolygonsMap.put(pv, viiOnly);
                    }
                }
            } else {
                // VII data was expected for this horizon but no set matched, so only lightning
                // polygons are written.
                if (timeInMin <= maxVIIhorizonMinutes) {
                    LOGGER.warn("expected VII data at pt / vt = {} / {}  hrz = {}", ptdt, vtdt, timeInMin);
                }
                // just consider the flPolygons, if any

                for (Polygon pf : flPolygons) {
                    TSinfoSubset sub = flSubsetMap.get(pf);
                    if (sub == null) {
                        LOGGER.error("polygon (3) \"{}\" in FL polygons does *not* appear in severity index map...??", pf);
                        continue;
                    }
                    stormPolygonsMap.put(pf, sub);
                }
            }

            // serialize all gathered polygons
            for (Map.Entry<Polygon, TSinfoSubset> entry : stormPolygonsMap.entrySet()) {
                Polygon p = entry.getKey();
                TSinfoSubset sub = entry.getValue();
                try {
                    featureBuilder.add(p);
                    featureBuilder.add(sub.getID());
                    featureBuilder.add(stormTimes.getCoarseTime());
                    featureBuilder.add(stormTimes.getFineTime());
                    featureBuilder.add(forecastCoarseTime);
                    featureBuilder.add(forecastFineTime);

                    featureBuilder.add(featTbl.getTableName());
                    // STRIKECTR, this is compatible with buildStormPerim...
                    featureBuilder.add(totalStrikeCtr);
                    // AGE, this is also compatible with buildStormPerim...
                    featureBuilder.add(totalAgeInMin);

                    // rawVx, rawVy compatible with Centroid if displayable...
                    featureBuilder.add(sub.getVx());
                    featureBuilder.add(sub.getVy());

                    // discharge counts are not set here
                    featureBuilder.add(0);
                    featureBuilder.add(0);
                    featureBuilder.add(0);
                    featureBuilder.add(0);
                    featureBuilder.add(0);

                    // HORIZON compatible with Centroid-> Forecast horizon
                    int actualHorizon = (int) timeInMin;
                    featureBuilder.add(actualHorizon);
                    featureBuilder.add(sub.getVR().ordinal());

                    if (sub.getCentroid() != null) {
                        featureBuilder.add(sub.getCentroid().y);
                        featureBuilder.add(sub.getCentroid().x);
                    } else {
                        featureBuilder.add(0.0F);
                        featureBuilder.add(0.0F);
                    }

                    featureBuilder.add(sub.getDataOrigin().ordinal());

                    // storm severity
                    if (sub.isStormSevere()) {
                        featureBuilder.add(true);
                    } else {
                        featureBuilder.add(false);
                    }

                    featureBuilder.add(sub.getProbability());

                    target.add(featureBuilder.buildFeature(null));

                } catch (TopologyException e) {
                    // do not ADD!
                    LOGGER.warn("STORM_RISK FAILURE:(2) storm {} at {}, horizon = {}", sub.getID(), stormTimes.getRunTime(), (int) timeInMin);
                }

            }
        }
        return target;
    }

    /**
     * Choose between raw and corrected storm velocity, and cap the forecast
     * horizon when the two disagree or the storm is new.
     *
     * @param thunderstormItem storm to evaluate
     * @return velocity to use for translation, with its maximum horizon
     */
    static Velocity buildVelocity(final Thunderstorm thunderstormItem) {
        // Velocities are read as floats and then widened. The raw velocity is kept when no
        // corrected velocity exists, that is, when corVelX is NaN. In that case the horizon cap
        // stays at 60 minutes.
        double velX = thunderstormItem.getVelX().floatValue();
        double velY = thunderstormItem.getVelY().floatValue();
        double corVelX = thunderstormItem.getCorrectedVelX();
        double corVelY = thunderstormItem.getCorrectedVelY();
        int suppressMaxHorizon = 60;
        int actualMaxHorizon = thunderstormItem.getMaxFcstHorizonMin();
        if (!Double.isNaN(corVelX)) {
            // a storm is new if its history is short or has few discharges
            boolean stormIsNew = false;
            // A storm counts as new if at most NEW_STORM_HISTORY_LENGTH history entries exist, or
            // if all its history entries together hold fewer than NEW_STORM_LIGHTNING_COUNT
            // discharges. For a new storm, the corrected velocity is not used and the horizon is
            // capped at 10.
            int historyLength = thunderstormItem.getNDischgHistory().size();
            if (historyLength <= NEW_STORM_HISTORY_LENGTH) {
                stormIsNew = true;
            } else {
                int nLightning = 0;
                for (Integer k : thunderstormItem.getNDischgHistory()) {
                    nLightning += k.intValue();
                }
                if (nLightning < NEW_STORM_LIGHTNING_COUNT) {
                    stormIsNew = true;
                }
            }

            // difference between raw and corrected velocity, in magnitude and direction
            double dU = velX - corVelX;
            double dV = velY - corVelY;
            double dMagn = Math.sqrt(dU * dU + dV * dV);
            // Negating both components makes this the direction the motion comes from. atan2
            // returns radians, and dividing by DTOR yields degrees, which are then wrapped into
            // [0, 360).
            double angleV = Math.atan2(velX * -1.0, velY * -1.0);
            angleV /= DTOR;
            if (0.0 > angleV) {
                angleV += THREE_SIXTY_DEGREES_DOUBLE;
            }
            double angleC = Math.atan2(corVelX * -1.0, corVelY * -1.0);
            angleC /= DTOR;
            if (0.0 > angleC) {
                angleC += THREE_SIXTY_DEGREES_DOUBLE;
            }
            // The angular difference is folded into [0, 180]. For example, 350 and 10 degrees
            // differ by 20, not 340.
            double dAngleAbs = Math.abs(angleC - angleV);
            if (dAngleAbs > ONE_EIGHTY_DEGREES_DOUBLE) {
                dAngleAbs = THREE_SIXTY_DEGREES_DOUBLE - dAngleAbs;
            }

            // The negated comparisons mean a NaN difference passes as within limits. If the angle
            // difference is at least 45, the magnitude difference is at least 20, or the storm is
            // new, the raw velocity is kept and the horizon is capped at 10. Otherwise the
            // corrected velocity is used, with a cap of 20 when the angle is at least 30 or the
            // magnitude is at least 10, and 60 when neither holds. Example: raw (10, 0) and
            // corrected (10, 5) give dMagn 5, with angles 270 and about 243.4, so a difference of
            // about 26.6. The corrected velocity is used and the cap stays 60.
            if (!(dAngleAbs >= 45.0) && !(dMagn >= 20.0) && !stormIsNew) {
                if (!(dAngleAbs >= 30.0) && !(dMagn >= 10.0)) {
                    velX = corVelX;
                    velY = corVelY;
                } else {
                    LOGGER.debug("TS {}  V = {},{}  CV = {},{}  new? {}  dMagn/dAngle = {},{}  SUPPRESS TO 20",
                            thunderstormItem.getID(), velX, velY, corVelX, corVelY, stormIsNew, dMagn, dAngleAbs);
                    suppressMaxHorizon = 20;
                    velX = corVelX;
                    velY = corVelY;
                }
            } else {
                LOGGER.debug("TS {}  V = {},{}  CV = {},{}  new? {}  dMagn/dAngle = {},{}  SUPPRESS TO 10",
                        thunderstormItem.getID(), velX, velY, corVelX, corVelY, stormIsNew, dMagn, dAngleAbs);
                suppressMaxHorizon = 10;
            }
        }
        // The cap only ever lowers the storm's own maximum forecast horizon; it never raises it.
        if (suppressMaxHorizon < actualMaxHorizon) {
            actualMaxHorizon = suppressMaxHorizon;
        }
        return new Velocity(velX, velY, corVelX, corVelY, actualMaxHorizon);
    }

    /**
     * Create polygons for each forecast horizon, merging lightning-based
     * polygons with VII polygons read from the best matching netCDF file.
     *
     * @param thunderstorms list of checked-out storms
     * @param stormTimes time of storm's creation, time of VII product
     * @param isHistorical if true, reprocess mode
     * @param featTbl table with definition for forecast storm polygons
     * @param minStrikeCount number of required strikes to consider as storm
     * @param quadrantSegments polygon-buffering parameter, nr of seqments per
     * quadrant
     * @param minBufferInM minimum radius of new polygon
     * @param maxBufferInM maximum radius of new polygon
     * @param extraBufferInM amount to add to polygon at this horizon
     * @param expansionK flash-centered radius will be multiplied by k
     * expansionX
     * @param expansionX flash-centered radius will be multiplied by k
     * expansionX
     * @param minHorizonMin first forecast horizon, in minutes
     * @param maxHorizonMin last forecast horizon, in minutes
     * @param hrzStepMin horizon step, in minutes
     * @param netCdfDir directory holding the VII netCDF files
     * @param netCdfRegEx regular expression for VII netCDF file names
     * @param maxVIIhorizonMinutes max lead time for VII
     * @param flUpdIntvlSec FL update interval in sec
     * @param viiCacheSize number of VII lists kept in the cache
     * @param idGenerator source of new storm IDs
     * @return a collection of forecast features
     * @throws IOException if the netCDF directory cannot be walked
     * @throws TransformException on math, we hope not
     */
    public static List<SimpleFeature> buildStormRiskFeaturesSingleRadar(
            final List<Thunderstorm> thunderstorms,
            final StormTimes stormTimes,
            final boolean isHistorical,
            final FeatureTable featTbl,
            final Integer minStrikeCount,
            final Integer quadrantSegments,
            final Double minBufferInM,
            final Double maxBufferInM,
            final Double extraBufferInM,
            final Double expansionK,
            final Double expansionX,
            final Double minHorizonMin,
            final Double maxHorizonMin,
            final Double hrzStepMin,
            final File netCdfDir,
            final String netCdfRegEx,
            final int maxVIIhorizonMinutes,
            final int flUpdIntvlSec,
            final int viiCacheSize,
            StormIdGen idGenerator)
            throws IOException, TransformException {

        // Reads VII forecasts from netCDF files instead of taking ready-made polygons. The
        // directory is listed once, but every file is parsed again for each horizon up to
        // maxVIIhorizonMinutes.
        if (!netCdfDir.canRead() || !netCdfDir.exists() || !netCdfDir.isDirectory()) {
            throw new IllegalArgumentException(String.format("\"%s\" is not valid as netCDF directory",
                    netCdfDir.getAbsolutePath()));
        }
        if (null == thunderstorms
                || null == stormTimes
                || null == featTbl) {
            throw new IllegalArgumentException(MISSING_INPUT);
        }

        final List<SimpleFeature> target = new ArrayList<>();
        final SimpleFeatureType polygonType = featTbl.getFeatureType();
        final GeometryFactory geometryFactory;
        geometryFactory = JtsGeo.GEOM_FACT;
        final SimpleFeatureBuilder featureBuilder = new SimpleFeatureBuilder(polygonType);

        final double workMinTimeInMin = null == minHorizonMin
                ? DEFAULT_MIN_TIME_IN_MIN_DOUBLE
                : minHorizonMin;
        final double workMaxTimeInMin = null == maxHorizonMin
                ? DEFAULT_MAX_TIME_IN_MIN_DOUBLE
                : maxHorizonMin;
        final double workTimeStepInMin = null == hrzStepMin
                ? DEFAULT_TIME_STEP_IN_MIN_DOUBLE
                : hrzStepMin;

        NetcdfFileWalkerCfg ncwCfg = new NetcdfFileWalkerCfg();
        ncwCfg.getRegexParam().setRegexString(netCdfRegEx);
        ncwCfg.setDirectoryPath(netCdfDir.getAbsolutePath());
        NetcdfFileWalker walker = new NetcdfFileWalker(ncwCfg);
        try {
            // A failure to list the directory is logged and rethrown, and no features are built.
            walker.updateTree();
        } catch (IOException ioe) {
            LOGGER.warn("NetCDF walker error: {}", ioe.getMessage(), ioe);
            throw ioe;
        }
        LinkedList<File> netCdfFileList = walker.getFiles();
        // A VII polygon must cover at least this many centre grid boxes to be kept.
        int viiMinGridBoxes = 10;

        for (double timeInMin = workMinTimeInMin; timeInMin <= workMaxTimeInMin; timeInMin += workTimeStepInMin) {

            Calendar workCalendar = Calendar.getInstance();
            if (!isHistorical) {
                workCalendar.setTime(stormTimes.getFineTime());
            } else {
                workCalendar.setTime(stormTimes.getRunTime());
            }
            long ptMillis = workCalendar.getTime().getTime();
            DateTime ptdt = new DateTime(ptMillis, DateTimeZone.UTC);
            workCalendar.add(Calendar.MILLISECOND, (int) (timeInMin * MS_IN_MIN_DOUBLE));
            Date forecastFineTime = workCalendar.getTime();
            Date forecastCoarseTime = StormTimes.buildCoarseTime(forecastFineTime);
            long vtMillis = forecastFineTime.getTime();
            DateTime vtdt = new DateTime(vtMillis, DateTimeZone.UTC);

            // find the VII forecast whose issue time and horizon best match this one
            long horizonMsec = (long) (timeInMin * MS_IN_MIN_DOUBLE);
            long bestMatchVTdif = Long.MAX_VALUE;
            long bestMatchHrz = Long.MAX_VALUE;
            int hrzMatch = Integer.MAX_VALUE;
            double[][] viiArrValidAt = null;
            VIINetCdf bestNetCdf = null;
            if (timeInMin <= maxVIIhorizonMinutes) {
                for (File f : netCdfFileList) {
                    VIINetCdf vn = new VIINetCdf();
                    try {
                        vn.parseFromFile(f.getAbsolutePath());
                        // The first time key is read as the file's issue time. A file counts only
                        // if that time is within MAX_VII_TIME_TOLERANCE_MSEC of the run time.
                        DateTime ptNetCdf = vn.getOrderedTimeKeys().get(0);
                        long ptNetCdfMillis = ptNetCdf.getMillis();
                        long ptDif = ptMillis - ptNetCdfMillis;
                        if (ptDif < 0L) {
                            ptDif *= -1L;
                        }
                        if (ptDif <= MAX_VII_TIME_TOLERANCE_MSEC) {
                            DateTime matchKey = null;
                            List<DateTime> vtList = vn.getOrderedTimeKeys();
                            // Index 0 is the issue time itself, so candidates start at index 1. A
                            // candidate replaces the best so far when either its horizon
                            // difference or its valid-time difference is smaller. Both values
                            // carry across files, so a later file is used only if one of its keys
                            // beats every earlier key.
                            for (int i = 1; i < vtList.size(); i++) {
                                long vtDif = vtList.get(i).getMillis() - vtMillis;
                                if (vtDif < 0L) {
                                    vtDif *= -1L;
                                }
                                long hms = vtList.get(i).getMillis() - ptNetCdfMillis;
                                long hmsDif = hms - horizonMsec;
                                if (hmsDif < 0L) {
                                    hmsDif *= -1L;
                                }
                                if (hmsDif < bestMatchHrz || vtDif < bestMatchVTdif) {
                                    bestMatchHrz = hmsDif;
                                    bestMatchVTdif = vtDif;
                                    matchKey = vtList.get(i);
                                    hrzMatch = (int) Math.round((matchKey.getMillis() - ptNetCdfMillis)
                                            / MS_IN_MIN_DOUBLE);
                                }
                            }
                            if (matchKey != null) {
                                LOGGER.info("best match netCDF thus far found at {} with horizon {}", ptNetCdf, hrzMatch);
                                viiArrValidAt = vn.getForecastAt(matchKey);
                                bestNetCdf = vn;
                            }
                        }
                    } catch (Exception e) {
                        // A file that fails to parse is logged and skipped, and the other files
                        // are still tried.
                        LOGGER.warn("failed to parse VII from file \"{}\"", f.getAbsolutePath());
                    }
                }
            }

            List<FlashInitPt> flashInitPts = new ArrayList<>();
            LinkedList<Polygon> flPolygons = new LinkedList<>();
            Map<Polygon, TSinfoSubset> flSubsetMap = new HashMap<>();
            int mergeId = 0;
            int totalAgeInMin = 0;
            int totalStrikeCtr = 0;
            double translateDistanceInM;
            double translateAzimuthInDeg;
            double translateBearingInDeg;
            double distancePerMinInM;
            double lengthInM;

            GeodeticCalculator geodeticCalculator = new GeodeticCalculator();

            double expansionInKm;
            PtTime pt;
            Polygon sp;
            final int workMinStrikeCount = null == minStrikeCount
                    ? DEFAULT_MIN_STRIKE_COUNT
                    : minStrikeCount;
            final int workQuadrantSegments = null == quadrantSegments
                    ? DEFAULT_QUADRANT_SEGMENTS
                    : quadrantSegments;

            boolean isLd = false; // true once any LLS location was used
            boolean isGLM = false; // true once any GLM flash was used

            for (Thunderstorm thunderstormItem : thunderstorms) {

                if (null != stormTimes.getCutOffTime()) {
                    Date addedTime = thunderstormItem.getAddedTime();
                    if (null != addedTime
                            && addedTime.getTime() < stormTimes.getCutOffTime().getTime()) {
                        continue;
                    }
                }

                LOGGER.trace("FROM buildStormRisk(radar) to getVR in storm {} at {}", thunderstormItem.getID(), stormTimes.getRunTime());
                GravUtils.VelocityReliability vr = thunderstormItem.getVelocityReliability();
                Velocity vel = buildVelocity(thunderstormItem);
                Deque<Polygon> strikePolygons = new ArrayDeque<>(); // FL-specific
                flashInitPts.clear();
                flashInitPts.addAll(thunderstormItem.getFIPlist());
                if (workMinStrikeCount > flashInitPts.size()) {
                    continue;
                }
                translateDistanceInM = 0.0d;
                translateAzimuthInDeg = 0.0d;
                boolean isGoodTranslation = true;
                if (0.0d < timeInMin) {
                    if (!isGoodTranslation(vr, vel)) {
                        isGoodTranslation = false;
                    } else if (timeInMin > vel.getActualMaxHorizon()) {
                        isGoodTranslation = false;
                    } else {
                        lengthInM = Math.sqrt(
                                Math.pow(Math.abs(vel.getVelY()), TWO_DOUBLE)
                                + Math.pow(Math.abs(vel.getVelX()), TWO_DOUBLE)
                        ) * M_IN_KM_DOUBLE;
                        distancePerMinInM = lengthInM / MIN_IN_HR_DOUBLE;
                        translateDistanceInM = timeInMin * distancePerMinInM;
                        translateBearingInDeg = Math.toDegrees(Math.atan2(vel.getVelX(), vel.getVelY()));
                        translateAzimuthInDeg = (ONE_EIGHTY_DEGREES_DOUBLE < translateBearingInDeg)
                                ? THREE_SIXTY_DEGREES_DOUBLE - translateBearingInDeg
                                : translateBearingInDeg;
                    }
                }
                if (!isGoodTranslation) {
                    continue;
                }

                final double expansionK_ = expansionK;
                final double expansionX_ = expansionX;
                expansionInKm = expansionK_ * Math.pow(timeInMin, expansionX_);

                // Generate a predicted centroid
                double ctrLat = thunderstormItem.getCtrLat();
                double ctrLon = thunderstormItem.getCtrLon();
                Coordinate centroidAtValidTime = null;
                boolean ctrPropagated = false;
                for (FlashInitPt FlashInitPtItem : flashInitPts) {
                    Coordinate coordinate;
                    pt = FlashInitPtItem.getOwnPtr();
                    if (0.0d == translateDistanceInM) {
                        coordinate = new Coordinate(pt.getLonDeg(), pt.getLatDeg(), 0.0d);
                        centroidAtValidTime = coordinate;
                    } else {
                        final double startingLon = pt.getLonDeg();
                        final double startingLat = pt.getLatDeg();
                        geodeticCalculator.setStartingGeographicPoint(startingLon, startingLat);
                        geodeticCalculator.setDirection(translateAzimuthInDeg, translateDistanceInM);
                        coordinate = new Coordinate(
                                geodeticCalculator.getDestinationPosition().getOrdinate(0),
                                geodeticCalculator.getDestinationPosition().getOrdinate(1),
                                0.0d);
                        if (!ctrPropagated) {
                            // Generate a predicted centroid
                            geodeticCalculator.setStartingGeographicPoint(ctrLon, ctrLat);
                            geodeticCalculator.setDirection(translateAzimuthInDeg, translateDistanceInM);
                            centroidAtValidTime = new Coordinate(
                                    geodeticCalculator.getDestinationPosition().getOrdinate(0),
                                    geodeticCalculator.getDestinationPosition().getOrdinate(1), 0.0d);
                            ctrPropagated = true;
                        }
                    }

                    double bufferInM;
                    if (pt instanceof LD) {
                        LD ld = (LD) pt;
                        bufferInM = ((double) ld.getSemiMajorEllipseKm()) * M_IN_KM_DOUBLE;
                        isLd = true;
                    } else if (pt instanceof GLMFlashToPtTime) {
                        GLMFlashToPtTime gf = (GLMFlashToPtTime) pt;
                        bufferInM = Math.sqrt(gf.getGLMflash().getFlashAreaKm2()) * M_IN_KM_DOUBLE;
                        isGLM = true;
                    } else {
                        bufferInM = M_IN_KM_DOUBLE;
                    }
                    if (null != minBufferInM) {
                        bufferInM = Math.max(minBufferInM, bufferInM);
                    }
                    if (null != extraBufferInM) {
                        bufferInM += extraBufferInM;
                    }
                    if (null != maxBufferInM) {
                        bufferInM = Math.min(maxBufferInM, bufferInM);
                    }
                    bufferInM += (M_IN_KM_DOUBLE * expansionInKm);
                    if (0.0d < bufferInM) {

                        final double startingLon = pt.getLonDeg();
                        final double startingLat = pt.getLatDeg();
                        geodeticCalculator.setStartingGeographicPoint(startingLon, startingLat);
                        geodeticCalculator.setDirection(EAST_AZIMUTH_IN_DEG_DOUBLE, bufferInM);
                        double bufferInDeg = Math.abs(startingLon
                                - geodeticCalculator.getDestinationPosition().getOrdinate(0));

                        sp = (Polygon) geometryFactory.createPoint(coordinate).buffer(bufferInDeg, workQuadrantSegments);
                        if (!sp.isValid()) {
                            LOGGER.error("strike polygon {} is not valid", sp);
                            continue;
                        } else {
                            strikePolygons.add(sp);
                        }
                    }
                }

                Polygon[] polyArr = GeometryFactory.toPolygonArray(strikePolygons);

                Geometry geom = geometryFactory.createMultiPolygon(polyArr).convexHull();

                if (geom instanceof Polygon) {
                    if (!geom.isValid()) {
                        LOGGER.error("FL polygon at pt / vt / hrz: {} / {} / {} is not valid", ptdt, vtdt, timeInMin);
                        continue;
                    }
                    DateTime dt = new DateTime(stormTimes.getRunTime().getTime() + (long) timeInMin * 60000L, DateTimeZone.UTC);
                    boolean svr = thunderstormItem.isSevereAtForecastTime(dt);
                    TSinfoSubset sub = new TSinfoSubset(thunderstormItem.getID(), (float) vel.getVelX(),
                            (float) vel.getVelY(), svr, thunderstormItem.getVelocityReliability(), centroidAtValidTime);
                    if (isLd) {
                        sub.setDataOrigin(StormRiskOrigin.LTNG_LLS_ONLY);
                    } else if (isGLM) {
                        sub.setDataOrigin(StormRiskOrigin.LTNG_GLM_ONLY);
                    } else {
                        sub.setDataOrigin(StormRiskOrigin.UNKNOWN);
                    }
                    sub.setProbability(DEFAULT_LOW_PROBABILITY);
                    flSubsetMap.put((Polygon) geom, sub);
                    flPolygons.addLast((Polygon) geom);
                    mergeId = Math.max(mergeId, thunderstormItem.getID());
                    totalAgeInMin = Math.max(totalAgeInMin, buildAgeInMin(thunderstormItem, forecastCoarseTime));
                } else if (0.0d < timeInMin) {
                    LOGGER.warn("ConvexHull is: {} at pt / vt / hrz: {} / {} / {}", geom.getClass(), ptdt, vtdt, timeInMin);
                }
            }

            Map<Polygon, TSinfoSubset> stormPolygonsMap = new HashMap<>(); // polygons to be serialized
            if (bestNetCdf != null) {
                // Polygons are built from the grid of the best match file at its matched valid
                // time, and small objects are dropped.
                double minAreaSqKm = viiMinGridBoxes * bestNetCdf.getCtrGridBoxAreaSqKm();
                List<Polygon> viiPolygons = bestNetCdf.createPolygonsFromVIIgrid(viiArrValidAt,
                        bestNetCdf.getLatitudes(), bestNetCdf.getLongitudes(), minAreaSqKm);

                // count FL polygons per VII polygon
                Map<Polygon, Integer> numFLperVII = new HashMap<>();
                for (Polygon pv : viiPolygons) {
                    numFLperVII.put(pv, 0);
                }

                // find intersections of current FLs with VII polygons
                Map<Polygon, List<Polygon>> intersectionsByFLpoly = flViiIntersectionsAtOneValidTime(flPolygons,
                        viiPolygons, numFLperVII);

                // then go through the VII polygons, cache any that didn't intersect with FLs
                List<Polygon> toCache = new ArrayList<>();
                for (Map.Entry<Polygon, Integer> entry : numFLperVII.entrySet()) {
                    if (entry.getValue() == 0) {
                        toCache.add(entry.getKey());
                    }
                }
                List<Polygon> likelyFalseAlarms = temporalContinuityCache(toCache, bestNetCdf, flUpdIntvlSec,
                        viiCacheSize, (int) timeInMin);

                // keep track of the intersected FLs below
                Set<Polygon> intersectionKeys = intersectionsByFLpoly.keySet();

                for (Polygon pf : intersectionKeys) {
                    // merge all intersecting VII objects with this pf
                    List<Polygon> toBeMerged = new ArrayList<>();
                    toBeMerged.add(pf);
                    toBeMerged.addAll(intersectionsByFLpoly.get(pf));
                    Polygon pi = (Polygon) GeoUtils.intersectAndDissolvePolygons(toBeMerged).convexHull();
                    TSinfoSubset sub = flSubsetMap.get(pf);
                    if (sub == null) {
                        LOGGER.error("polygon (4) \"{}\" in FL-VII intersection map does *not* appear in TSinfoSubset map...??", pf);
                        continue;
                    }
                    if (isLd) {
                        sub.setDataOrigin(StormRiskOrigin.MERGED_LLS);
                    } else if (isGLM) {
                        sub.setDataOrigin(StormRiskOrigin.MERGED_GLM);
                    } else {
                        sub.setDataOrigin(StormRiskOrigin.UNKNOWN);
                    }
                    sub.setProbability(DEFAULT_LOW_PROBABILITY);
                    stormPolygonsMap.put(pi, sub);
                }

                // stash any FL polygon which did not intersect a VII polygon
                for (Polygon pf : flPolygons) {
                    if (!intersectionKeys.contains(pf)) {
                        TSinfoSubset sub = flSubsetMap.get(pf);
                        if (sub == null) {
                            LOGGER.error("polygon (5) \"{}\" in FL-VII intersection map does *not* appear in TSinfoSubset map...??", pf);
                            continue;
                        }
                        stormPolygonsMap.put(pf, sub);
                    }
                }

                // add VII-only objects which are not likely false alarms
                for (Polygon pv : toCache) {
                    if (!likelyFalseAlarms.contains(pv)) {
                        Coordinate c = getExteriorRingCentroid(pv);
                        TSinfoSubset viiOnly = new TSinfoSubset(idGenerator.nextStormId(), 0.0f, 0.0f, Boolean.FALSE, GravUtils.VelocityReliability.LOW, c);
                        viiOnly.setDataOrigin(StormRiskOrigin.RADAR_ONLY);
                        viiOnly.setProbability(DEFAULT_LOW_PROBABILITY);
                        stormPolygonsMap.put(pv, viiOnly);
                    }
                }
            } else {
                if (timeInMin <= maxVIIhorizonMinutes) {
                    LOGGER.warn("expected VII data at pt / vt = {} / {}  hrz = {}", ptdt, vtdt, timeInMin);
                }
                // just consider the flPolygons, if any
                for (Polygon pf : flPolygons) {
                    TSinfoSubset sub = flSubsetMap.get(pf);
                    if (sub == null) {
                        LOGGER.error("polygon (6) \"{}\" in FL polygons does *not* appear in severity index map...??", pf);
                        continue;
                    }
                    stormPolygonsMap.put(pf, sub);
                }
            }

            // serialize all gathered polygons
            for (Map.Entry<Polygon, TSinfoSubset> entry : stormPolygonsMap.entrySet()) {
                Polygon p = entry.getKey();
                TSinfoSubset sub = entry.getValue();
                try {
                    featureBuilder.add(p);
                    featureBuilder.add(sub.getID());
                    featureBuilder.add(stormTimes.getCoarseTime());
                    featureBuilder.add(stormTimes.getFineTime());
                    featureBuilder.add(forecastCoarseTime);
                    featureBuilder.add(forecastFineTime);

                    featureBuilder.add(featTbl.getTableName());
                    // STRIKECTR, this is compatible with buildStormPerim...
                    featureBuilder.add(totalStrikeCtr);
                    // AGE, this is also compatible with buildStormPerim...
                    featureBuilder.add(totalAgeInMin);

                    // rawVx, rawVy compatible with Centroid if displayable...
                    featureBuilder.add(sub.getVx());
                    featureBuilder.add(sub.getVy());

                    // discharge counts are not set here
                    featureBuilder.add(0);
                    featureBuilder.add(0);
                    featureBuilder.add(0);
                    featureBuilder.add(0);
                    featureBuilder.add(0);

                    // HORIZON compatible with Centroid-> Forecast horizon
                    int actualHorizon = (int) timeInMin;
                    featureBuilder.add(actualHorizon);
                    featureBuilder.add(sub.getVR().ordinal());

                    if (sub.getCentroid() != null) {
                        featureBuilder.add(sub.getCentroid().y);
                        featureBuilder.add(sub.getCentroid().x);
                    } else {
                        featureBuilder.add(0.0F);
                        featureBuilder.add(0.0F);
                    }

                    featureBuilder.add(sub.getDataOrigin().ordinal());

                    // storm severity
                    if (sub.isStormSevere()) {
                        featureBuilder.add(true);
                    } else {
                        featureBuilder.add(false);
                    }

                    featureBuilder.add(DEFAULT_LOW_PROBABILITY);

                    target.add(featureBuilder.buildFeature(null));

                } catch (TopologyException e) {
                    // do not ADD!
                    LOGGER.warn("STORM_RISK FAILURE:(3) storm {} at {}, horizon = {}", sub.getID(), stormTimes.getRunTime(), (int) timeInMin);
                }
            }
        }

        // in real-time mode, remove netCDF files older than the maximum age
        if (!isHistorical) {
            // This only happens in real-time mode and after all horizons are done. Files last
            // modified at least twelve hours ago are deleted, and the result of delete is not
            // checked.
            long nowMillis = DateTime.now(DateTimeZone.UTC).getMillis();
            int nf = netCdfFileList.size();
            for (int i = nf - 1; i > -1; i--) {
                File f = netCdfFileList.get(i);
                long lastMod = f.lastModified();
                long timeDifMillis = nowMillis - lastMod;
                if (timeDifMillis >= MAX_NETCDF_FILE_AGE_MS) {
                    f.delete();
                }
            }
        }
        return target;
    }

    /**
     * Flash-VII intersections for one validAt time.
     *
     * @param flPolygons FL-based polygons at this validAt time
     * @param viiPolygons VII-based polygons at this VT
     * @param flIntersectionsPerVii after function call, map from VII polygons to
     * number of FL polygons intersecting each VII polygon
     * @return map from FL polygon to list of intersecting VII polygons
     */
    public static Map<Polygon, List<Polygon>> flViiIntersectionsAtOneValidTime(
            List<Polygon> flPolygons,
            List<Polygon> viiPolygons,
            Map<Polygon, Integer> flIntersectionsPerVii) {

        // Returns each lightning polygon that meets at least one VII polygon, with the list of
        // those VII polygons. It also increments each met VII polygon's count in
        // flIntersectionsPerVii. The map must already hold every VII polygon as a key, since
        // unknown ones are logged and skipped.
        Map<Polygon, List<Polygon>> outMap = new HashMap<>();

        CSFWGS84NoAlt transform = new CSFWGS84NoAlt();
        GeometryFactory gf = new GeometryFactory();

        // write the FL polygons, transformed to Cartesian, into a map
        Map<Polygon, Polygon> xFlPoly = new HashMap<>();
        for (Polygon p : flPolygons) {
            // Only the exterior ring is copied, so holes are ignored. The z value is reset to 0
            // before the transform.
            Coordinate[] ca = p.getExteriorRing().getCoordinates();
            Coordinate[] xCa = new Coordinate[ca.length];
            for (int i = 0; i < ca.length; i++) {
                xCa[i] = new Coordinate(ca[i].x, ca[i].y, 0.0);
            }
            CoordinateArraySequence casX = new CoordinateArraySequence(xCa);
            LinearRing lrX = new LinearRing(casX, gf);
            Polygon pX = new Polygon(lrX, null, gf);
            pX.apply(transform); // x, y fields in this heaven-bound polygon are now in Cartesian coordinates
            xFlPoly.put(p, pX);
        }

        // write the VII polygons, transformed to Cartesian, into a map
        Map<Polygon, Polygon> xViiPoly = new HashMap<>();
        for (Polygon p : viiPolygons) {
            Coordinate[] ca = p.getExteriorRing().getCoordinates();
            Coordinate[] xCa = new Coordinate[ca.length];
            for (int i = 0; i < ca.length; i++) {
                xCa[i] = new Coordinate(ca[i].x, ca[i].y, 0.0);
            }
            CoordinateArraySequence casX = new CoordinateArraySequence(xCa);
            LinearRing lrX = new LinearRing(casX, gf);
            Polygon pX = new Polygon(lrX, null, gf);
            pX.apply(transform); // x, y fields in this heaven-bound polygon are now in Cartesian coordinates
            xViiPoly.put(p, pX);
        }

        for (Map.Entry<Polygon, Polygon> xFlPolyEntry : xFlPoly.entrySet()) {
            Polygon pkfl = xFlPolyEntry.getKey();
            Polygon pxfl = xFlPolyEntry.getValue();
            List<Polygon> intersections = new ArrayList<>();

            for (Map.Entry<Polygon, Polygon> xViiPolyEntry : xViiPoly.entrySet()) {
                Polygon pvii = xViiPolyEntry.getKey();
                if (!flIntersectionsPerVii.containsKey(pvii)) {
                    LOGGER.error("no key corresponds to VII polygon {} in map \"flIntersectionsPerVii\"", pvii);
                    continue;
                }
                Integer flPerVii = flIntersectionsPerVii.get(pvii);
                Polygon pxvii = xViiPolyEntry.getValue();
                // Overlap, containment either way, or equality all count as a hit. Shapes that
                // only share a boundary do not.
                if (pxvii.overlaps(pxfl) || pxvii.within(pxfl) || pxvii.contains(pxfl)) {
                    intersections.add(pvii);
                    // tally intersections per VII polygon
                    flPerVii++;
                    flIntersectionsPerVii.replace(pvii, flPerVii);
                }
            }
            // Lightning polygons with no VII hit are left out of the result, so callers find them
            // by a missing key.
            if (!intersections.isEmpty()) {
                outMap.put(pkfl, intersections);
            }
        }

        return outMap;
    }

    // lists of unmatched VII polygons from previous calls, oldest first, one cache per horizon
    private static final Map<Integer, LinkedList<List<Polygon>>> viiObjectCaches = new HashMap<>();

    /**
     * Keep recent lists of unmatched VII objects in memory; once the cache is
     * full, back-propagate the new objects with the grid winds and compare them
     * with the oldest cached list. Until then, or if either list is empty, the
     * new list is cached and an empty list is returned.
     *
     * @param unmatchedVIIatCurVT current VII polygons with zero FL intersections
     * @param latGrid grid latitudes from VII data
     * @param lonGrid grid longitudes from VII data
     * @param uGrid zonal winds from VII data
     * @param vGrid meridional winds from VII data
     * @param dsr VII down-sampling ratio, must be at least 1
     * @param updIntvlSec VII update interval (sec)
     * @param cacheCapacity number of lists kept before comparing
     * @param horizon forecast horizon in minutes; each horizon keeps its own lists
     * @return current polygons whose back-propagated shape intersects a polygon
     * of the oldest cached list
     */
    public static List<Polygon> temporalContinuityCache(
            List<Polygon> unmatchedVIIatCurVT, // not matching ANY FL polys
            double[][] latGrid,
            double[][] lonGrid,
            double[][] uGrid,
            double[][] vGrid,
            int dsr, // VII down-sampling ratio
            int updIntvlSec,
            int cacheCapacity,
            int horizon
    ) {

        List<Polygon> likelyFalseAlarms = new ArrayList<>();

        if (dsr < 1) {
            LOGGER.error("invalid value of down-sampling ratio: {}; must be >= 1", dsr);
            return likelyFalseAlarms;
        }

        // viiObjectCaches is static and is shared by both temporalContinuityCache overloads and by
        // every caller, with one cache per horizon, so each run adds one list to each. The first
        // call for a horizon always caches its list and returns an empty result. Later calls keep
        // appending until cacheCapacity lists are held. From then on, each call removes the oldest
        // list and appends the new one, so the size stays at cacheCapacity.
        LinkedList<List<Polygon>> viiObjectCache = viiObjectCaches.get(horizon);
        if (viiObjectCache == null) {
            // the first time this method is called, it may be expected to return an empty list
            viiObjectCache = new LinkedList<>();
            viiObjectCaches.put(horizon, viiObjectCache);
            viiObjectCache.addLast(unmatchedVIIatCurVT);
            return likelyFalseAlarms;
        }

        if (viiObjectCache.size() < cacheCapacity) {
            // until the cache is full, keep adding at the end of the list, but still return an empty list
            viiObjectCache.addLast(unmatchedVIIatCurVT);
            return likelyFalseAlarms;
        }

        // Removing the oldest list before the empty checks keeps the cache size constant on every
        // path. Each early return below adds the current list back, even when that list is empty.
        List<Polygon> oldestList = viiObjectCache.removeFirst();
        if (oldestList.isEmpty()) {
            // nothing old to compare against
            viiObjectCache.addLast(unmatchedVIIatCurVT);
            return likelyFalseAlarms;
        }

        if (unmatchedVIIatCurVT.isEmpty()) {
            // nothing new to test; still cache the empty list
            viiObjectCache.addLast(unmatchedVIIatCurVT);
            return likelyFalseAlarms;
        }

        // Past this point, both the oldest and the current lists hold at least one polygon.
        // numSecondsBack is negative, so it moves the current polygons against the wind by the
        // span the cache is meant to cover. For example, updIntvlSec = 300 with cacheCapacity = 3
        // gives -900 s. That span matches the oldest list only if consecutive calls are one update
        // interval apart.
        CSFWGS84NoAlt transform = new CSFWGS84NoAlt();
        GeometryFactory gf = new GeometryFactory();

        // back-propagate the current objects to the time of the oldest cached list
        double numSecondsBack = (double) updIntvlSec * cacheCapacity * -1.0;

        // write the oldest list of VII polygons, transformed to Cartesian, into a map
        Map<Polygon, Polygon> xPolyOld = new HashMap<>();
        for (Polygon p : oldestList) {
            Coordinate[] ca = p.getExteriorRing().getCoordinates();
            Coordinate[] xCa = new Coordinate[ca.length];
            for (int i = 0; i < ca.length; i++) {
                xCa[i] = new Coordinate(ca[i].x, ca[i].y, 0.0);
            }
            CoordinateArraySequence casX = new CoordinateArraySequence(xCa);
            LinearRing lrX = new LinearRing(casX, gf);
            Polygon pX = new Polygon(lrX, null, gf);
            pX.apply(transform); // x, y fields in this heaven-bound polygon are now in Cartesian coordinates
            if (p.isValid() && pX.isValid()) {
                xPolyOld.put(p, pX);
            } else {
                LOGGER.error("polygon (7) {} or xfm in OLD list (temp. cont. test) is not valid", p);
            }
        }

        // regular grid: origin and (down-sampled) step in each dimension
        double latMin = latGrid[0][0];
        // The grid is treated as regular. The origin is element [0][0], and the step is the
        // spacing between neighbouring source cells multiplied by dsr. For example, latMin 30.0, a
        // spacing of 0.01 and dsr 4 give latStep 0.04. dsr must be at least 1, which the check
        // above enforces.
        double latStep = (latGrid[1][0] - latMin) * dsr;
        double lonMin = lonGrid[0][0];
        double lonStep = (lonGrid[0][1] - lonMin) * dsr;
        LOGGER.info("lat bounds/step/size: {}/{}/{}/{}", latMin, latStep, latGrid.length, latGrid[0].length);
        LOGGER.info("lon bounds/step/size: {}/{}/{}/{}", lonMin, lonStep, lonGrid.length, lonGrid[0].length);
        LOGGER.info("U size: {}/{}", uGrid.length, uGrid[0].length);
        LOGGER.info("V size: {}/{}", vGrid.length, vGrid[0].length);

        Map<Polygon, Polygon> xPolyCurrent = new HashMap<>();
        int validBP = 0;
        int invalidBP = 0;
        for (Polygon p : unmatchedVIIatCurVT) {
            Coordinate[] ca = p.getExteriorRing().getCoordinates();
            Coordinate[] xCa = new Coordinate[ca.length];
            for (int i = 0; i < ca.length; i++) {
                xCa[i] = new Coordinate(ca[i].x, ca[i].y, 0.0);
            }
            CoordinateArraySequence casX = new CoordinateArraySequence(xCa);
            LinearRing lrXatCur = new LinearRing(casX, gf);
            Polygon pXatCur = new Polygon(lrXatCur, null, gf);
            pXatCur.apply(transform); // x, y fields in this heaven-bound polygon are now in Cartesian coordinates
            if (p.isValid() && pXatCur.isValid()) {
                // offset each vertex of pXatCur by the wind displacement found at the first vertex

                double[] displacementMeters = null; // refers to (x, y, z) in meters
                Coordinate[] xCaBP = new Coordinate[ca.length];
                int[] indx;
                // Only the first vertex's grid cell supplies the wind. Every vertex then gets the
                // same displacement, so the polygon is moved as a rigid body, not deformed. The
                // displacement is set when i == 0, and later vertices reuse it; the loop depends
                // on starting at index 0.
                for (int i = 0; i < ca.length; i++) {
                    if (i == 0) {
                        // grid cell containing the first vertex, clamped to the grid
                        indx = new int[2];
                        // The index is the truncated number of steps from the origin. With latMin
                        // 30.0 and latStep 0.04, latitude 30.10 gives index 2. Casting to int
                        // truncates toward zero, and the clamps then pin points outside the grid
                        // to the nearest edge row or column.
                        indx[0] = (int) ((ca[i].y - latMin) / latStep);
                        if (indx[0] < 0) {
                            indx[0] = 0;
                        } else if (indx[0] >= latGrid.length) {
                            indx[0] = latGrid.length - 1;
                        }
                        indx[1] = (int) ((ca[i].x - lonMin) / lonStep);
                        if (indx[1] < 0) {
                            indx[1] = 0;
                        } else if (indx[1] >= lonGrid[0].length) {
                            indx[1] = lonGrid[0].length - 1;
                        }
                        // This second clamp bounds the index by the wind grid's own dimensions.
                        // The clamp above only used the latitude and longitude grid sizes, and the
                        // wind arrays are indexed with the result.
                        if (indx[0] < 0 || indx[0] >= uGrid.length || indx[1] < 0 || indx[1] >= uGrid[0].length) {
                            LOGGER.error("bad indices in temporalContinuityCache: {},{} (allowable {},{})", indx[0], indx[1], uGrid.length, uGrid[0].length);
                            if (indx[0] < 0) {
                                indx[0] = 0;
                            }
                            if (indx[0] >= uGrid.length) {
                                indx[0] = uGrid.length - 1;
                            }
                            if (indx[1] < 0) {
                                indx[1] = 0;
                            }
                            if (indx[1] >= uGrid[0].length) {
                                indx[1] = uGrid[0].length - 1;
                            }
                        }
                        double u = uGrid[indx[0]][indx[1]];
                        double v = vGrid[indx[0]][indx[1]];

                        // find the angles of the sphere to use in rotat/tilt matrix
                        double phi = Math.atan2(xCa[i].y, xCa[i].x);
                        double theta = Math.atan2(Math.sqrt(xCa[i].x * xCa[i].x + xCa[i].y * xCa[i].y), xCa[i].getZ());

                        double[] vel = {u, v, 0.0};
                        double[] velRT = tiltRotateVelocity(vel, theta, phi);

                        displacementMeters = new double[3];
                        displacementMeters[0] = velRT[0] * numSecondsBack;
                        displacementMeters[1] = velRT[1] * numSecondsBack;
                        displacementMeters[2] = velRT[2] * numSecondsBack;
                    }
                    // do this for all points, uses values obtained when i = 0
                    xCaBP[i] = new Coordinate(xCa[i].x + displacementMeters[0], xCa[i].y + displacementMeters[1], xCa[i].getZ() + displacementMeters[2]);
                }
                CoordinateArraySequence casXBP = new CoordinateArraySequence(xCaBP);
                LinearRing lrXBP = new LinearRing(casXBP, gf);
                // Moving every vertex by the same offset can still produce an invalid ring. Such
                // polygons are counted in invalidBP and left out of the comparison, so they can
                // never be reported.
                Polygon pXBP = new Polygon(lrXBP, null, gf); // BP = back-propagated; pxBP is cartesian
                if (!pXBP.isValid()) {
                    invalidBP++;
                    LOGGER.error("polygon (9) {} (XBP in temp. cont. test) is not valid", pXBP);
                    continue;
                } else {
                    validBP++;
                    xPolyCurrent.put(p, pXBP);
                }
            } else {
                LOGGER.error("polygon (8) {} or xfm in NEW list (temp. cont. test) is not valid", p);
            }
        }
        LOGGER.trace("back-propagated polygons: {} valid, {} invalid, {} total", validBP, invalidBP, unmatchedVIIatCurVT.size());

        for (Map.Entry<Polygon, Polygon> xPolyCurrentEntry : xPolyCurrent.entrySet()) {
            Polygon p = xPolyCurrentEntry.getKey();
            Polygon pBP = xPolyCurrentEntry.getValue();
            boolean intersectsAny = false;
            for (Polygon pXOld : xPolyOld.values()) {
                try {
                    // A current polygon is reported as soon as its back-propagated shape overlaps,
                    // contains or lies within any valid polygon of the oldest list. Shapes that
                    // only touch at the boundary do not count. An exception from one pair is
                    // logged, and the search moves on to the next old polygon.
                    if (pBP.overlaps(pXOld) || pBP.contains(pXOld) || pBP.within(pXOld)) {
                        intersectsAny = true;
                        break;
                    }
                } catch (Exception e) {
                    LOGGER.error("exc {} intersecting pXOld = {} and pBP = {}", e.getMessage(), pXOld, pBP);
                }
            }
            if (intersectsAny) {
                likelyFalseAlarms.add(p);
            }
        }
        // always save this most recent list of VII objects for the next call
        viiObjectCache.addLast(unmatchedVIIatCurVT); // most recently received VII list
        return likelyFalseAlarms;
    }

    /**
     * Same as the grid variant, but takes the grid and winds from a parsed VII
     * netCDF file.
     *
     * @param unmatchedVIIatCurVT current VII polygons with zero FL intersections
     * @param vnc parsed VII netCDF with grid lat/lon and winds
     * @param updIntvlSec VII update interval (sec)
     * @param cacheCapacity number of lists kept before comparing
     * @param horizon forecast horizon in minutes; each horizon keeps its own lists
     * @return current polygons whose back-propagated shape intersects a polygon
     * of the oldest cached list
     */
    public static List<Polygon> temporalContinuityCache(
            List<Polygon> unmatchedVIIatCurVT, // not matching ANY FL polys
            VIINetCdf vnc, // has grid lat/lon and all fields from NetCDF parse
            int updIntvlSec,
            int cacheCapacity,
            int horizon
    ) {

        List<Polygon> likelyFalseAlarms = new ArrayList<>();

        LinkedList<List<Polygon>> viiObjectCache = viiObjectCaches.get(horizon);
        if (viiObjectCache == null) {
            // the first time this method is called, it may be expected to return an empty list
            viiObjectCache = new LinkedList<>();
            viiObjectCaches.put(horizon, viiObjectCache);
            viiObjectCache.addLast(unmatchedVIIatCurVT);
            return likelyFalseAlarms;
        }

        if (viiObjectCache.size() < cacheCapacity) {
            // until the cache is full, keep adding at the end of the list, but return an empty list
            viiObjectCache.addLast(unmatchedVIIatCurVT);
            return likelyFalseAlarms;
        }

        List<Polygon> oldestList = viiObjectCache.removeFirst();
        if (oldestList.isEmpty()) {
            // nothing old to compare against
            viiObjectCache.addLast(unmatchedVIIatCurVT);
            return likelyFalseAlarms;
        }

        if (unmatchedVIIatCurVT.isEmpty()) {
            // nothing new to test; still cache the empty list
            viiObjectCache.addLast(unmatchedVIIatCurVT);
            return likelyFalseAlarms;
        }

        CSFWGS84NoAlt transform = new CSFWGS84NoAlt();
        GeometryFactory gf = new GeometryFactory();

        // back-propagate the current objects to the time of the oldest cached list
        double numSecondsBack = (double) updIntvlSec * cacheCapacity * -1.0;

        // write the VII polygons from the oldest list, transformed to Cartesian, into a map
        Map<Polygon, Polygon> xPolyOld = new HashMap<>();
        for (Polygon p : oldestList) {
            Coordinate[] ca = p.getExteriorRing().getCoordinates();
            Coordinate[] xCa = new Coordinate[ca.length];
            for (int i = 0; i < ca.length; i++) {
                xCa[i] = new Coordinate(ca[i].x, ca[i].y, 0.0);
            }
            CoordinateArraySequence casX = new CoordinateArraySequence(xCa);
            LinearRing lrX = new LinearRing(casX, gf);
            Polygon pX = new Polygon(lrX, null, gf);
            pX.apply(transform); // x, y fields in this heaven-bound polygon are now in Cartesian coordinates
            if (p.isValid() && pX.isValid()) {
                xPolyOld.put(p, pX);
            } else {
                LOGGER.error("polygon (10) {} or xfm in OLD list (temp. cont. test) is not valid", p);
            }
        }

        Map<Polygon, Polygon> xPolyCurrent = new HashMap<>();

        double[][] uA = vnc.getU();
        double[][] vA = vnc.getV();
        double[][] latA = vnc.getLatitudes();
        double[][] lonA = vnc.getLongitudes();

        int validBP = 0;
        int invalidBP = 0;

        for (Polygon p : unmatchedVIIatCurVT) {
            Coordinate[] ca = p.getExteriorRing().getCoordinates();
            Coordinate[] xCa = new Coordinate[ca.length];
            for (int i = 0; i < ca.length; i++) {
                xCa[i] = new Coordinate(ca[i].x, ca[i].y, 0.0);
            }
            CoordinateArraySequence casX = new CoordinateArraySequence(xCa);
            LinearRing lrXatCur = new LinearRing(casX, gf);
            Polygon pXatCur = new Polygon(lrXatCur, null, gf);
            pXatCur.apply(transform); // x, y fields in this heaven-bound polygon are now in Cartesian coordinates
            if (p.isValid() && pXatCur.isValid()) {
                // offset each vertex of pXatCur by the wind displacement found at the first vertex

                double[] displacementMeters = null; // refers to (x, y, z) in meters
                Coordinate[] xCaBP = new Coordinate[ca.length];
                int[] indx;
                for (int i = 0; i < ca.length; i++) {
                    if (i == 0) {
                        // A null result means the first vertex has no grid cell. Each index is
                        // then set to the first row or column if the vertex is below the grid
                        // origin, and to the last one otherwise.
                        indx = vnc.findLonLatIndicesAt(ca[i].y, ca[i].x);
                        if (indx == null) {
                            // outside the grid: use the nearest edge
                            indx = new int[2];
                            LOGGER.trace("no grid indices at {}, {}", ca[i].y, ca[i].x);
                            if (ca[i].y < latA[0][0]) {
                                indx[0] = 0;
                            } else {
                                indx[0] = latA.length - 1;
                            }
                            if (ca[i].x < lonA[0][0]) {
                                indx[1] = 0;
                            } else {
                                indx[1] = lonA[0].length - 1;
                            }
                        }

                        double u = uA[indx[0]][indx[1]];
                        double v = vA[indx[0]][indx[1]];

                        // find the angles of the sphere to use in rotat/tilt matrix
                        double phi = Math.atan2(xCa[i].y, xCa[i].x);
                        double theta = Math.atan2(Math.sqrt(xCa[i].x * xCa[i].x + xCa[i].y * xCa[i].y), xCa[i].getZ());

                        double[] vel = {u, v, 0.0};
                        double[] velRT = tiltRotateVelocity(vel, theta, phi);

                        displacementMeters = new double[3];
                        displacementMeters[0] = velRT[0] * numSecondsBack;
                        displacementMeters[1] = velRT[1] * numSecondsBack;
                        displacementMeters[2] = velRT[2] * numSecondsBack;
                    }
                    // do this for all points, uses values obtained when i = 0
                    xCaBP[i] = new Coordinate(xCa[i].x + displacementMeters[0], xCa[i].y + displacementMeters[1], xCa[i].getZ() + displacementMeters[2]);
                }
                CoordinateArraySequence casXBP = new CoordinateArraySequence(xCaBP);
                LinearRing lrXBP = new LinearRing(casXBP, gf);
                Polygon pXBP = new Polygon(lrXBP, null, gf); // BP = back-propagated; pxBP is cartesian
                // Unlike the grid overload, this branch has no continue. Either way the polygon
                // does not enter xPolyCurrent, so it is not tested.
                if (!pXBP.isValid()) {
                    invalidBP++;
                    LOGGER.error("polygon (12) {} (XBP in temp. cont. test) is not valid", pXBP);
                } else {
                    validBP++;
                    xPolyCurrent.put(p, pXBP);
                }
            } else {
                LOGGER.error("polygon (11) {} or xfm in NEW list (temp. cont. test) is not valid", p);
            }
        }
        LOGGER.trace("back-propagated polygons: {} valid, {} invalid, {} total", validBP, invalidBP, unmatchedVIIatCurVT.size());

        for (Map.Entry<Polygon, Polygon> xPolyCurrentEntry : xPolyCurrent.entrySet()) {
            Polygon p = xPolyCurrentEntry.getKey();
            Polygon pBP = xPolyCurrentEntry.getValue();
            boolean intersectsAny = false;
            for (Polygon pXOld : xPolyOld.values()) {
                try {
                    if (pBP.overlaps(pXOld) || pBP.contains(pXOld) || pBP.within(pXOld)) {
                        intersectsAny = true;
                        break;
                    }
                } catch (Exception e) {
                    LOGGER.error("exc {} intersecting pXOld = {} and pBP = {}", e.getMessage(), pXOld, pBP);
                }
            }
            if (intersectsAny) {
                likelyFalseAlarms.add(p);
            }
        }

        // always save this most recent list of VII objects
        viiObjectCache.addLast(unmatchedVIIatCurVT); // most recently received VII list
        return likelyFalseAlarms;

    }

    /**
     * Empty the temporal continuity cache.
     */
    public static void clearTemporalContCache() {
        // After this call no horizon has a cache. The next temporalContinuityCache call for a
        // horizon therefore starts its cache and returns an empty list.
        viiObjectCaches.clear();
    }

    /**
     * Rotate and Tilt curve-surface velocities if needed (i.e., to transform to
     * non-curved-array friendly coordinates).
     *
     * @param vel zframe0/zframe1/zframe2 of curved XYZ coordinates
     * @param thetaRad angle of the tilt, in radians - range = [0, Pi]
     * @param phiRad angle of the rotation, in radians - range = [-Pi/2,
     * 3Pi/2]-ish
     * @return empty array if bad input, else zframe0/zframe1/zframe2
     */
    public static double[] tiltRotateVelocity(double[] vel, double thetaRad, double phiRad) {

        // Turns a surface velocity (u, v, 0) into the frame of the Cartesian coordinates used by
        // the temporal continuity test. It first rotates by phi plus pi/2, then tilts by theta. If
        // vel does not have exactly three elements, or theta is outside [0, pi], an empty array
        // comes back instead of three values. For example, with phi = 0 and theta = pi/2, cp = 0,
        // sp = 1, ct = 0 and st = 1, so (u, v, 0) becomes (0, -u, v).
        double piOver2 = Math.PI / 2.0;

        if ((vel.length != 3) || (thetaRad < 0.0) || (thetaRad > Math.PI)) {
            return new double[0];
        }

        // The pi/2 offset is part of the rotation. With phi = 0, the first matrix row is (0, ct,
        // -st), not (1, 0, 0).
        double phiOfs = phiRad + piOver2;

        double cp = Math.cos(phiOfs);
        double sp = Math.sin(phiOfs);
        double ct = Math.cos(thetaRad);
        double st = Math.sin(thetaRad);

        // 3D rotation, then 3D tilt matrix
        double[][] rotTilt = new double[3][3];
        rotTilt[0][0] = cp;
        rotTilt[0][1] = ct * sp;
        rotTilt[0][2] = -1.0 * st * sp;
        rotTilt[1][0] = -1.0 * sp;
        rotTilt[1][1] = ct * cp;
        rotTilt[1][2] = -1.0 * st * cp;
        rotTilt[2][0] = 0.0;
        rotTilt[2][1] = st;
        rotTilt[2][2] = ct;

        // apply the transformation array                
        double[] velRT = new double[3];
        // This is a plain matrix-vector product: velRT[j] is row j of rotTilt dotted with vel.
        // Callers always pass a zero third component, so the third column never contributes for
        // them.
        for (int j = 0; j < 3; j++) {
            for (int k = 0; k < 3; k++) {
                velRT[j] += rotTilt[j][k] * vel[k];
            }
        }

        return velRT;

    }

    /**
     * Average the vertices of a GeoTools polygon.
     *
     * @param p polygon to find the centroid of
     * @return average members of external ring vertices, as a "Coordinate"
     */
    private static Coordinate getExteriorRingCentroid(Polygon p) {
        // The ring is closed, so the first vertex also appears as the last one and counts twice in
        // the average. For the square (0,0), (2,0), (2,2), (0,2), (0,0), the result is x 1.2 and y
        // 0.8.
        Coordinate[] ca = p.getExteriorRing().getCoordinates();
        assert ca.length > 0;
        double yAvg = 0;
        double xAvg = 0;
        for (Coordinate coordinate : ca) {
            yAvg += coordinate.y;
            xAvg += coordinate.x;
        }
        yAvg /= ca.length;
        xAvg /= ca.length;
        return new Coordinate(xAvg, yAvg, 0.0);
    }

} // class
