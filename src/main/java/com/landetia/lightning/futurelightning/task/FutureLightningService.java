package com.landetia.lightning.futurelightning.task;

import com.landetia.circularcache.CacheFilterTimeGeom;
import com.landetia.circularcache.DataListenerList;
import com.landetia.circularcache.MinuteBucketCache;
import com.landetia.circularcache.MinuteBucketCacheImpl;
import com.landetia.circularcache.PtTime;
import com.landetia.circularcache.TimeSpan;
import com.landetia.circularcache.util.JtsGeo;
import com.landetia.dropwizard.spring.Scheduler;
import com.landetia.formats.GLMFlashToPtTime;
import com.landetia.futureLtng.gravitational.GravExecutor;
import com.landetia.futureLtng.gravitational.StormIdGen;
import com.landetia.futureLtng.gravitational.Thunderstorm;
import com.landetia.futureLtng.util.ConfigException;
import com.landetia.futureLtng.util.ConfigUtils;
import com.landetia.grib.radar.MRMSVII;
import com.landetia.grib.radar.MRMSVIIresultsTask;
import com.landetia.lightning.futurelightning.FutureLightningConfiguration;
import com.landetia.lightning.futurelightning.ThunderstormListener;
import com.landetia.lightning.ld.LD;
import com.landetia.xml.schema.internal.draft.futureltng.futurelightningmainconfig.v1.FutureLightningMainConfig;
import com.landetia.xml.schema.internal.draft.futureltng.gravconfiguration.v1.GravConfiguration;
import com.landetia.xml.schema.internal.draft.futureltng.griddefinitionconfig.v1.GridDefinitionConfig;

import io.dropwizard.lifecycle.Managed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.locationtech.jts.geom.Polygon;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the scheduler ... Run "Grav Tracker"
 * <p></p>
 */
public class FutureLightningService implements Runnable, Managed {

  /** logger */
  private static final Logger LOGGER = LoggerFactory.getLogger(FutureLightningService.class);

  /** number of nanoseconds per second */
  private static final long NANOS_PER_SECOND = 1000000000L;

  /**
   * Upper bound for stepSizeSec: one day in seconds.
   */
  private static final int SECONDS_PER_DAY = 60 * 60 * 24;

  /**
   * Lower bound for stepSizeSec, and the offset added to the boundary for historical runs.
   */
  private static final int MIN_INTERVAL_SECONDS = 15;

  /** configuration */
  private final FutureLightningMainConfig mainConfig;

  /** grid configuration file */
  private final GridDefinitionConfig gridConfig;

  /** gravitational tracker configuration file */
  private final GravConfiguration gravConfig;

  /** storm id generator */
  private final StormIdGen stormIdGen;

  /** scheduler */
  private final Scheduler scheduler;

  /** scheduled task */
  private final AtomicReference<Future<?>> schedTask;

  /** started flag */
  private final AtomicBoolean started;

  /** gravitational tracker instance */
  private GravExecutor gravInstance;
  
  /**
   * Iteration period in seconds for every "run all" thread for the entire gravitational tracker process
   * must be: 15 <= stepSizeSec <= 86400 
   */
  private int stepSizeSec;

  /**
   * runCounter counts runs within the current forecast cycle; forecastCounter counts forecast runs
   * since init.
   */
  private int runCounter;
  private int forecastCounter;

  /** time of the current run */
  private DateTime runTime;

  /** for use when historical mode, rather than current time */
  private DateTime historyRunTime;

  /** time used by scheduler */
  private DateTime schedulerRunTime;
  
  /** indicator that the "gravitational tracker" has been initialized*/
  private boolean gravitationalTrackerInitialized;

  /** storage of Lightning Data */
  private final MinuteBucketCache<LD> ldCache;
  private final MinuteBucketCache<GLMFlashToPtTime> glmCache;
  private final boolean useLdData;

  /** value for computing collective extent of all Lightning Data instances --
   *  there will be at least something smaller than this */
  int earliestHorizonMinutes = java.lang.Integer.MAX_VALUE;
  
