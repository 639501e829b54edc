/*
 * Backfills the minute cache with history when the live stream delivers its first record.
 * onFirstRecord stores that record's time as the end mark, stops any earlier loader thread and
 * starts a daemon thread that runs run. That thread walks backwards one minute at a time, for up
 * to the cache capacity in minutes. For each minute it builds a URL, reads it through a Source
 * into a list and passes the list to the cache. The enabled flag, current thread and current
 * source are shared so that stopThread or disable can cut a load short.
 */
package com.landetia.lightning.futurelightning.cache;

import com.landetia.circularcache.DataListener;
import com.landetia.circularcache.MinuteBucketCache;
import com.landetia.circularcache.util.Calc;
import com.landetia.circularcache.util.Utc;
import com.landetia.lightning.ld.LD;
import com.landetia.lightning.source.Source;
import com.landetia.lightning.source.SourceFactory;
import com.landetia.lightning.util.IOUtil;

import java.io.Closeable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * On the occurrence of the first record from the real-time lightning stream,
 * load up the previous minutes of data (up to the cache capacity) into the
 * cache. Used for data replay.
 * <p>
 * Inbound data is on a different thread, and that thread does the following
 * <p>
 * a) spawns a new thread to load the backup/replay data (minute by minute). b)
 * stops the old thread (if any).
 * 
 *
 */
public final class LDToCacheHolder implements Runnable {
	private static final Logger log = LoggerFactory.getLogger(LDToCacheHolder.class);

	private final MinuteBucketCache<LD> cache;
	private final AtomicBoolean enabled; // if false can't start/run on demand
	private final AtomicReference<Thread> curThread; // effectively mutable
	private final AtomicReference<Source> curSource; // effectively mutable
	private String baseUrl;
	private SimpleDateFormat nameDateFormat;
	private long endTimeMillis; // final time mark, set when first record
								// receives

	public LDToCacheHolder(String baseUrl, String nameDateFormat, MinuteBucketCache<LD> cache) {
		setBaseUrl(baseUrl);
		setNameDateFormat(nameDateFormat);
		this.cache = cache;
		this.enabled = new AtomicBoolean(true);
		this.curThread = new AtomicReference<Thread>(null);
		this.curSource = new AtomicReference<Source>(null);
		this.endTimeMillis = -1L;
	}

	public synchronized String getBaseUrl() {
		return baseUrl;
	}

	public synchronized void setBaseUrl(String baseUrl) {
		String inputTrimmed = StringUtils.trimToNull(baseUrl);
		if (inputTrimmed != null && (!inputTrimmed.endsWith("/"))) {
			inputTrimmed = inputTrimmed + "/";
		}
		this.baseUrl = inputTrimmed;
	}

	public synchronized String getNameDateFormat() {
		return this.nameDateFormat != null ? this.nameDateFormat.toPattern() : null;
	}

	public synchronized void setNameDateFormat(String nameDateFormat) {
		String inputTrimmed = StringUtils.trimToNull(nameDateFormat);
		if (inputTrimmed == null)
			this.nameDateFormat = null;
		else {
			// The formatter uses the Utc.TZ zone, so minute names don't depend on the server's
			// default zone.
			this.nameDateFormat = new SimpleDateFormat(inputTrimmed);
			this.nameDateFormat.setTimeZone(Utc.TZ);
		}
	}

	/* package */synchronized String formatUrl(Timestamp minuteTs) {
		return this.baseUrl + this.nameDateFormat.format(minuteTs);
	}

	/* package */synchronized long getEndTimeMillis() {
		return endTimeMillis;
	}

	public MinuteBucketCache<LD> getCache() {
		return cache;
	}

	/**
	 * Called by receiver of the first record from the lightning source
	 */
	public synchronized void onFirstRecord(LD ld) {
		if (canStart()) {
			this.endTimeMillis = ld.getTimeMillis();
			stopThread();
			log.info("CACHE_HOLDER thread starting w/end={}", new Timestamp(this.endTimeMillis));
			Thread newThread = new Thread(this);
			newThread.setName("LDToCacheHolder-" + Long.toHexString(this.endTimeMillis));
			newThread.setDaemon(true);
			this.curThread.set(newThread);
			newThread.start();
		} else
			log.info("CACHE_HOLDER not loading, enabled={} baseUrl={} nameDateFormat={}", isEnabled(), getBaseUrl(), getNameDateFormat());
	}

