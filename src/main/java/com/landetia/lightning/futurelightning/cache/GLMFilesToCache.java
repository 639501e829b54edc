package com.landetia.lightning.futurelightning.cache;

import com.landetia.circularcache.MinuteBucketCache;
import com.landetia.formats.GLMFlashToPtTime;
import com.landetia.glmutil.DataFileWalker;
import com.landetia.glmutil.DataFileWalkerCfgHeadless;
import com.landetia.glmutil.GLMFlashMutable;
import com.landetia.glmutil.GLMnetCDFreader;
import com.landetia.xml.schema.internal.draft.futureltng.futurelightningmainconfig.v1.FutureLightningMainConfig;

import io.dropwizard.lifecycle.Managed;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ucar.nc2.NetcdfFile;

/**
 * Loads the GLM (Geostationary Lightning Mapper) cache from NetCDF files
 */
public class GLMFilesToCache implements Managed {
	private static final Logger LOGGER = LoggerFactory.getLogger(GLMFilesToCache.class);
	private static final String NETCDF_REGEX = "*sYYYYJJJHHmmSS*.nc";
	/**
	 * Real-time files older than this, measured against the time start() runs, are skipped. 2 * 60
	 * * 1000 = 120000 ms, so a file stamped 130 s before that time is skipped.
	 */
	private static final long MAX_REAL_TIME_FILE_AGE_MSEC = 2 * 60 * 1000;

	private final String parentDirName;
	private final MinuteBucketCache<GLMFlashToPtTime> cache;
	private boolean started;
	private final DataFileWalkerCfgHeadless dfwCfg;
	private DateTime start;
	private DateTime end;
	private final DataFileWalker dfw;
	private boolean realTime;

	/**
	 * Create a Managed service instance to load data from NetCDF files into the
	 * cache.
	 * 
	 * If flCfg.isHistoricalMode() is true then the files loaded are those with
	 * start time, within the time range flCfg.getHistoryStartDateTime() /
	 * flCfg.getHistoryEndDateTime(). The files are not moved or deleted.
	 * 
	 * If flCfg.isHistoricalMode() is false then the files loaded are from time
	 * from now() to a far future time. The files are deleted AFTER they are
	 * loaded. The files are expected to expire after 2 minutes as defined by
	 * MAX_REAL_TIME_FILE_AGE_MSEC.
	 * 
	 * @param mbc
	 *            A {@link MinuteBucketCache} to load with {@link GLMFlashMutable}
	 *            data.
	 * @param dirName
	 *            The name of the GLM directory to read/write
	 * @param flCfg
	 *            application configuration
	 */
	public GLMFilesToCache(MinuteBucketCache<GLMFlashToPtTime> mbc, String dirName, FutureLightningMainConfig flCfg) {
		cache = mbc;
		parentDirName = dirName;
		start = null;
		end = null;
		realTime = !flCfg.isHistoricalMode();
		if (!realTime) {
			start = flCfg.getHistoryStartDateTime();
			end = flCfg.getHistoryEndDateTime();
		} else {
			// In real-time mode the walker range begins when this object is constructed, not when
			// start() is called.
			start = DateTime.now(DateTimeZone.UTC);
			// 3653 days is about ten years, so in real-time mode the range has no practical upper
			// limit.
			end = start.plusDays(3653); // far future
		}

		dfwCfg = new DataFileWalkerCfgHeadless("LTZDFWheadless", start, end);
		dfwCfg.setDateRegex(NETCDF_REGEX);
		dfwCfg.setDataDirectory(new File(parentDirName));
		dfw = new DataFileWalker(dfwCfg);

	}

	@Override
	public synchronized void start() throws Exception {
		NetcdfFile ncFile;

		if (started) {
			LOGGER.info("Call to start after already started - skipping.");
			return;
		}
		LOGGER.info("Starting GLMFilesToCache service with path: {}", parentDirName);
		dfw.updateTree();
		LinkedList<File> fileList = dfw.getFilesInRange();
		DateTime now = DateTime.now(DateTimeZone.UTC);
		// Begins at the epoch so that the first file always passes the ordering check.
		DateTime lastFileTime = new DateTime(0L, DateTimeZone.UTC);
		DateTime fileTime;

		for (Iterator<File> itf = fileList.iterator(); itf.hasNext();) {
			File f = itf.next();
			fileTime = dfw.getTimeOfFile(f.toPath());

			// Files must come in non-decreasing time order, and equal times are allowed. An
			// earlier file aborts start() with started still false. Files handled before that
			// point are already in the cache, and in real-time mode already deleted.
			if (fileTime.compareTo(lastFileTime) < 0) {
				LOGGER.error(String.format("GLM netCDF file \"%s\" is out of time order with respect to last file time of %s",
						f.getAbsolutePath(), lastFileTime));
				throw new RuntimeException("GLM file time order error");
			}
			lastFileTime = fileTime;

			if (realTime) {
				// Every file is measured against the one now taken before the loop. A slow load
				// therefore does not age the later files.
				long tDifMs = now.getMillis() - fileTime.getMillis();
				/* Just keep files in the recent past */
				if (tDifMs < 0) {
					LOGGER.error(String.format("file \"%s\" is in the future with respect to %s ?!?!?",
							f.getAbsolutePath(), now));
					// Skipped files are left on disk. Only files that were loaded get deleted.
					continue;
				} else if (tDifMs > MAX_REAL_TIME_FILE_AGE_MSEC) {
					LOGGER.error(String.format("file \"%s\" is too old with respect to %s", f.getAbsolutePath(), now));
					continue;
				}
			}
			ncFile = NetcdfFile.open(f.getAbsolutePath());
			try {
				LinkedList<GLMFlashMutable> flashList = GLMnetCDFreader.parseFlashListFromFile(ncFile, false);
				for (Iterator<GLMFlashMutable> itFlash = flashList.iterator(); itFlash.hasNext();) {
					GLMFlashMutable gf = itFlash.next();
					cache.onData(new GLMFlashToPtTime(gf));
				}
			} finally {
				ncFile.close();
			}
			// The file is deleted only after all of its flashes are in the cache. A parse that
			// throws leaves the file in place.
			if (realTime)
				f.delete();
		}
		started = true;
		LOGGER.info("***** GLMFilesToCache completed *****");
	}

	@Override
	public synchronized void stop() throws Exception {
		/* Currently can't be killed */
		started = false;
	}

	/**
	 * Sets the end time for time range files to load
	 * 
	 * @param msec
	 *            advance the later end of the search by this much
	 */
	public void advanceEndTime(int msec) {
		// The offset is applied to the end fixed at construction, so repeated calls do not add up.
		// A value of 60000 always gives the original end plus one minute.
		dfwCfg.setEndTime(end.plusMillis(msec));
	}

	/**
	 * Set the "real-time" status
	 * 
	 * @param tf
	 *            the new "real-time" status
	 */
	public void setRealTime(boolean tf) {
		// This affects only the filtering and deletion in the next start(). The time range chosen
		// in the constructor stays the same.
		realTime = tf;
	}

	/**
	 * Get the "real-time" status
	 */
	public boolean isRealTime() {
		return realTime;
	}

}
