package com.landetia.lightning.service;

import com.landetia.circularcache.DataListener;
import com.landetia.circularcache.MinuteBucketCache;
import com.landetia.circularcache.PtTime;
import com.landetia.circularcache.util.Calc;
import com.landetia.circularcache.util.Utc;
import com.landetia.lightning.ld.LD;
import com.landetia.lightning.ld.LDTransformer;
import com.landetia.lightning.source.Source;
import com.landetia.lightning.source.SourceFactory;
import com.landetia.lightning.util.IOUtil;

import java.io.Closeable;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class LDToCacheLoader loads a {@link MinuteBucketCache} from per-minute files, going back from an end time for the capacity of the cache. It starts on the first {@link LD} received, or after a
 * wait if no LD data arrives.
 */
public class LDToCacheLoader<T extends PtTime> implements Runnable {
	private static final Logger log = LoggerFactory.getLogger(LDToCacheLoader.class);
	static final String CACHE_MINUTE_ENDPOINT = "v1/cache/minute/";
	static final String HELLO_WORLD_ENDPOINT = "hello/world/";
	static final int CONNECT_TIMEOUT = 5000;
	static final String WORLD = "world";
	static final String CACHE_LOADER_LOG_PREFIX = "CACHE_LOADER {}";
	private final MinuteBucketCache<T> cache;
	private final AtomicBoolean enabled;
	private final AtomicBoolean done;
	private final AtomicBoolean started;
	private final AtomicReference<Thread> curThread;
	private final AtomicReference<Source> curSource;
	private final LDTransformer<T> transformer;
	private String baseUrl;
	private String cacheMinuteUrl;
	private SimpleDateFormat nameDateFormat;
	private AtomicLong endTimeMillis;
	private String statusMsg;

	/**
	 * Instantiates a new LD to cache loader.
	 *
	 * @param ldReloadBaseUrl the ld reload base url
	 * @param nameDateFormat the name date format
	 * @param cache the cache to load
	 * @param transformer the transforms from LD to the object the cache contains
	 * @param waitForFirstLd how long to wait before starting the reload if no LD record arrived
	 */
	public LDToCacheLoader(String ldReloadBaseUrl, String nameDateFormat, MinuteBucketCache<T> cache, LDTransformer<T> transformer,
			final long waitForFirstLd) {
		this.transformer = transformer;
		setBaseUrl(ldReloadBaseUrl);
		setNameDateFormat(nameDateFormat);
		this.cache = cache;
		setStatusMsg("Initial");
		enabled = new AtomicBoolean(true);
		done = new AtomicBoolean(false);
		started = new AtomicBoolean(false);
		curThread = new AtomicReference<>(null);
		curSource = new AtomicReference<>(null);
		endTimeMillis = new AtomicLong(-1L);
		// Fallback start when no LD arrives. Only the first of this timer or onFirstRecord starts
		// a reload, because startReload checks the started flag.
		Thread waitForFirstLdThread = new Thread(() -> {
			try {
				Thread.sleep(waitForFirstLd);
				// The end time is now minus the wait, which is about when the loader was
				// constructed.
				if (startReload(System.currentTimeMillis() - waitForFirstLd)) {
					log.info(CACHE_LOADER_LOG_PREFIX, "started from timer");
				}
			} catch (InterruptedException e) {
				log.info("one minute thread interrupted: {}", e.getMessage());
				Thread.currentThread().interrupt();
			}
		});
		waitForFirstLdThread.start();
	}