	@Override
	public void run() {
		int countDown = this.cache.getCapacityMins();
		int iter = 0;
		int totCnt = 0;
		final long lastTs = getEndTimeMillis();
		final int lastMinuteId = Calc.toMinute(lastTs);
		final Timestamp minuteTs = new Timestamp(-1L);
		LDToLtgFeatureList ldToFeatList = new LDToLtgFeatureList();
		// The loop also ends when canStart turns false or when curThread no longer holds this
		// thread, which is how stopThread or a newer onFirstRecord retires a running loader.
		while (countDown > 0 && canStart() && this.curThread.get() == Thread.currentThread()) {
			// Example: with lastMinuteId 1000 and a capacity of 60 minutes, minutes 1000 down to
			// 941 are requested, newest first.
			final int minuteId = (lastMinuteId - iter);
			minuteTs.setTime(Calc.startTimestampForMinute(minuteId));
			final String url = formatUrl(minuteTs);
			ldToFeatList.dest.clear();
			if (loadSource(ldToFeatList, openSource(url))) {
				// The newest minute goes through lastMinuteToCache, which adds only records before
				// the first live record's time, so records the live stream delivers are not added
				// twice; older minutes are handed whole to loadMinute.
				if (minuteId == lastMinuteId)
					lastMinuteToCache(ldToFeatList, lastTs);
				else
					minuteToCache(ldToFeatList, minuteId);
				totCnt += ldToFeatList.dest.size();
				log.info("CACHE_LOADER loaded iter={} min={} url={} count={}", iter, minuteTs, url, ldToFeatList.dest.size());
			} else {
				log.warn("CACHE_LOADER NOT loaded iter={} min={} url={}", iter, minuteTs, url);
			}
			countDown--;
			iter++;
		}
		log.info("CACHE_LOADER finished total count={}", totCnt);
	}

	boolean loadSource(LDToLtgFeatureList dest, Source source) {
		boolean hasError;
		try {
			// A source already in error is never run; in either case the finally block closes and
			// clears curSource, so stopThread never finds a stale source.
			if (source.getStatus().isErrorCondition())
				hasError = true;
			else {
				source.addDataListener(dest);
				source.run();
				hasError = source.getStatus().isErrorCondition();
			}
		} finally {
			closeSource();
		}
		return !hasError;
	}

	private void minuteToCache(LDToLtgFeatureList ldToFeatList, final int minuteId) {
		cache.loadMinute(minuteId, ldToFeatList.dest);
	}

	private void lastMinuteToCache(LDToLtgFeatureList ldToFeatList, final long lastTs) {
		// truncate last minute to absolute last time that receiver got on real
		// time thread
		for (LD feat : ldToFeatList.dest)
			if (feat.getTimeMillis() < lastTs)
				cache.onData(feat);
	}

	/* package */void stopThread() {
		// enabled is forced false while stopping so the old thread's canStart check fails, then
		// restored; a stop from onFirstRecord therefore leaves the holder usable, while disable
		// sets false first so the restored value stays false.
		final boolean lastEnabled = this.enabled.getAndSet(false);
		closeSource();
		Thread oldThread = this.curThread.getAndSet(null);
		if (oldThread != null) {
			try {
				if (oldThread.isAlive())
					oldThread.interrupt();
				// Waits at most one second; a thread still alive after that exits at its next loop
				// check, because curThread no longer holds it.
				oldThread.join(1000);
				log.info("CACHE_LOADER stopped old thread={}", oldThread);
			} catch (InterruptedException e) {
				log.warn("Interrupted while waiting 1s for background thread to die: " + e);
			}
		}
		this.enabled.set(lastEnabled);
	}

	public void disable() {
		this.enabled.set(false);
		stopThread();
	}

	public void enable() {
		this.enabled.set(true);
	}

	public boolean isEnabled() {
		return this.enabled.get();
	}

	public synchronized boolean canStart() {
		return this.enabled.get() && this.baseUrl != null && this.nameDateFormat != null;
	}

	private void closeSource() {
		Source source = this.curSource.getAndSet(null);
		if (source instanceof Closeable) {
			IOUtil.safeClose((Closeable) source);
			log.debug("CACHE_LOADER closed source.");
		}
	}

	private Source openSource(String url) {
		this.curSource.set(SourceFactory.getSource(url));
		return this.curSource.get();
	}

	static final class LDToLtgFeatureList implements DataListener<LD> {
		static final int EST_SIZE = 1000;
		final List<LD> dest;

		public LDToLtgFeatureList() {
			this.dest = new ArrayList<>(EST_SIZE);
		}

		@Override
		public void onData(LD dataToProcess) {
			dest.add(dataToProcess);
		}

	}

}