  /** minimum allowable "forecast horizon" value in minutes: code will default to this if the 
   *  earliest configured horizon is not positive */
  private static final int MINIMUM_ALLOWABLE_FORECAST_HORIZON_MIN = 5;
  
  //Listener that is updated with the newly computed grav tracker polygons
  private final List<ThunderstormListener> listeners = new ArrayList<>();

  //"Correction mode" for the FLS configuration
  private FutureLightningConfiguration.VelocityCorrectionMode VCmode = FutureLightningConfiguration.VelocityCorrectionMode.NEVER;
  //Conditional velocity correction specific parameters
  private double		VCmagnitudeDiffMperSec 	= 0.;
  private double		VCdirectionDiffDeg 		= 0.;
  private String        VCnetCdfFilePath		= "";
  private String        VCnetCdfFileRegEx		= "*YYMMDDHHmm*.cdf";
  
  /**
   * May be null, in which case the MRMS steps are skipped.
   */
  private final MRMSVII MRMSprocessor;
  private final MRMSVIIresultsTask MRMSVIItask;
  
  /**
   * Service scheduler calls {@link #run()}. 
   *
   * @param mainConfig Main configuration
   * @param gridConfig Grid definition configuration
   * @param gravConfig gravitational tracker configuration
   * @param stormIdGen storm ID generator
   * @param scheduler scheduler used to create this service 
   * @param mrmsProc call run() method of this object at proper time to process MRMS 
   * @throws ConfigException configuration errors found 
   */
  public FutureLightningService(boolean isLd,
                                FutureLightningMainConfig mainConfig,
                                GridDefinitionConfig gridConfig,
                                GravConfiguration gravConfig, 
                                StormIdGen stormIdGen, 
                                Scheduler scheduler, 
                                MRMSVII mrmsProc,
                                MRMSVIIresultsTask mrmsTask) throws ConfigException {

    // Exactly one cache exists and the other stays null. getLightningData picks between them by
    // useLdData.
    if (isLd) {
      this.ldCache = new MinuteBucketCacheImpl<>();
      this.glmCache = null;
    } else {
      this.glmCache = new MinuteBucketCacheImpl<>();
      this.ldCache = null;
    }
    this.useLdData = isLd;

    // Each config is validated before it is stored; a bad one throws ConfigException and no
    // service is built.
    ConfigUtils.validateFutureLightningConfig(mainConfig);
    this.mainConfig = mainConfig;

    ConfigUtils.validateGridDefinitionConfig(gridConfig);
    this.gridConfig = gridConfig;

    // Grav settings are checked against the main update interval.
    ConfigUtils.validateGravConfiguration(gravConfig, mainConfig.getGravUpdateIntervalSeconds());
    this.gravConfig = gravConfig;
    
    this.stormIdGen = stormIdGen;
    this.scheduler = scheduler;
    this.schedTask = new AtomicReference<>();
    this.started = new AtomicBoolean(false);
    this.MRMSprocessor = mrmsProc;
    this.MRMSVIItask = mrmsTask;
    
  }

  /**
   * A read-only view of the live list, not a copy; later add and remove calls show through it.
   */
  public Collection<ThunderstormListener> getThunderstormListeners() {
    return Collections.unmodifiableCollection(listeners);
  }

  public synchronized void clearThunderstormListeners() {
    listeners.clear();
  }

  public synchronized void addThunderstormListener(ThunderstormListener listener) {
    listeners.add(listener);
  }

  public synchronized void removeThunderstormListener(ThunderstormListener listener) {
    listeners.remove(listener);
  }

  /**
   * Runs one iteration and if started schedules the next process iteration.
   */
  @Override
  public synchronized void run() {
    // Exceptions from one iteration are logged and the MRMS SSH link is closed, but the next run
    // is still scheduled, so a failing iteration does not end the cycle.
    if (started.get()) {
      try {
        runOneIteration();
      } catch (Exception e) {
    	if (MRMSprocessor != null)
        {
    	    try {
      		  MRMSprocessor.disconnectSSH();
    	    }
    		catch (IOException ioe) {
      		  LOGGER.error(String.format ("error disconnecting MRMS SSH: %s", ioe.getMessage ()));
    		} 
        }
        LOGGER.error("FLS_RUN_ERROR for=" + String.valueOf(schedulerRunTime) + ":", e);
      }
      scheduleNextRun();
    } else {
      LOGGER.info("FLS_RUN - not started");
    }
  }