	/**
	 * Gets the base url used to reload. This should be the string used to call "hello/world/"
	 *
	 * @return the base url - Always ends w/"/", or null if not set
	 */
	public synchronized String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * Sets the base url to use to reload. Should be in a form that can call "hello/world/" at the end.
	 *
	 * @param baseUrl the url, starting at "http"; a trailing '/' is added if missing, and a trailing "v1/cache/minute/" is removed from the base url and used as the cache minute url.
	 */
	public synchronized void setBaseUrl(String baseUrl) {
		// A blank url clears baseUrl, so canStart fails, but leaves cacheMinuteUrl as it was.
		if (StringUtils.isBlank(baseUrl)) {
			this.baseUrl = null;
			return;
		} else if (baseUrl.endsWith("/")) {
			this.baseUrl = baseUrl;
		} else {
			this.baseUrl = baseUrl + "/";
		}

		// The url must contain "http"; any text before the first "http" is dropped.
		int baseUrlStart = this.baseUrl.indexOf("http");
		int baseUrlStop = this.baseUrl.length();
		if (this.baseUrl.endsWith(CACHE_MINUTE_ENDPOINT)) {
			this.cacheMinuteUrl = this.baseUrl;
			baseUrlStop -= CACHE_MINUTE_ENDPOINT.length();
		} else {
			this.cacheMinuteUrl = this.baseUrl + CACHE_MINUTE_ENDPOINT;
		}
		this.baseUrl = this.baseUrl.substring(baseUrlStart, baseUrlStop);
	}

	/**
	 * Gets the cache minute url, {@link #CACHE_MINUTE_ENDPOINT} added to the end of the base url. @return the cache minute url
	 */
	public String getCacheMinuteUrl() {
		return cacheMinuteUrl;
	}

	/**
	 * Gets the name date format string.
	 *
	 * @return the name date format
	 */
	public synchronized String getNameDateFormat() {
		return nameDateFormat == null ? null : nameDateFormat.toPattern();
	}

	/**
	 * Sets the name date format in UTC time zone, based on pattern, for building file name. See the javadoc for {@link SimpleDateFormat}
	 *
	 * @param nameDateFormat the new name date format
	 */
	public synchronized void setNameDateFormat(String nameDateFormat) {
		// A blank or whitespace-only pattern counts as null, which makes canStart false.
		if (nameDateFormat != null) {
			nameDateFormat = nameDateFormat.trim();
			if (nameDateFormat.length() == 0) {
				nameDateFormat = null;
			}
		}
		if (nameDateFormat == null) {
			this.nameDateFormat = null;
		} else {
			this.nameDateFormat = new SimpleDateFormat(nameDateFormat);
			// File names are formatted in UTC, whatever the JVM default zone is.
			this.nameDateFormat.setTimeZone(Utc.TZ);
		}
	}

	/**
	 * Gets the status message describing current state for user viewing.
	 *
	 * @return the status message
	 */
	public synchronized String getStatusMsg() {
		return statusMsg;
	}

