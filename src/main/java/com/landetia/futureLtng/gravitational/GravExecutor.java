package com.landetia.futureLtng.gravitational;

import com.landetia.circularcache.PtTime;
import com.landetia.futureLtng.util.ConfigException;
import com.landetia.futureLtng.util.ConfigUtils;
import com.landetia.futureLtng.util.FlashInitPt;
import com.landetia.futureLtng.util.GravUtils.VelocityReliability;
import com.landetia.futureltng.futureltnggriddefinition.GridDefCfgException;
import com.landetia.lightning.ld.LD;
import com.landetia.netcdf.UnisysRadarMosaicNetCDF;
import com.landetia.netcdf.utilities.NetcdfFileWalker;
import com.landetia.netcdf.utilities.NetcdfFileWalkerCfg;
import com.landetia.xml.schema.internal.draft.futureltng.futurelightningmainconfig.v1.OutputFormatType;
import com.landetia.xml.schema.internal.draft.futureltng.gravconfiguration.v1.GravConfiguration;
import com.landetia.xml.schema.internal.draft.futureltng.griddefinitionconfig.v1.GridDefinitionConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GravExecutor {
	private static final Logger LOGGER = LoggerFactory.getLogger(GravExecutor.class.getName());
	
	/** configuration parameters */
	private GravConfiguration config;
	private boolean vhf;					// used to determine which flash algorithm to call

	/** list of cells currently under consideration for GRAV purposes */
	protected List<Thunderstorm> tcExisting;

	/** update interval in seconds, also set statically in <code>Thunderstorm</code> */
	private final int updateIntervalSecs;	// static for Thunderstorm!
	
	/** simple object to deliver integer IDs to Thunderstorms */
	private final StormIdGen idGenerator;
	
	protected static final long NS_PER_MSEC = 1000 * 1000;

	/** extra buffer (km) beyond the max distance within which a FIP may join a storm */
	protected static final double EXTRA_BUFFER_KM = 35.;
	
	/** minimum storm speed for which the extra buffer is applied */
	protected static final double MIN_VEL_EXTRA_BUFFER_KPH = 15.;	
	
	/** rounded constants used in the max distance geometry */
	protected static final double SQRT_3 = 1.732050808;
	protected static final double PI_OVER_2 = 1.570796327;

	/** 20 minutes in mSec (maximum age of a radar mosaic file relative to now) */
	protected static final long TWENTY_MIN_IN_MSEC = 20 * 60 * 1000L;

	/** conversion deg to rad */
	protected static final double DTOR = 0.01745329252;

	/** only storms within this distance of a FIP pass their velocity to the FIP */
	protected static final double ALLOW_CORRECTED_VEL_MAX_DIST_KM = 100.0;
	
	/** model of earth's geometry for distances and bearings */
	protected ChordArcEarthModel em;
	
	/**
	 * Radar mosaic NetCDF velocity correction modes.  If one of the radar modes is in effect,
	 * then correctVelocity is not called on storms, and correctVelocities is called.
	 */
	private enum VELOCITY_CORRECTION_MODE {
		/** no radar mosaic corrections are applied */
		NO_RADAR_MOSAIC,
		/** always replace storm velocities with radar mosaic velocities */
		ALWAYS_RADAR_MOSAIC,
		/** replace storm velocities with radar mosaic velocities per conditional difference criteria */
		CONDITIONAL_RADAR_MOSAIC
	}
	
	/** default flash algorithm version is the LF algorithm */
	protected LFflashAlgorithmICCG LFflashAlg = new LFflashAlgorithmICCG();
	
	/** weighting factors for use with history list (including thunderstorm
	 * location, velocity, and connection buffer size) when called during
	 * run time step; these are envisaged to be used with a blending
	 * factor range-restricted to (0.5,1.0]; each vector component array
	 * is shifted with oldest value at [0] and most recent at [N-1].  The
	 * intention is that with reasonable use of NH the current time step can
	 * be ignored (i.e. there should always be at least one history list
	 * value to use with wt_u, v <1.0).  This variable is just a weight lookup! */
	private float[] historyListWgtsPreUpdate = null; 

	/**
	 * Radar mosaic velocity correction mode, chosen with set methods
	 */
	private VELOCITY_CORRECTION_MODE correctionMode = VELOCITY_CORRECTION_MODE.NO_RADAR_MOSAIC;
	
	/**
	 * Radar mosaic netCDF directory path for velocity corrections
	 */
	private String netCdfPath;

	/** Conditional radar velocity replacement - max allowed magnitude difference per second */
	private double VCmagnitudeDiffMperSec;
	
	/** Conditional radar velocity replacement - max allowed direction difference degrees */
	private double VCdirectionDiffDeg;

	/** Radar mosaic netCDF regex to filter out unwanted files found in netCDF path */
	private String netCdfRegEx;

	/** File walker which finds radar mosaic netCDF files in the netCDF path */
	private NetcdfFileWalker ncWalker = null;

	/** Put actual File with netCdf extension which corresponds to the DateTime timestamp */
	private Map<DateTime, File> netCdfFileMap = new HashMap<DateTime, File>();
	
	/**
	 * Typical constructor; reads in config file named <code>gravConfigFilePath</code> and
	 * validates this and the gridDefCfg
	 * 
	 * @param gravConfigFilePath
	 *            - name/path to GRAV Config file.
	 * @param gdc
	 *            - GridDefinitionConfig, validated
	 * @param oft
	 *            - OutputFormatType
	 * @param updateIntervalSecs
	 *            - update interval in seconds, passed to Thunderstorms for use
	 *            in history lists
	 * @param idGenerator
	 *            - from the containing module, provides unique IDs to
	 *            Thunderstorm objects
	 * @throws GridDefCfgException 
	 *            - invalid <code>gravConfigFilePath</code> or gridDefCfg
	 * @throws GravException
	 *            - generic module exception; typically Update Interval Seconds
	 *            inconsistent with GRAV config file values.
	 */
	public GravExecutor(String gravConfigFilePath, GridDefinitionConfig gdc, OutputFormatType oft,
			int updateIntervalSecs, StormIdGen idGenerator) throws GravException, GridDefCfgException {
		
		this(readConfig(gravConfigFilePath), gdc, oft, updateIntervalSecs, idGenerator);
	}

	public GravExecutor(GravConfiguration gravConfig, GridDefinitionConfig gridConfig, OutputFormatType formatType,
			int UIsecs, StormIdGen idGenerator) throws GravException, GridDefCfgException {
		// The interval is static in Thunderstorm, so the most recently constructed executor sets
		// it for all storms.
		this.updateIntervalSecs = Thunderstorm.setUpdateIntervalSeconds(UIsecs);
		configOK(gravConfig, updateIntervalSecs);
		gridConfigOK(gridConfig);
		
		config = gravConfig;
		tcExisting = Collections.synchronizedList(new ArrayList<Thunderstorm>());
		em = new ChordArcEarthModel();
		this.idGenerator = idGenerator;
		// Must follow the config assignment, since the weights read dwell time and history length
		// from it.
		calculateHistoryListWgtsPreUpdate(updateIntervalSecs);
	}
	
	/**
	 * Main entry point for GRAV, call flash and cell algorithms.  In addition, if there
	 * are no new points for flashAlg but existing storms are present, call removeAgingStorms
	 * in order to perform regular cleanup of storms that have received no new points.
	 * 
	 * @param now
	 *            - latest time of output
	 * @param lpt
	 *            - input list of PtTime entities (flash algorithm applicable list of points)
	 */
	public <T extends PtTime> void execute(DateTime now, List<T> lpt) {
		
		String lmsg;
		// Pruning happens here only when there are no new points; otherwise cellTracker prunes at
		// the end of its run.
		if (lpt.isEmpty() && !tcExisting.isEmpty()) {
			lmsg = String.format("\"now\" = %s call removeAgingStorms%n", now);
			LOGGER.debug(lmsg);
			removeAgingStorms(now, tcExisting);
			if (tcExisting.isEmpty()) {
				lmsg = String.format("\"now\" = %s tcExisting is now EMPTY as a result of removeAgingStorms%n", now);
				LOGGER.info(lmsg);
			}
		}
		
		// if there is no radar mosaic velocity correction mode, this section will not run.
		// Loop through files open directory to find the closest time for the file to use.
    	long bestTimeDiff = Long.MAX_VALUE;
    	File ncf = null;
    	UnisysRadarMosaicNetCDF mosaic = null;
    	if (correctionMode != VELOCITY_CORRECTION_MODE.NO_RADAR_MOSAIC ) {
    		// walk the directory on each run, so mosaic files written after start are found
    		initializeNetCdfFileWalker();
    		for (DateTime dt : netCdfFileMap.keySet()) {
    			long ms = now.getMillis() - dt.getMillis();
    			// Uses the newest mosaic not later than now and at most 20 minutes older.
    			// Future-dated files are never chosen.
    			if (ms >= 0 && ms <= TWENTY_MIN_IN_MSEC && ms < bestTimeDiff) {
    				bestTimeDiff = ms;
    				ncf = netCdfFileMap.get(dt);
    			}   			
    		}

    		// after the search, read in the correct Mosaic if it was found.
    		if (ncf != null) {
    			mosaic = new UnisysRadarMosaicNetCDF();
    			try {
					mosaic.parseFromFile(ncf.getAbsolutePath());
				} catch (IOException ioe) {
					LOGGER.warn(ioe.getMessage());
					// A mosaic that fails to parse means no radar correction this call; tracking
					// still runs.
					mosaic = null;
				}
    		}
    	}    	
    	
		List<FlashInitPt> fipList = null;
		if (!lpt.isEmpty()) {
			// The first point decides the path for the whole list, so all points must be LD when
			// the first one is.
			boolean isLd = lpt.get(0) instanceof LD;
			if (isLd) {
				List<LD> ldList = new ArrayList<LD>();
				for (T pt: lpt)  ldList.add((LD) pt);
				// In VHF mode this returns null, so no tracking runs and tcExisting is left
				// untouched, with no ageing either.
				fipList = flashAlgorithm(ldList);
			} else {
				// points which are not LD objects are wrapped directly as
				// flash initiation points without a flash algorithm
				fipList = new ArrayList<FlashInitPt>();
				for (T pt : lpt) fipList.add(new FlashInitPt(pt));
			}
		}
		if (null != fipList && !fipList.isEmpty()) {
			List<Thunderstorm> tcList = cellTracker(fipList, now);
			// The field gets a new wrapper; a list reference obtained earlier from getTcExisting
			// no longer reflects updates.
			tcExisting = Collections.synchronizedList(tcList);
			
			if (tcExisting.isEmpty()) {
				lmsg = String.format("\"now\" = %s cellTracker was called, but tcExisting is NOW EMPTY%n", now);
				LOGGER.warn(lmsg);
			} else if (correctionMode != VELOCITY_CORRECTION_MODE.NO_RADAR_MOSAIC && mosaic != null) {
				correctVelocities(mosaic);
			}
		}
	}

	public GravConfiguration getConfig() {
		return config;
	}
	
	public void setConfig(GravConfiguration gc) {
		config = gc;
	}

	public boolean isVHF() {
		return vhf;
	}

	public void setVHF(boolean v) {
		this.vhf = v;
	}
	
	public List<Thunderstorm> getTcExisting() {
		return tcExisting;
	}
	
	public float[] getHistoryListWgtsPreUpdate() {
		return historyListWgtsPreUpdate;
	}

	/** Static method used by constructor for simple reads of the GRAV config file. */
	@SuppressWarnings("unchecked")
	protected static GravConfiguration readConfig(String gravConfigPath) throws GridDefCfgException {
		try {
			return ConfigUtils.readConfig(gravConfigPath, GravConfiguration.class);
		} catch (FileNotFoundException fe) {
			// A missing config file is reported as GridDefCfgException, the same type as grid
			// definition errors.
			throw new GridDefCfgException(fe);
		}
	}

	/**
	 * Thin wrapper around ConfigUtils.validateGravConfiguration() that just rethrows ConfigException as
	 * GravException.
	 * 
	 * @param conf
	 *            GRAV configuration to validate.
	 * @param updateIntervalSeconds main.cfg value - used (<code>static</code>) by <code>Thunderstorm</code> class
	 * @return the supplied argument unmodified.
	 * @throws GravException
	 *             <code>conf</code> is inconsistent in some way.
	 */
	private GravConfiguration configOK(GravConfiguration conf, int updateIntervalSeconds)
			throws GravException {
		try {
			ConfigUtils.validateGravConfiguration(conf, updateIntervalSeconds);

			return conf;
		} catch (ConfigException ce) {
			throw new GravException(ce);
		}
	}

	/**
	 * Thin wrapper around ConfigUtils.validateGridDefinitionConfig() that just rethrows ConfigException as
	 * GridDefCfgException.
	 * 
	 * @param gridConf
	 *            grid definition configuration to validate.
	 * @throws GridDefCfgException
	 *             <code>gridConf</code> is inconsistent in some way.
	 */
	private void gridConfigOK(GridDefinitionConfig gridConf) throws GridDefCfgException {
		try {
			ConfigUtils.validateGridDefinitionConfig(gridConf);

		} catch (ConfigException ce) {
			throw new GridDefCfgException(ce);
		}
	}

	/**
	 * Call the flash algorithm depending on VHF status.
	 * 
	 * @param in
	 *            input List of LD objects
	 * @return List of <code>FlashInitPt</code> objects, or <code>null</code> for VHF.
	 *         Note that there is presently only one such construct in GRAV,
	 *         corresponding to the LF approach.
	 */
	public List<FlashInitPt> flashAlgorithm(List<LD> in) {
		List<FlashInitPt> fipList;
		if (isVHF()) {
			// no VHF flash algorithm is available
			fipList = null;
		} else {
			fipList = LFflashAlgorithm(in);
		}
		return fipList;
	}

	/**
	 * Default LF flash algorithm
	 * 
	 * @param in
	 *            input list of <code>LD</code> points.
	 * @return List of <code>FlashInitPt</code> objects.
	 */
	public List<FlashInitPt> LFflashAlgorithm(List<LD> in) {
		List<FlashInitPt> fipList = LFflashAlg.process(in);
		return fipList;
	}

	/**
	 * Key loop on cell tracking algorithm: assigns each flash initiation point
	 * to the existing storm with the smallest inverse force or starts a new
	 * storm, then updates velocities and history lists of all storms.
	 * 
	 * @param fipList
	 *            - list of flash initiation points
	 * @param now
	 *            - latest nominal reporting time (usu. older than current time)
	 * @return list of identified Thunderstorms
	 */
	public List<Thunderstorm> cellTracker(List<FlashInitPt> fipList, DateTime now) {
		List<Thunderstorm> tsList = new ArrayList<Thunderstorm>();
		int dwell = config.getDwellTimeSecs();
		// The long multiply keeps large dwell times from overflowing int.
		long dwellMsec = dwell * 1000L;
		if (null != fipList && !fipList.isEmpty()) {
			// True only when no storms carry over, so the first FIP always starts a storm without
			// any search.
			boolean firstCell = true;
			if (!tcExisting.isEmpty()) {
				// Carried-over storms are reset for the new step (old FIPs dropped, step counts
				// zeroed, correction lists cleared) before any FIP is assigned.
				Iterator<Thunderstorm> tcit = tcExisting.iterator();
				while (tcit.hasNext()) {
					Thunderstorm tce = tcit.next();
					tce.removeOldFIP(config, now);
					tce.zeroLastTimeStepDischargeCounts();
					tce.clearVelCorrLists();
					tsList.add(tce);
				}
				firstCell = false;
			}
			Map<Thunderstorm,VelocityReliability> existingVRmap 
						= new HashMap<Thunderstorm,VelocityReliability>();
			Map<Thunderstorm,Float> existingCorUmap = new HashMap<Thunderstorm,Float>();
			Map<Thunderstorm,Float> existingCorVmap = new HashMap<Thunderstorm,Float>();
			DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withZone(DateTimeZone.UTC);
			Iterator<FlashInitPt> fipit = fipList.iterator();
			long lastFipTimeMsec = 0L;
			double nominalMaxDistKm = config.getMaxDistanceKm();
			while (fipit.hasNext()) {
				FlashInitPt fip = fipit.next();
				double fipLat = fip.getOwnPtr().getLatDeg();
				double fipLon = fip.getOwnPtr().getLonDeg();

				if (firstCell) { // first cell or no existing cells
					firstCell = false;
					Thunderstorm tsc = new Thunderstorm(config);
					tsc.updateUsingFIP(config, fip);
					LOGGER.trace(String.format("start 1ST storm with FIP %d\t%.6f\t%.6f",
							fip.getOwnPtr().getTimeNanos(), fip.getOwnPtr().getLatDeg(), fip.getOwnPtr().getLonDeg()));
					tsc.setID(idGenerator.nextStormId());
					// Per-FIP velocity lists are fed to storms only when no radar mode is set; in
					// radar modes correctVelocities replaces velocities after tracking instead.
					if (correctionMode == VELOCITY_CORRECTION_MODE.NO_RADAR_MOSAIC) {
						tsc.injectVelCorrLists(fip.getThunderstormUList(), fip.getThunderstormVList());
					}
					tsList.add(tsc);
				} else { // check for nearby existing cells
					Thunderstorm best = null;
					// The starting value is just above nominal max distance squared. A storm
					// becomes best only if its inverse force is below this.
					double closest = (config.getMaxDistanceKm() * config.getMaxDistanceKm()) + 1;

					Iterator<Thunderstorm> tcit = tsList.iterator();
					while (tcit.hasNext()) {
						Thunderstorm tc = tcit.next();
						// The FIP timestamp is divided by 10^6 (nanoseconds to msec) to match the
						// storm's last time stamp in msec.
						Long lastTimeDiffMsec = (fip.getTimeStamp() / 1000000L) - tc.getLastTimeStamp();
						if (lastTimeDiffMsec > dwellMsec) {
							// skip further consideration if diff in time
							// for last FIP ltng > dwell time
							LOGGER.trace(String.format("DWELL: %d > %d FIP %d\t%.6f\t%.6f",
									lastTimeDiffMsec, dwellMsec, fip.getOwnPtr().getTimeNanos(),
									fip.getOwnPtr().getLatDeg(), fip.getOwnPtr().getLonDeg()));
							continue;
						}
						// This call also sets the bearing read later in the loop, so it must stay
						// ahead of em.getBearing() for the same storm.
						em.setTwoPoints(tc.getCtrLat(), tc.getCtrLon(), 0.F,  (float) fipLat, (float) fipLon, 0.F);
						double tcFipDist = em.calculateDistance();
						LOGGER.trace(String.format("FROM cellTracker to getVR in storm %d at %s", 
								tc.getID(), now));
						VelocityReliability tcvr = tc.getVelocityReliability();
						// The velocity hand-off happens before the distance checks, so a storm
						// within 100 km can lend its velocity to a FIP it is too far away to
						// absorb.
						if (tcFipDist <= ALLOW_CORRECTED_VEL_MAX_DIST_KM &&
								(tcvr == VelocityReliability.HIGH || tcvr == VelocityReliability.MEDIUM)) {
										float vx = tc.getVelX();
										float vy = tc.getVelY();
										float cvx = tc.getCorrectedVelX();
										float cvy = tc.getCorrectedVelY();
										if (!(Float.isNaN(cvx) || Float.isNaN(cvy))) {
											vx = cvx;
											vy = cvy;
										}
								fip.addThunderstormVelocity(vx, vy, tcvr == VelocityReliability.MEDIUM);
						}
						double maxDistKm = nominalMaxDistKm;
						// No direction-dependent reach exceeds nominal + 35 km, so such storms are
						// dropped before the geometry is computed.
						if (tcFipDist > nominalMaxDistKm + EXTRA_BUFFER_KM) {
							LOGGER.trace(String.format("NOM_MAX: %.6f > %.6f FIP %d\t%.6f\t%.6f", 
									tcFipDist, 
									nominalMaxDistKm + EXTRA_BUFFER_KM, 
									fip.getOwnPtr().getTimeNanos(), fip.getOwnPtr().getLatDeg(), fip.getOwnPtr().getLonDeg()));
							continue;
						}
						////////////////////////////////////////////////////////////////////////////////////////
						// this next chunk is for the technical alternative of thresholding cell velocity
						// (an alternative definition of "after N minutes" which doesn't 1:1 line up with the 
						// fact that it is time steps that matter
						////////////////////////////////////////////////////////////////////////////////////////
						int nVelTimeSteps = (60 * config.getVelocityOnlyAfterNMinutes()) / updateIntervalSecs;
						if (nVelTimeSteps < 1) {
							LOGGER.warn(String.format("min # time steps prior to valid velocity is not allowed to be %d; reset to 1", nVelTimeSteps));
							nVelTimeSteps = 1;
						}
						double forceFactor = 1.0;
						// Until a storm has enough independent steps, its velocity is not used:
						// forceFactor stays 1 and the reach stays nominal.
						if (tc.countIndependentTimeSteps() >= nVelTimeSteps) {
							double vx = tc.getVelX();
							double vy = tc.getVelY();
							double vm = Math.sqrt(vx*vx + vy*vy);
							double extraBufferKm = 0.0;
							LOGGER.trace(String.format("FROM cellTracker to getVR in storm %d at %s", 
									tc.getID(), now));
							VelocityReliability vr = tc.getVelocityReliability();
							// The buffer applies only to storms moving at 15 or more (velocity
							// units) with reliability above LOW. Otherwise it is 0 and the 30°–90°
							// band collapses to nominal.
							if (vm >= MIN_VEL_EXTRA_BUFFER_KPH &&
										vr != VelocityReliability.NOT_AVAILABLE &&
										vr != VelocityReliability.UNPHYSICAL &&
										vr != VelocityReliability.LOW) {
											extraBufferKm = EXTRA_BUFFER_KM;
							}
							// atan2(x, y) measures clockwise from the +y axis. The result is
							// folded into [0, 2π] so it can be differenced with the radian bearing
							// from storm centre to FIP.
							double thV = Math.atan2(vx,  vy);
							if (thV < 0.) thV += 6.283185307;
							if (thV > 6.283185307) thV -= 6.283185307;
							double thL = em.getBearing();
							double thDif = Math.abs(thV - thL);
							// Folds the difference to the smaller angle, 0..π. An angle that
							// compares false with 90 (including NaN) falls to the nominal branch
							// below.
							if (thDif > Math.PI) thDif = 6.283185307 - thDif;
							double thDD = thDif / DTOR;
							// Squared (2 + cos) gives 9 for a FIP directly ahead of the storm, 4
							// at 90° and 1 directly behind. Dividing the inverse force by it
							// favours points in the direction of motion.
							forceFactor = 2.0 + Math.cos(thDif);
							forceFactor *= forceFactor;
							if (!(thDD <= 90)) {
								maxDistKm = nominalMaxDistKm;
							} else if (!(thDD <= 30)) {
								double TH = PI_OVER_2;
								// When the extra buffer equals twice the nominal distance the
								// tangent's denominator would be zero, so TH keeps its default of
								// π/2 in that case.
								if (extraBufferKm != 2. * nominalMaxDistKm) {
									double tanTh = SQRT_3 * 
											(nominalMaxDistKm + 0.5 * extraBufferKm) /
											(nominalMaxDistKm - 0.5 * extraBufferKm);
									// A buffer larger than twice the nominal distance makes the
									// tangent negative, so adding π keeps TH in (π/2, π).
									if (tanTh > 0.0) {
										TH = Math.atan(tanTh);
									} else {
										TH = Math.PI + Math.atan(tanTh);
									}
								}					
								// For 30°–90° the boundary is the straight segment from the 30°
								// point (nominal + buffer/2) to the 90° point (nominal), and the
								// law of sines gives its distance along the FIP bearing. With
								// nominal 20 and buffer 35, tanTh ≈ 25.98, TH ≈ 87.8°, and 30°
								// yields 37.5 km, which joins the inner band without a step.
								double beta = PI_OVER_2 + thDif - TH;
								maxDistKm = nominalMaxDistKm * Math.sin(TH) / Math.sin(beta);
								// With no extra buffer this band dips below nominal (about 0.866 ×
								// nominal at 60°), so it is raised back to nominal. NaN and
								// infinity from a zero sine are caught here too.
								if(maxDistKm < nominalMaxDistKm || Double.isNaN(maxDistKm) 
										|| Double.isInfinite(maxDistKm)) {
									maxDistKm = nominalMaxDistKm;
									if(maxDistKm < (nominalMaxDistKm - .1) ||
											Double.isNaN(maxDistKm) || 
											Double.isInfinite(maxDistKm)){
										LOGGER.warn(String.format("#!#!#!# reset maxDistKm to %.3f #!#!#!#%n",
												nominalMaxDistKm));
									}
								}
							} else {
								// Within 30° of the storm's heading the reach is nominal + buffer
								// × cos(2·angle). With nominal 20 km and buffer 35 km, this is 55
								// km straight ahead and 37.5 km at 30°.
								maxDistKm += extraBufferKm * Math.cos(2. * thDif);
							}
						}
						if (tcFipDist <= maxDistKm) {
							LOGGER.trace(String.format("DISTANCE_OK: %.6f <= %.6f FIP %d\t%.6f\t%.6f", 
									tcFipDist, 
									maxDistKm, fip.getOwnPtr().getTimeNanos(), 
									fip.getOwnPtr().getLatDeg(), fip.getOwnPtr().getLonDeg()));
							// More discharges this step lower the inverse force, so between
							// equally distant storms the more active one wins.
							double inverseForce = tcFipDist * tcFipDist / tc.getCurrentDischgCnt();
							inverseForce /= forceFactor;
							if (inverseForce < closest) {
								closest = inverseForce;
								best = tc;
							}
						} else {
							LOGGER.trace(String.format("DISTANCE_FAILS: %.6f > %.6f FIP %d\t%.6f\t%.6f", 
									tcFipDist, 
									maxDistKm, fip.getOwnPtr().getTimeNanos(), 
									fip.getOwnPtr().getLatDeg(), fip.getOwnPtr().getLonDeg()));
						}
					}
					if (null == best) {
						best = new Thunderstorm(config);
						best.updateUsingFIP(config, fip);
					LOGGER.trace(String.format("start new storm with FIP %d\t%.6f\t%.6f",
									fip.getOwnPtr().getTimeNanos(), 
									fip.getOwnPtr().getLatDeg(), fip.getOwnPtr().getLonDeg()));
						best.setID(idGenerator.nextStormId());
						if (correctionMode == VELOCITY_CORRECTION_MODE.NO_RADAR_MOSAIC) {
							best.injectVelCorrLists(fip.getThunderstormUList(), fip.getThunderstormVList());
						}
						tsList.add(best);
					} else {
						// Snapshots reliability and corrected velocity once per storm per call,
						// before its first new FIP, so later joins in the same call don't
						// overwrite the baseline used for the override below.
						if (!existingVRmap.containsKey(best)) {
							existingVRmap.put(best, best.getVelocityReliability());
							existingCorUmap.put(best, best.getCorrectedVelX());
							existingCorVmap.put(best, best.getCorrectedVelY());
						}
						best.updateUsingFIP(config, fip);
					LOGGER.trace(String.format("update existing storm with FIP %d\t%.6f\t%.6f",
								fip.getOwnPtr().getTimeNanos(), 
								fip.getOwnPtr().getLatDeg(), fip.getOwnPtr().getLonDeg()));
					if (correctionMode == VELOCITY_CORRECTION_MODE.NO_RADAR_MOSAIC) {
						best.injectVelCorrLists(fip.getThunderstormUList(), fip.getThunderstormVList());
					}
					}
				}
				// Truncated to whole seconds. After the loop this holds the time of the last FIP
				// in list order, and it is used instead of now for the ageing cut below.
				long fipTimeTruncated = 1000L * (fip.getOwnPtr().getTimeMillis() / 1000L);
				lastFipTimeMsec = fipTimeTruncated;
			}
			Iterator<Thunderstorm> tcit = tsList.iterator();
			while (tcit.hasNext()) {
				Thunderstorm tc = tcit.next();
				tc.isSevereAtLatestTimeStep(now);
				String timeStr = dtf.print(tc.getLastTimeStamp());
				
				tc.calculateVelocityReliability();
				if (correctionMode == VELOCITY_CORRECTION_MODE.NO_RADAR_MOSAIC) {
					tc.correctVelocity();			
					
					// check here for an override condition
					float cvx = tc.getCorrectedVelX();
					float cvy = tc.getCorrectedVelY();
					// If correction now yields NaN but the storm had a usable corrected velocity
					// before this step, the new value is the mean of the previous corrected and
					// current raw components (10 and 20 give 15), and the previous reliability is
					// kept.
					if ((Float.isNaN(cvx) || Float.isNaN(cvy)) && existingVRmap.containsKey(tc)) {
						float up = existingCorUmap.get(tc);
						float vp = existingCorVmap.get(tc);
						VelocityReliability previousVR = existingVRmap.get(tc);
						if (previousVR != null && !Float.isNaN(up) && !Float.isNaN(vp)) {
							cvx = 0.5F * (up + tc.getVelX());
							cvy = 0.5F * (vp + tc.getVelY());
							tc.overrideCorrectedVelocity(cvx, cvy, previousVR);
							LOGGER.debug(String.format(
									"override corrected vel in storm %d: U,V = %.3f,%.3f  corrected U,V = %.3f,%.3f",
										tc.getID(), tc.getVelX(), tc.getVelY(), cvx, cvy));
						}
					}
				}
				// Runs after any correction or override so the history lists record the final
				// velocity for this step.
				tc.updateHistoryLists(config, historyListWgtsPreUpdate);
				if (LOGGER.isDebugEnabled()) {
					String outPt1;
					// Locale.US keeps a decimal point in the tab-separated output regardless of
					// the default locale.
					outPt1 = String.format(Locale.US, "CELL\t%4d\t%s\tlat,lon:\t%9.4f\t%9.4f\t" + "Vx,Vy:\t%9.5f\t%9.5f\t",
							tc.getID(), timeStr, tc.getCtrLat(), tc.getCtrLon(), tc.getVelX(), tc.getVelY());
					int nDischgNow = tc.getNDischgLastTimeStep();

					String xtra1 = String.format(Locale.US, "# dschg:\t%3d\t", nDischgNow);
					String outLn;

					if (null == xtra1) {
						outLn = String.format(Locale.US, "%s%n", outPt1);
					} else {
						outLn = String.format(Locale.US, "%s\t%s%n", outPt1, xtra1);
					}
					LOGGER.debug(outLn);
				}
			}
			removeAgingStorms(new DateTime(lastFipTimeMsec), tsList);
			return tsList;
		} else {
			return tsList;
		}
	}
	
	/**
	 * Remove storms which haven't been added to since before the dwell time cutoff.
	 * @param now - time of <code>execute</code> call or virtual equivalent
	 * @param existing list of storms to prune
	 */
	private void removeAgingStorms(DateTime now, List<Thunderstorm> existing) {
		long dwellMsec = config.getDwellTimeSecs() * 1000L;
		List<Thunderstorm> removeList = new ArrayList<Thunderstorm>();
		Iterator<Thunderstorm> tcit = existing.iterator();
		while (tcit.hasNext()) {
			Thunderstorm tc = tcit.next();
			long cellAge = now.getMillis() - tc.getLastTimeStamp();
			// A storm exactly one dwell time old is kept; only strictly older ones go.
			if (cellAge > dwellMsec) {
				if (LOGGER.isDebugEnabled()) {
					String msg = String.format("\"now\" = %15d ; TS last ltng = %15d ; age (msec) = %10d%n",
							now.getMillis(),  tc.getLastTimeStamp(),  cellAge);
					LOGGER.debug(msg);
				}
				removeList.add(tc);
			}
		}
		// Removal is done after the scan so the list isn't changed while it is being iterated.
		if (!(removeList.isEmpty())) {
			Iterator<Thunderstorm> rit = removeList.iterator();
			while (rit.hasNext()) {
				Thunderstorm rc = rit.next();
				existing.remove(rc);
			}
		}
	}
	
	/**
	 * Create a weighting factor vector for use with history list (including
	 * thunderstorm location, velocity, and connection buffer size) when called
	 * during run time step; these are envisaged to be used with a blending
	 * factor range-restricted to (0.5,1.0]; each vector component array is
	 * shifted with oldest value at [0] and most recent at [N-1]. The intention
	 * is that with reasonable use of NH the current time step can be ignored
	 * (i.e. there should always be at least one history list value to use with
	 * wt_u, v <1.0).
	 * 
	 * @param updateIntervalSeconds 
	 * 			  - passed instead of stored as static in Thunderstorms
	 */	
	 protected void calculateHistoryListWgtsPreUpdate(int updateIntervalSeconds) {
			int dwellSec = config.getDwellTimeSecs();
			int nH = config.getNHistory();
			// Index 0 is never written and stays 0.0.
			historyListWgtsPreUpdate = new float[nH];
			
			// yes, i goes to nHist-1; last "1" would be weight applied to 
			// running result (because not in the history list)
			for (int i = 1; i < nH; i++) {
				int j = nH - i;
				double age = (double) (i * updateIntervalSeconds) / dwellSec;
				// Logistic fall-off 1 / (1 + e^(10(age − 0.5))), which is 0.5 at half the dwell
				// time. With a 60 s interval, 600 s dwell and nH = 5, the array is [0, 0.731,
				// 0.881, 0.953, 0.982].
				Double wgt = Math.exp(-10. * (.5 - age));
				wgt = .5 / (.5 + .5 * wgt);			
				historyListWgtsPreUpdate[j] = wgt.floatValue();
			}
		}
	 
	public void setConditionalVelocityCorrectionMode() {
		correctionMode = VELOCITY_CORRECTION_MODE.CONDITIONAL_RADAR_MOSAIC;
	}
	
	public void setAlwaysVelocityCorrectionMode() {
		correctionMode = VELOCITY_CORRECTION_MODE.ALWAYS_RADAR_MOSAIC;
	}
	
	public void setNeverVelocityCorrectionMode() {
		correctionMode = VELOCITY_CORRECTION_MODE.NO_RADAR_MOSAIC;
	}
	
	public void setConditionalVCmagnDiffMperS(double mps) {
		VCmagnitudeDiffMperSec = mps;
	}
	
	public void setConditionalVCdirDiffDeg(double deg) {
		VCdirectionDiffDeg = deg;
	}
	
	public void setNetCdfPathName(String path) {
		netCdfPath = path;
	}
	
	public void setNetCdfRegEx(String regex) {
		netCdfRegEx = regex;
	}
	
    public void initializeNetCdfFileWalker() {
    	File ncPath = new File(netCdfPath);
    	// If the directory is missing or unreadable the file map stays as it was (empty by
    	// default), and execute then finds no mosaic.
    	if (ncPath.exists() && ncPath.isDirectory() && ncPath.canRead()) {
    		NetcdfFileWalkerCfg ncwCfg = new NetcdfFileWalkerCfg();
    		ncwCfg.setDirectoryPath(netCdfPath);
    		ncwCfg.getRegexParam().setRegexString(netCdfRegEx);
    		ncWalker = new NetcdfFileWalker(ncwCfg);
    		try {
    			ncWalker.updateTree();
    			netCdfFileMap = ncWalker.getFileMap();
    		} catch (IOException ioe) {
    			LOGGER.warn(ioe.getMessage());
    		}
    	}
    }    
	
	/**
	 * Replace the velocity of each thunderstorm in the currently active list
	 * with the closest radar mosaic vector, either always or only when the
	 * magnitude or direction difference reaches the conditional thresholds.
	 * @param mosaic contains a radar vector closest to the current GRAV cell.
	 */
	private void correctVelocities(UnisysRadarMosaicNetCDF mosaic) {
		for (Thunderstorm tso : tcExisting) {
			int tsid = tso.getID();
			List<Double> vec = mosaic.getVectorClosestToLatLon(tso.getCtrLat(), tso.getCtrLon());
			switch (correctionMode) {
				case ALWAYS_RADAR_MOSAIC:
					// An empty vector from the mosaic leaves the storm's velocity unchanged.
					if (!vec.isEmpty()) {
						LOGGER.info(String.format(
								"radar vel ALWAYS: change vel of TS %d from %.3f,%.3f to %.3f,%.3f",
								tsid, tso.getVelX(), tso.getVelY(), vec.get(0), vec.get(1)));
						tso.setVelX(vec.get(0).floatValue());
						tso.setVelY(vec.get(1).floatValue());
					}
					break;
				case CONDITIONAL_RADAR_MOSAIC:
					// check velocity magnitude and direction against tso storm velocity
					double vx = tso.getVelX();
					double vy = tso.getVelY();
					// flip direction and easterly/northerly
					double currentMagn = Math.sqrt((vx * vx) + (vy * vy));
					// Negating both components gives the direction the motion comes from, in
					// degrees, which is then shifted to 0–360.
					double currentDir = Math.atan2(-1.0 * vx, -1.0 * vy) / DTOR;
					// put this direction on 0 - 360 if indicated
					if (currentDir < 0.0) {
						currentDir += 360.0; 
					}
					
					if (!vec.isEmpty()) {
						double vxr = vec.get(0);
						double vyr = vec.get(1);
						double radarMagn = Math.sqrt((vxr * vxr) + (vyr * vyr));
						double radarDir = Math.atan2(-1.0 * vxr, -1.0 * vyr) / DTOR;
						if (radarDir < 0.0) {
							radarDir += 360.0;
						}
						// both velocities are km/h, the threshold m/s
						double magnitudeDif = Math.abs(currentMagn - radarMagn) / 3.6;
						double dirDif = currentDir - radarDir;
						// shift to minimum difference direction
						if (dirDif < -180.0) {
							dirDif += 360.0;
						} else if (dirDif > 180.0) {
							dirDif -= 360.0;
						}
						dirDif = Math.abs(dirDif);
						// Either threshold alone triggers replacement, and reaching a threshold
						// exactly counts.
						if (magnitudeDif >= VCmagnitudeDiffMperSec || dirDif >= VCdirectionDiffDeg) {
							LOGGER.info(String.format(
									"radar vel CONDITIONAL: change vel of TS %d from %.3f,%.3f to %.3f,%.3f (difs: %.3f,%.3f)",
									tsid, tso.getVelX(), tso.getVelY(), vxr, vyr, magnitudeDif, dirDif));
							tso.setVelX((float)vxr);
							tso.setVelY((float)vyr);
						} else {
							LOGGER.info(String.format(
									"radar vel CONDITIONAL: DO NOT change vel of TS %d (difs: %.3f,%.3f)",
									tsid, magnitudeDif, dirDif));
						}
					}
					break;
				case NO_RADAR_MOSAIC:
					break;
			}
		}
	}	
}
