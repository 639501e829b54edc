/*
 * On each thunderstorm event, builds four kinds of storm features from the storm list and inserts
 * each into its own table through the DAO, always in the order centroids, perimeters, risks,
 * vectors, then runs the DAO's after-features step for the event time. Each persist method builds
 * a StormTimes from the event time, the cutoff period and the historical-mode flag, builds
 * features with StormUtils, inserts them in one transaction and logs build time, insert time and
 * delay. Every step catches and logs its own failure, so later steps still run. The constructor
 * derives all settings once into fields that the steps only read.
 */
package com.landetia.lightning.futurelightning.data;

import com.landetia.futureLtng.gravitational.Thunderstorm;
import com.landetia.lightning.futurelightning.ThunderstormListener;
import com.landetia.xml.schema.internal.draft.futureltng.futurelightningmainconfig.v1.FutureLightningMainConfig;
import com.landetia.xml.schema.internal.draft.futureltng.griddefinitionconfig.v1.GridDefinitionConfig;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.locationtech.jts.geom.Polygon;
import org.opengis.feature.simple.SimpleFeature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listener that persists storm objects to the database.
 *
 *
 */
public class ThunderstormPersistentListener implements ThunderstormListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(ThunderstormPersistentListener.class);

	/**
	 * Added to the gravitational update interval in seconds to form cutOffPeriod; with a 60 s
	 * interval the period is 70.
	 */
	private static final int CUTOFF_BUFFER = 10;

	/**
	 * Placeholders in order: feature build ms, insert ms, ms from event time to end of insert,
	 * table name, inserted row count.
	 */
	static final String DB_PERSIST_LOG_MSG = "DB_PERSIST buildMs={} insMs={} delay={} table={} count={}";

	private final ThunderstormDao dao;

	private final boolean isHistoricalMode;
	private final int     cutOffPeriod;

	private final double adaptiveConstant;
	private final double adaptiveExponent;

    /*
     * members for the VII persistance code
     */
    private final boolean useVII;
    private final File netCdfDirectory;
    private final String netCdfRegEx;

    private final int maxVIIhrzMin;
    private final int flUpdateIntvlSeconds;
    /**
     * Not final only because it is clamped after being computed in the constructor.
     */
    private       int viiTemporalCacheSize;


	public ThunderstormPersistentListener(ThunderstormDao dao, FutureLightningMainConfig mainConfig,
			GridDefinitionConfig gridConfig, boolean vii,
			File netCdfDirectory, String netCdfRegEx, int maxVIIhrzMin, int viiValidationTimeMin) {
		super();

		this.dao = dao;

		this.isHistoricalMode = mainConfig.isHistoricalMode();
		this.cutOffPeriod = CUTOFF_BUFFER + mainConfig.getGravUpdateIntervalSeconds();

		this.adaptiveConstant = gridConfig.getAdaptiveMAfilterConst();
		this.adaptiveExponent = gridConfig.getAdaptiveMAfilterExponent();

		this.useVII           = vii;
		this.netCdfDirectory  = netCdfDirectory;
		this.netCdfRegEx      = netCdfRegEx;
		this.maxVIIhrzMin     = maxVIIhrzMin;

		this.flUpdateIntvlSeconds = mainConfig.getGravUpdateIntervalSeconds();
		// Integer division of the validation window in seconds by the update interval: 30 min with
		// a 60 s interval gives 1800 / 60 = 30 entries, while 5 min with a 600 s interval gives
		// 300 / 600 = 0. The update interval must be non-zero or this throws ArithmeticException.
		this.viiTemporalCacheSize = (viiValidationTimeMin*60) / mainConfig.getGravUpdateIntervalSeconds();
		// Clamps the zero case above to one entry.
		if(this.viiTemporalCacheSize<1) this.viiTemporalCacheSize=1;

	}

	@Override
	public void onThunderstormEvent(DateTime eventTime, List<Thunderstorm> storms,
	                                Map<Integer, List<Polygon>> viiPolygonMap, double[][] viiLatGrid, double[][] viiLonGrid,
	                                double[][] viiUGrid, double[][] viiVGrid, int downsample ) {

	    int minStrikeCount = 3;
	    int quadrantSegments = 6;
	    // Each persist call below catches its own exceptions, so a failed centroid insert does not
	    // stop perimeters, risks or vectors.
	    persistStormCentroids(storms, eventTime);

		double maxBufferInM = 5000.0;

		// Both buffers and hulls are requested, with buffer sizes between 0 and 5000 m and no
		// extra buffer.
		persistStormPerimeters(storms, eventTime, true, true, minStrikeCount,
				quadrantSegments, 0.0, maxBufferInM, 0.0);

		double stormRisksMaxTimeInMin = 60;
		double stormRisksTimeStepInMin = 10;
		// Risks are projected up to 60 minutes ahead in 10 minute steps.
		persistStormRisks(storms, eventTime, minStrikeCount, quadrantSegments,
				stormRisksMaxTimeInMin, stormRisksTimeStepInMin, viiPolygonMap, viiLatGrid, viiLonGrid, viiUGrid, viiVGrid, downsample );

		double stormVectorsMinLengthInM = 1000.0;
		double stormVectorsMaxLengthInM = 120000d;
		persistStormVectors(storms, eventTime, stormVectorsMinLengthInM, stormVectorsMaxLengthInM, 0.0);

		long t0 = System.currentTimeMillis();
		try {
			// Runs only after all four inserts have been attempted; a failure is logged with a
			// null table, which logDbError reports as "sql-after-persist".
			Integer cnt = dao.executeAfterFeatures(eventTime);
			long t1 = System.currentTimeMillis();
			LOGGER.info("DB_PERSIST_AFTER ms={} count={} delay={}", t1 - t0, cnt, t1 - eventTime.getMillis());
		} catch (Exception exp) {
			logDbError(null, t0, exp);
		}
	}

	private void persistStormCentroids(List<Thunderstorm> storms, DateTime runTime) {
		long t0 = System.currentTimeMillis();
		FeatureTable featTbl = FeatureTable.STORM_CENTROID;
		// A StormTimes is built afresh in every persist method from the same event time and
		// settings.
		StormTimes stormTimes = new StormTimes(runTime.toDate(), cutOffPeriod, isHistoricalMode);
		try {
			List<SimpleFeature> features = StormUtils.buildStormCentroidFeatures(
					storms, stormTimes, isHistoricalMode, featTbl);
			long          t1 = System.currentTimeMillis();
			// Delay in the log below is measured from the event time to the end of this insert.
			Integer       cnt = dao.insertInTransaction(featTbl, features);
			long          t2 = System.currentTimeMillis();
			LOGGER.info(DB_PERSIST_LOG_MSG, t1 - t0, t2 - t1, t2 - runTime.getMillis(),
					featTbl.getTableName(), cnt);
		} catch (Exception exp) {
			logDbError(featTbl, t0, exp);
		}
	}

	private void persistStormPerimeters(List<Thunderstorm> storms, DateTime runTime, boolean isBuffers,
	                                    boolean isHulls, int minStrikeCount, int quadrantSegments, double minBufferInM,
	                                    double maxBufferInM, double extraBufferInM) {

		long t0 = System.currentTimeMillis();
		FeatureTable featTbl = FeatureTable.STORM_PERIMETER;
		StormTimes stormTimes = new StormTimes(runTime.toDate(), cutOffPeriod, isHistoricalMode);
		try {
			List<SimpleFeature> features = StormUtils.buildStormPerimeterFeatures(storms, stormTimes,
			                                                                      featTbl, isBuffers, isHulls, false, false, minStrikeCount,
			                                                                      quadrantSegments, minBufferInM, maxBufferInM, extraBufferInM);
			long          t1 = System.currentTimeMillis();
			Integer       cnt = dao.insertInTransaction(featTbl, features);
			long          t2 = System.currentTimeMillis();
			LOGGER.info(DB_PERSIST_LOG_MSG, t1 - t0, t2 - t1, t2 - runTime.getMillis(),
			            featTbl.getTableName(), cnt);
		} catch (Exception exp) {
			logDbError(featTbl, t0, exp);
		}
	}

	private void persistStormRisks(List<Thunderstorm> storms, DateTime runTime,
                                   int minStrikeCount, int quadrantSegments,
                                   double maxTimeInMin, double timeStepInMin,
                                   Map<Integer, List<Polygon>> viiPolygonMap,
                                   double[][] viiLatGrid, double[][] viiLonGrid, double[][] viiUGrid,
                                   double[][] viiVGrid, int downsample ) {
		long t0 = System.currentTimeMillis();
		FeatureTable featTbl = FeatureTable.STORM_RISK;
		StormTimes   stormTimes = new StormTimes(runTime.toDate(), cutOffPeriod, isHistoricalMode);

		// Holds the last stage reached so the error log shows where a failure happened; it stays
		// null if the original builder fails, since that branch never sets it.
		String capture = null;

		try {

	        List<SimpleFeature> features;
	        // The VII builder is used only when VII is enabled and a polygon map was supplied;
	        // otherwise the original builder runs without any VII grids, even with useVII set.
	        if( this.useVII && viiPolygonMap!=null ) {
				LOGGER.debug("USE VII VERSION of buildStormRiskFeatures");
				capture = "try VII version of buildStormRiskFeatures";

	            // This variant also takes the VII horizon, update interval, cache size, the VII
	            // grids, the downsample factor and the DAO.
	            features =  StormUtils.buildStormRiskFeatures(storms,
	            stormTimes, isHistoricalMode, featTbl, minStrikeCount,
	            quadrantSegments, 0.0, 0.0, 0.0, this.adaptiveConstant,
	            this.adaptiveExponent, 0.0, maxTimeInMin, timeStepInMin,
	            this.maxVIIhrzMin,this.flUpdateIntvlSeconds,this.viiTemporalCacheSize,
	            viiPolygonMap, viiLatGrid, viiLonGrid, viiUGrid, viiVGrid, downsample, dao  );

					capture = "finished VII version of buildStormRiskFeatures";
					LOGGER.trace(capture);
	        } else {
				LOGGER.debug("use ORIGINAL version of buildStormRiskFeatures");
				features = StormUtils.buildStormRiskFeatures(storms, stormTimes,
				                                             isHistoricalMode, featTbl, minStrikeCount, quadrantSegments,
				                                             0.0, 0.0, 0.0, this.adaptiveConstant, this.adaptiveExponent,
				                                             0.0, maxTimeInMin, timeStepInMin);
	        }

			long    t1   = System.currentTimeMillis();
			capture = "try insertInTransaction";
			LOGGER.trace(capture);
			Integer cnt = dao.insertInTransaction(featTbl, features);
			capture = "finished insertInTransaction";
			long    t2 = System.currentTimeMillis();
			LOGGER.info(DB_PERSIST_LOG_MSG, t1 - t0, t2 - t1, t2 - runTime.getMillis(),
			            featTbl.getTableName(), cnt);
		} catch (Exception exp) {
			// Logs the stage marker first, then the stack trace, then the shared error summary.
			LOGGER.error(capture);
			exp.printStackTrace();
			logDbError(featTbl, t0, exp);
		}
	}
	private void persistStormVectors(List<Thunderstorm> storms,
	                                 DateTime runTime, double minLengthInM, double maxLengthInM,
	                                 double extraLengthInM) {
		long t0 = System.currentTimeMillis();
		FeatureTable featTbl = FeatureTable.STORM_VECTOR;
		StormTimes      stormTimes         = new StormTimes(runTime.toDate(), cutOffPeriod, isHistoricalMode);
		try {
			List<SimpleFeature> features = StormUtils.buildStormVectorFeatures(storms, stormTimes,
					featTbl, minLengthInM, maxLengthInM, extraLengthInM);
			long          t1 = System.currentTimeMillis();
			Integer       cnt = dao.insertInTransaction(featTbl, features);
			long          t2 = System.currentTimeMillis();
			LOGGER.info(DB_PERSIST_LOG_MSG, t1 - t0, t2 - t1, t2 - runTime.getMillis(),
					featTbl.getTableName(), cnt);
		} catch (Exception exp) {
			logDbError(featTbl, t0, exp);
		}
	}

	/**
	 * Logs a failed step with its duration and table name, unwrapping nested causes first so the
	 * message reflects the innermost exception.
	 */
	private static void logDbError(FeatureTable featTbl, long t0, Exception ex) {
		String   tname = featTbl == null ? "sql-after-persist" : featTbl.getTableName();
		// Duration counts from the start of the step, so it includes feature building as well as
		// the insert.
		Long     dur   = System.currentTimeMillis() - t0;
		// Follows the cause chain until the next cause is null or not an Exception, such as an
		// Error.
		while(ex.getCause() instanceof Exception)
			ex = (Exception)ex.getCause();
		// Three placeholders take three arguments, so SLF4J treats the trailing exception as the
		// throwable and prints its stack trace.
		LOGGER.error("DB_PERSIST_ERR ms={} table={} error={}", dur, tname, ex.getMessage(), ex);
		if(ex instanceof SQLException) {
			// Each pass logs the message of the following chained exception, never ex itself,
			// which is already logged above: for a chain A then B then C, it logs B, then C.
			for(SQLException se = (SQLException)ex;
			    se != null && se.getNextException() != null;
			    se = se.getNextException()) {
				LOGGER.error("DB_PERSIST_ERR_DETAIL ms={} table={} error={}", dur, tname,
				             se.getNextException().getMessage());
			}
		}
	}

}