	/**
	 * Sets the status msg describing current state for user viewing.
	 *
	 * @param statusMsg the new status
	 * @return the passed status message
	 */
	public synchronized String setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
		return this.statusMsg;
	}

	/**
	 * Format a minute into a URL under the cache minute url.
	 *
	 * @param minuteTs the minute to use.
	 * @return the URL to the file created at that time.
	 */
	synchronized String formatUrl(Date minuteTs) {
		// The shared SimpleDateFormat is guarded by this lock. Callers must have checked canStart,
		// since a null format throws here.
		return getCacheMinuteUrl() + nameDateFormat.format(minuteTs);
	}

	long getEndTimeMillis() {
		return endTimeMillis.get();
	}

	/**
	 * Gets the backing cache passed in the constructor.
	 *
	 * @return the cache
	 */
	public MinuteBucketCache<T> getCache() {
		return cache;
	}

	/**
	 * On receiving the first LD, start reloading the cache up to the time of that LD.
	 *
	 * @param ld the first ld received
	 */
	public synchronized void onFirstRecord(LD ld) {
		if (startReload(ld.getTimeMillis())) {
			log.info(CACHE_LOADER_LOG_PREFIX, "started from ld");
		}
	}

	boolean startReload(final long startTimeMillis) {
		// started is never reset, so a reload runs at most once per loader. Later calls return
		// false. A failed start still returns true, and it disables the loader.
		if (!started.getAndSet(true)) {
			if (canStart()) {
				endTimeMillis.set(startTimeMillis);
				// stopThread restores the enabled flag it cleared, so the new thread still sees
				// canStart as true.
				stopThread();
				log.info(CACHE_LOADER_LOG_PREFIX,
						setStatusMsg(String.format("thread starting w/end=%s", new Timestamp(startTimeMillis))));
				Thread newThread = new Thread(this);
				newThread.setName("LDToCacheLoader-" + Long.toHexString(startTimeMillis));
				newThread.setDaemon(true);
				curThread.set(newThread);
				newThread.start();
			} else {
				log.info(CACHE_LOADER_LOG_PREFIX,
						setStatusMsg(String.format("cannot start enabled=%s baseUrl=%s nameDateFormat=%s", isEnabled(), getBaseUrl(), getNameDateFormat())));
				disable();
			}
			return true;
		}
		return false;
	}

	@Override
	public void run() {
		done.set(false);
		// One file per minute, walking back from the minute of the end time for the cache
		// capacity. Example: capacity 60 and end minute 1000 read minutes 1000 down to 941.
		int countDown = cache.getCapacityMins();
		int iter = 0;
		int totCnt = 0;
		int prevPct = 0;
		final long lastTs = getEndTimeMillis();
		final int lastMinuteId = Calc.toMinute(lastTs);
		Timestamp minuteTs = new Timestamp(-1L);
		LDToPtTimeList<T> ldToPtTimeList = new LDToPtTimeList<>(transformer);
		// canStart is re-checked for every minute, so each step makes a hello/world request.
		// Disabling stops the loop at the next minute.
		while (countDown > 0 && canStart()) {
			final int minuteId = lastMinuteId - iter;
			minuteTs.setTime(Calc.startTimestampForMinute(minuteId));
			String url = formatUrl(minuteTs);
			// One list is reused for all minutes, so it must be emptied before each load.
			ldToPtTimeList.dest.clear();
			// Example: capacity 200 at iter 50 gives pct 25.
			final int pct = (int) Math.round((iter * 100.0) / cache.getCapacityMins());
			if (loadSource(ldToPtTimeList, openSource(url))) {
				// The newest minute keeps only records strictly before the end time and adds them
				// one by one. Older minutes are handed to the cache whole.
				if (minuteId == lastMinuteId) {
					lastMinuteToCache(ldToPtTimeList, lastTs);
				} else {
					minuteToCache(ldToPtTimeList, minuteId);
				}
				totCnt += ldToPtTimeList.dest.size();
				// Logs at info only when pct reaches the next 5% step.
				if (pct >= prevPct) {
					log.info("loaded pct={}% count={}", pct, totCnt);
					prevPct = prevPct + 5;
				}
				log.debug(CACHE_LOADER_LOG_PREFIX,
						setStatusMsg(String.format("loaded iter=%d pct=%d%% min=%s url=%s count=%d", iter, pct, minuteTs, url, ldToPtTimeList.dest.size())));
			} else {
				// A failed minute is logged and skipped, and the walk goes on.
				log.warn(CACHE_LOADER_LOG_PREFIX, setStatusMsg(String.format("NOT loaded iter=%d pct=%d%% min=%s url=%s", iter, pct, minuteTs, url)));
			}
			iter++;
			countDown--;
		}
		log.info(CACHE_LOADER_LOG_PREFIX, setStatusMsg(String.format("finished total count=%d", totCnt)));
		done.set(true);
	}

	boolean loadSource(LDToPtTimeList<T> dest, Source source) {
		boolean hasError = false;
		try {
			// openSource stored this source in curSource, so closeSource in the finally closes it.
			// stopThread can also close it from another thread.
			if (source.getStatus().isErrorCondition()) {
				hasError = true;
			} else {
				source.addDataListener(dest);
				source.run();
				hasError = source.getStatus().isErrorCondition();
			}
		} finally {
			closeSource();
		}
		return !hasError;
	}

	private void minuteToCache(LDToPtTimeList<T> ldToFeatList, int minuteId) {
		cache.loadMinute(minuteId, ldToFeatList.dest);
	}

	private void lastMinuteToCache(LDToPtTimeList<T> ldToFeatList, long lastTs) {
		for (T feat : ldToFeatList.dest) {
			if (feat.getTimeMillis() < lastTs) {
				cache.onData(feat);
			}
		}
	}

	void stopThread() {
		// Clearing enabled makes the running loop's canStart fail. The previous value is put back
		// afterwards. join waits at most 1s, so the old thread may still be running.
		boolean lastEnabled = enabled.getAndSet(false);
		closeSource();
		Thread oldThread = curThread.getAndSet(null);
		if (oldThread != null) {
			try {
				if (oldThread.isAlive()) {
					oldThread.interrupt();
				}
				oldThread.join(1000);
				log.info("CACHE_LOADER stopped old thread={}", oldThread);
			} catch (InterruptedException e) {
				log.warn("Interrupted while waiting 1s for background thread to die: {}", e.getMessage(), e);
				Thread.currentThread().interrupt();
			}
		}
		enabled.set(lastEnabled);
	}

	/**
	 * Call to disable the loader.
	 */
	public void disable() {
		// Set false first so the value that stopThread restores is false.
		enabled.set(false);
		stopThread();
	}

	/**
	 * Call to enable the loader.
	 */
	public void enable() {
		enabled.set(true);
	}

	/**
	 * Checks if is enabled.
	 *
	 * @return true, if is enabled
	 */
	public boolean isEnabled() {
		return enabled.get();
	}

	/**
	 * Checks if is done.
	 *
	 * @return true, if is done
	 */
	public boolean isDone() {
		return done.get();
	}

	Thread reloadThread() {
		return curThread.get();
	}

	/**
	 * Checks if system can be started and base URL is valid.
	 *
	 * @return true, if system can be started
	 */
	public synchronized boolean canStart() {
		// Holds the lock during a network request that can wait up to CONNECT_TIMEOUT to connect.
		return enabled.get() && isValidBaseUrl() && nameDateFormat != null;
	}

	boolean isValidBaseUrl() {
		if (StringUtils.isNotBlank(baseUrl)) {
			try {
				URL url = new URL(baseUrl + HELLO_WORLD_ENDPOINT);
				URLConnection con = url.openConnection();
				con.setConnectTimeout(CONNECT_TIMEOUT);
				@SuppressWarnings("resource")
				Scanner s = new Scanner(con.getInputStream()).useDelimiter("\\A");
				String result = s.hasNext() ? s.next() : "";
				// The endpoint must answer exactly "world".
				return WORLD.equals(result);
			} catch (IOException e) {
				log.warn("Unable to verify reload base url {} using {} endpoint: {}: {}", baseUrl, HELLO_WORLD_ENDPOINT, e.getClass().getSimpleName(),
						e.getMessage());
			}
		}
		return false;
	}

	private void closeSource() {
		Source source = curSource.getAndSet(null);
		// Sources that are not Closeable are only dropped.
		if (source instanceof Closeable) {
			IOUtil.safeClose((Closeable) source);
			log.debug("CACHE_LOADER closed source.");
		}
	}

	Source openSource(String url) {
		curSource.set(SourceFactory.getSource(url, false));
		return curSource.get();
	}

	/**
	 * Used to transform and store LD records read from a source.
	 */
	static final class LDToPtTimeList<T extends PtTime> implements DataListener<LD> {
		/**
		 * Initial capacity only; the list grows as needed.
		 */
		static final int EST_SIZE = 1000;
		final List<T> dest;
		final LDTransformer<T> transformer;

		public LDToPtTimeList(LDTransformer<T> transformer) {
			dest = new ArrayList<>(EST_SIZE);
			this.transformer = transformer;
		}

		@Override
		public void onData(LD dataToProcess) {
			dest.add(transformer.transform(dataToProcess));
		}
	}
}