  /**
   * Starts the service.
   *  Calls {@link #init init} to initialize this class
   *    and calls {@link #scheduleNextRun scheduleNextRun} to schedule the first of the service "runs"
   */

  @Override
  public void start() throws Exception {
    boolean prevCk = started.compareAndSet(false, true);
    if (prevCk) {
      // init runs only on the false-to-true transition. It must precede scheduleNextRun, which
      // divides by stepSizeSec.
      init();
    }
    else {
      LOGGER.warn("FLS_START cannot start after already started");
    }
    scheduleNextRun();
  }

  /**
   * Stops the service.
   */
  @Override
  public void stop() {
    boolean prevCk = started.compareAndSet(true, false);
    if (prevCk) {
      // getAndSet(null) ensures the pending task is taken and cancelled by one caller only.
      Future<?> chkTask = schedTask.getAndSet(null);
      if (MRMSprocessor != null)
      {
      	try {
		  MRMSprocessor.disconnectSSH();
      	}
  		catch (IOException ioe) {
    		  LOGGER.error(String.format ("error disconnecting MRMS SSH: %s", ioe.getMessage ()));
  		} 
      }
      if (chkTask != null) {
        LOGGER.info("FLS_STOP unsched task={} result={}", chkTask, chkTask.cancel(true));
      }
    }
    else {
      LOGGER.warn("FLS_STOP cannot stop after already stopped");
    }
  }

  /**
   * Initialize resources. Sets interval time and creates resources.
   * @throws Exception if failed.
   * @see FutureLightningMainConfig
   * @see Thunderstorm
   */
  private synchronized void init() throws Exception {

    forecastCounter = 0;
    runCounter = 0;
    runTime = DateTime.now().withZone(DateTimeZone.UTC);

    // requested "forecast horizon" values are NOT necessarily sorted lowest to highest, so must do this:
    for (int hz : mainConfig.getFcstHorizonsMinutes()) {
      earliestHorizonMinutes = Math.min(earliestHorizonMinutes, hz);
    }
    //Check if "earliest horizon minutes" is valid (positive non-zero value) 
    if (earliestHorizonMinutes <= 0) {
    	// E.g. horizons {30, 0, 10} give 0, which falls back to 5.
    	earliestHorizonMinutes = MINIMUM_ALLOWABLE_FORECAST_HORIZON_MIN;
    }
    
    // Clamped to 15..86400; e.g. 10 becomes 15 and 100000 becomes 86400.
    stepSizeSec = mainConfig.getGravUpdateIntervalSeconds();
    if (stepSizeSec >= SECONDS_PER_DAY)
    	stepSizeSec = SECONDS_PER_DAY;
    else if (stepSizeSec < MIN_INTERVAL_SECONDS)
    	stepSizeSec = MIN_INTERVAL_SECONDS;
    // The value returned by Thunderstorm is what drives scheduling, and it may differ from the
    // clamped one.
    stepSizeSec = Thunderstorm.setUpdateIntervalSeconds(stepSizeSec);

    try {
      // Receives the configured interval as is, not the clamped stepSizeSec.
      gravInstance = new GravExecutor (gravConfig, gridConfig, mainConfig.getOutputFormat(), 
    		  							   mainConfig.getGravUpdateIntervalSeconds(), stormIdGen);

      // Velocity-correction settings are copied into gravInstance only here, so their setters must
      // be called before start(); later changes do not reach the tracker.
      switch (VCmode)
      {
      	case NEVER:
      	    gravInstance.setNeverVelocityCorrectionMode();
      	    break;
      	case ALWAYS:
      		gravInstance.setAlwaysVelocityCorrectionMode();
      	    break;
      	case CONDITIONAL:
      		gravInstance.setConditionalVelocityCorrectionMode();
      		break;
      	default:
      		break;
      }
      gravInstance.setConditionalVCmagnDiffMperS(this.VCmagnitudeDiffMperSec);
      gravInstance.setConditionalVCdirDiffDeg(this.VCdirectionDiffDeg);
      gravInstance.setNetCdfPathName(this.VCnetCdfFilePath);
      gravInstance.setNetCdfRegEx(this.VCnetCdfFileRegEx);
      gravInstance.initializeNetCdfFileWalker();

    }
    catch (Exception exp) {
      LOGGER.error("INIT_ERROR Failed resource initialization", exp);
      throw exp;
    }

  }
  

  /**
   * Initialize the Gravitational Tracker instance
   *
   * @param dateTime  the current date/time
   *
   */
  private synchronized void initGravTracker (DateTime dateTime) {
    List<? extends PtTime> dataList =
            getLightningData (dateTime.minusMinutes(mainConfig.getGravInitLtngMinutes()), dateTime);
    // Initialized only when lightning was found in the window. With none, execute is skipped and
    // the next run tries again.
    gravitationalTrackerInitialized = !dataList.isEmpty();
    if (gravitationalTrackerInitialized)
		gravInstance.execute (dateTime, dataList);
  }

  
  /**
   * Retrieves a list of lightning data from the cache
   *
   * @param startTime - The amount of time before the endTime
   * @param endTime - The current date/time
   *
   */
  private synchronized List<? extends PtTime> getLightningData (DateTime startTime, DateTime endTime)
  {
	  // define the geographic region of interest
	  Polygon region = JtsGeo.newGeoRect(gridConfig.getOverallMinLatDeg(),
			  gridConfig.getOverallMinLonDeg(),
			  gridConfig.getOverallMaxLatDeg(),
			  gridConfig.getOverallMaxLonDeg());

	  if (useLdData) {
		  DataListenerList<LD> listener = new DataListenerList<>(10000);
		  ldCache.selectInto(new CacheFilterTimeGeom<LD>(new TimeSpan(startTime.getMillis(), endTime.getMillis()), region), listener);
		  List<LD> list = new ArrayList<>();
		  for (LD ld : listener)
			  list.add(ld);
		  return list;
	  } else {
		  DataListenerList<GLMFlashToPtTime> listener = new DataListenerList<>(10000);
		  glmCache.selectInto(new CacheFilterTimeGeom<GLMFlashToPtTime>(new TimeSpan(startTime.getMillis(), endTime.getMillis()), region), listener);
		  List<GLMFlashToPtTime> list = new ArrayList<>();
		  for (GLMFlashToPtTime gf : listener)
			  list.add(gf);
		  return list;
	  }
  }


  /**
   * Determines if the gravitational tracker boolean needs to be reset
   *
   */
 private synchronized boolean adjustAndGetGravTrackerState()
  {
	  // Drops back to uninitialized once every storm has aged off, so the next run re-initializes
	  // from the longer gravInitLtngMinutes window.
	  gravitationalTrackerInitialized = (gravitationalTrackerInitialized && !gravInstance.getTcExisting().isEmpty());
	  return gravitationalTrackerInitialized;
  }  


  /**
   * Run one iteration of "gravitational tracker". 
   * <p></p>
   * Details:
   * <ul>
   * <li>Initializes the "gravitational tracker" if it has not been initialized.</li>
   * <li>Otherwise executes the "grav tracker" with the lightning data of the last update interval.</li>
   * <li>Computes the maximum forecast horizon of the current storms when a forecast is due.</li>
   * <li>Processes MRMS data if an MRMS processor is configured.</li>
   * <li>Notifies the thunderstorm listeners.</li>
   * </ul>
   *  
   * @throws Exception on any error
   */
  protected synchronized void runOneIteration() throws Exception
  {
    // Uses the scheduled boundary time rather than the clock, so runs are stamped on whole steps.
    // Historical mode replaces it with the replay clock.
    runTime =  new DateTime(schedulerRunTime);
    if (mainConfig.isHistoricalMode())
      runTime = new DateTime(historyRunTime);
    LOGGER.info("RUN_START run={}", runTime);

    // requested forecast horizon values are NOT necessarily sorted lowest to highest, so must do this:
    int minHorizon = java.lang.Integer.MAX_VALUE;
    for (int h : mainConfig.getFcstHorizonsMinutes()) {
      if (h < minHorizon) {
        minHorizon = h;
      }
    }

    boolean updateOnly = true;
    // runCounter counts runs since the last forecast. With a multiplier of 4 the counter goes
    // 1,2,3,4 and the forecast fires on run 5, then on runs 9, 13 and so on. The multiplier must
    // not be 0, or the modulo throws.
    if (runCounter > 0 && (runCounter % mainConfig.getFcstUpdateIntervalMultiplier()) == 0) {
      // Non-forecast runs keep updateOnly true. In update-only mode only the first forecast cycle
      // does forecast work; later cycles stay update-only.
      updateOnly = mainConfig.isUpdateOnlyMode() && forecastCounter > 0;
      runCounter = 1;
      forecastCounter++;
    } else {
      runCounter++;
    }

    long t0 = System.currentTimeMillis();
    //We need to initialize the tracker
    if (!gravitationalTrackerInitialized) {
    	
    	initGravTracker(runTime);
	      
    	long t1 = System.currentTimeMillis();
    	if (!gravitationalTrackerInitialized) {
        	LOGGER.warn("GT_INIT ms={} run={} not yet initialized", (t1 - t0), runCounter);
    	}
    	else if (!updateOnly) {
    		LOGGER.info("GT_INIT ms={} run={} Update tracker/forecast", (t1 - t0), runCounter);
    	}
    	else { // initialized on a schedule with a forecast update in the future (i.e., update only ...)
    		LOGGER.info("GT_INIT ms={} run={} Update tracker only", (t1 - t0), runCounter);
    	}
    }
    else { //Just add more data to an update grav tracker
        
        //Let's check if the grav tracker was killed due to all storms having aged off
        if (adjustAndGetGravTrackerState()) {
        	t0 = System.currentTimeMillis();
      	
        	// Covers one configured update interval back from runTime; the first run uses the
        	// gravInitLtngMinutes window instead.
        	List<? extends PtTime> ltngDataList =
                    getLightningData (runTime.minusSeconds(mainConfig.getGravUpdateIntervalSeconds()), runTime);
  		  
  			gravInstance.execute (runTime, ltngDataList);
  			long t1 = System.currentTimeMillis();
  			
  			LOGGER.info("GRAV_EXEC ms={} run={} numDff={}", (t1 - t0), runTime, ltngDataList.size());

  			t0 = t1;
  			if (!updateOnly) {
  				for (Thunderstorm t : gravInstance.getTcExisting()) {
  			    	t.getVelocityReliability();
  			    	// A NaN corrected X velocity means the storm has no velocity correction.
  			    	boolean isCorrected = !Float.isNaN(t.getCorrectedVelX());
  		            t.computeMaxFcstHorizonMin(runTime, minHorizon, isCorrected);
  			    }
  			    t0 = t1;
  			    int fgCnt = 0; //no gridded forecast outputs are produced here
  			    t1 = System.currentTimeMillis();
  		        LOGGER.info("FG_OUT_OK ms={} run={} to={} count={}",
  		                    (t1 - t0), runTime, mainConfig.getOutputPath(), fgCnt);
  		    }
  		    else {
  				LOGGER.info("UPD_ONLY_RUN run={} counter={} ok", runTime, runCounter);
  		    }
        }
        else
        	LOGGER.info("AGED_OFF_RUN run={} counter={} Gravitational tracker: all storms have aged off", runTime, runCounter);
    }
    
    //Process MRMS
    if (MRMSprocessor != null) {
    	// Historical mode has no periodic MRMS schedule, so the processor is run here in step with
    	// the replay clock.
    	if ( mainConfig.isHistoricalMode()   ) {
    		MRMSprocessor.run();
    	}
    	int timeDifSeconds = MRMSprocessor.getTimeDifferenceSec();
    	if (timeDifSeconds > 0) {
    		// The grid is set up once, and only after the processor reports a real first latitude;
    		// NaN means there is no grid yet.
    		if (!MRMSVIItask.isInitialized() && !Double.isNaN(MRMSprocessor.getLat1Deg()))
    			MRMSVIItask.initializeFromMRMSgrid(MRMSprocessor.getLat1Deg(),MRMSprocessor.getLon1Deg(),
    					                           MRMSprocessor.getLatStepDeg(),MRMSprocessor.getLonStepDeg());
    	    if (MRMSVIItask.isInitialized()) {
    	    	LOGGER.debug("MRMSVIIresultsTask IS INITIALIZED! go ahead and setParameters...");
    	    	// Historical runs pass runTime as the reference time; real-time runs pass null.
    	    	if (mainConfig.isHistoricalMode())
    	    		MRMSVIItask.setParameters(MRMSprocessor.getVIIvalues(), MRMSprocessor.getLatestMRMSTime(), runTime,
    	    				                  MRMSprocessor.getTimeDifferenceSec(), MRMSprocessor.getMotionVectorFilePathAndName());
    	    	else
    	    		MRMSVIItask.setParameters(MRMSprocessor.getVIIvalues(), MRMSprocessor.getLatestMRMSTime(), null,
    	    				                  MRMSprocessor.getTimeDifferenceSec(), MRMSprocessor.getMotionVectorFilePathAndName());
    	    	// An IllegalArgumentException from the VII task is only logged, so listeners are
    	    	// still notified. Any other exception propagates up to run().
    	    	try {
    	            MRMSVIItask.run();
    	    	}
    	    	catch (IllegalArgumentException iae) {
    	    		LOGGER.error(iae.getMessage());
    	    	}

    	    }
    	    else {
    	    	LOGGER.debug("MRMSVIIresultsTask is NOT YET INITIALIZED");
    	    }
    	}
    }

    //Notify Listeners
    fireThunderstormEvents(runTime, gravInstance.getTcExisting());
  }
  
  
  /**
   * Runs under the lock held by runOneIteration, so the synchronized add and remove methods cannot
   * change listeners during the loop.
   */
  private void fireThunderstormEvents(DateTime runTime, List<Thunderstorm> tcExisting)  {
	  Map<Integer, List<Polygon>> viiPolyMap = null;
	  double[][] VIIlatGrid = null;
	  double[][] VIIlonGrid = null;
	  double[][] VIIUgrid = null;
	  double[][] VIIVgrid = null;
	  int dsr = 1;
	  // Without an MRMS task, listeners get null maps and grids and a downsample ratio of 1.
	  if (MRMSVIItask != null) {
		  viiPolyMap = MRMSVIItask.getPolygonMap();
		  VIIlatGrid = MRMSprocessor.getLatitudes();
		  VIIlonGrid = MRMSprocessor.getLongitudes();
		  VIIUgrid =   MRMSVIItask.getU();
		  VIIVgrid =   MRMSVIItask.getV();
		  dsr  =       MRMSVIItask.getDownsampleRatio();
		 }
	  for (ThunderstormListener listener : listeners) {
		      // Each listener is isolated, so one that throws does not stop the others or the
		      // iteration.
		      try {
				  listener.onThunderstormEvent(runTime, tcExisting, viiPolyMap, VIIlatGrid, VIIlonGrid, VIIUgrid, VIIVgrid, dsr);
			  } catch (Exception e) {
				  LOGGER.error("ThunderstormListener onThunderstormEvent: {}", e.getMessage(), e);
			  }
		    }
  }
  
  /**
   * Schedule the next run.
   * @return Future task
   */
  private Future<?> scheduleNextRun() {

    final long now_ms = System.currentTimeMillis();
    final long now_s = (now_ms/1000);

    // Aligns down to the last multiple of stepSizeSec in epoch seconds; e.g. now_s=1000 with
    // stepSizeSec=60 gives 960. The modulo throws ArithmeticException while stepSizeSec is still
    // 0, so init must run first.
    long next_s = now_s - ((long) (now_s % stepSizeSec));
    // A null schedulerRunTime marks the first scheduling after start; it is only ever assigned
    // non-null values afterwards.
    if (null == schedulerRunTime) {
      next_s += stepSizeSec;
      if (mainConfig.isHistoricalMode ()) {
        historyRunTime = mainConfig.getHistoryStartDateTime();
        if (MRMSprocessor != null) {
        	MRMSprocessor.enableHistoricalMode(historyRunTime);
        }
        // if historical mode, start 15 seconds after the current time 
        next_s = now_s + MIN_INTERVAL_SECONDS;
      } 
      //Schedule the MRMS processor to run periodically
      else if (MRMSprocessor != null) {
    	  // Real-time only: the MRMS processor's first run lands on the same boundary as the
    	  // tracker's first run. Historical mode instead calls MRMSprocessor.run() synchronously
    	  // from runOneIteration.
    	  scheduler.scheduleAtFixedRate(MRMSprocessor, Math.max(( (next_s * 1000L) - now_ms), 1), (stepSizeSec * 500L));
      }
    }
    else if (mainConfig.isHistoricalMode ()) {
      // if historical mode, increment 15 seconds after the current time 
      next_s += MIN_INTERVAL_SECONDS;
      // Historical mode advances the replay clock by stepSizeSec per run. It waits on the wall
      // clock only until the aligned boundary plus 15 s, which may already be past (the delay then
      // floors at 1 ms), so replay runs faster than real time.
      historyRunTime = historyRunTime.plusSeconds(stepSizeSec);
      if (MRMSprocessor != null)
      {
    	  MRMSprocessor.updateHistoricalTime(historyRunTime);
      }
      // Replay ends once the clock passes the configured end time. stop() clears started and no
      // further run is scheduled.
      if (historyRunTime.isAfter(mainConfig.getHistoryEndDateTime())) {
        LOGGER.info("HIST_REPROC endTime={} stopping.", mainConfig.getHistoryEndDateTime ());
        stop ();
        return null;
      }
    }
    else if (((long)(next_s*1000L)) <= schedulerRunTime.getMillis()) {
      // If the aligned boundary is not after the last scheduled run, move one step on. A run at
      // 1020 that ends at 1025 aligns to 1020 again and is scheduled for 1080. If a run overran
      // past 1080, that boundary is already due and runs after 1 ms, and any earlier missed
      // boundaries are skipped.
      next_s += stepSizeSec;
    }

    schedulerRunTime = new DateTime(next_s * 1000L, DateTimeZone.UTC);

    // Floor of 1 ms, so a boundary already passed runs at once instead of getting a negative
    // delay.
    long delay = Math.max(schedulerRunTime.getMillis() - now_ms, 1);

    LOGGER.info("SCHED_NEXT for={} waitms={}", schedulerRunTime, delay);

    schedTask.set(scheduler.schedule(this, delay));
    return schedTask.get();
  }

/**
 * Takes effect only if called before start(), when init hands the value to the tracker.
 */
public void setVelocityCorrectionMode(FutureLightningConfiguration.VelocityCorrectionMode velocityCorrectionMode) {
	  this.VCmode = velocityCorrectionMode;
	
}

public void setVelocityCorrectionMagnDiffMperS(double velocityCorrectionMagnDiffMperS) {
	this.VCmagnitudeDiffMperSec = velocityCorrectionMagnDiffMperS;
}

public void setVelocityCorrectionDirDiffDeg(double velocityCorrectionDirDiffDeg) {
	this.VCdirectionDiffDeg = velocityCorrectionDirDiffDeg;
}

public void setNetCdfFilePath(String netCdfFilePath) {
	this.VCnetCdfFilePath = netCdfFilePath;
}

public void setNetCdfFileRegEx(String netCdfFileRegEx) {
	this.VCnetCdfFileRegEx = netCdfFileRegEx;
}

/**
 * Null when the service was built for GLM data.
 */
public MinuteBucketCache<LD> getLdCache()
{
	  return ldCache;
}

/**
 * Null when the service was built for LD data.
 */
public MinuteBucketCache<GLMFlashToPtTime> getGLMcache()
{
	  return glmCache;
}

}
