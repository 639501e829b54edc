/*
 * Runs one process-wide lightning-data feed on a daemon thread that cycles through a
 * whitespace-separated list of source URLs and "wait:" pause tokens. The static start, stop, pause
 * and restart methods manage the single instance held in an atomic reference. For each URL the run
 * loop asks SourceFactory for a source, attaches every registered listener, blocks in the source's
 * run, and then pauses before moving on. A one-day minute counter is registered as a listener at
 * construction, and restart carries it over to the replacement instance. Callers wait on this
 * object's monitor until the loop signals that it has fetched its first source status.
 */
package com.landetia.lightning.service;

import com.landetia.circularcache.DataListener;
import com.landetia.circularcache.TimedCounter;
import com.landetia.lightning.ld.LD;
import com.landetia.lightning.ld.LDMinuteCounter;
import com.landetia.lightning.source.Source;
import com.landetia.lightning.source.SourceFactory;
import com.landetia.lightning.source.SourceStatus;
import com.landetia.lightning.util.IOUtil;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LDSourceService implements Runnable {

	public static final String ATTR_NAME = "ld-service";

	/**
	 * Minutes in a day, which sizes the counter that keeps the last day of per-minute counts.
	 */
	private static final int MIN_PER_DAY = 60 * 24;
	private static final int WAIT_INC_MS = 100;
	private static final int START_WAIT_MILLIS = 1000;
	private static final int STOP_WAIT_MILLIS = 1000;
	/**
	 * Pause after a source ends in error, as against the short pause after a normal end; a "wait:"
	 * token next in the list takes the place of both.
	 */
	private static final int NEXT_WAIT_MILLIS_ERR = 30000;
	private static final int NEXT_WAIT_MILLIS_NOERR = 250;
	/**
	 * Longest time restart waits for the new loop to report its first source status.
	 */
	private static final int MAX_RESTART_WAIT = 10000;

	private static final Logger log = LoggerFactory
			.getLogger(LDSourceService.class);
	private final static AtomicReference<LDSourceService> instance = new AtomicReference<LDSourceService>(
			null);

	private final List<String> urlList;
	private final Thread mgrThread;
	private final List<DataListener<LD>> listeners;
	private final AtomicBoolean keepRunning;
	/**
	 * The source currently inside its blocking run, or null; stopThread reads it so it can stop a
	 * running source from another thread.
	 */
	private final AtomicReference<Source> runningSource;
	private volatile LDMinuteCounter lastDay;
	/**
	 * Index in urlList of the entry last consumed; starting at -1 makes the first nextUrlStr
	 * return entry 0.
	 */
	private final AtomicInteger urlIndex = new AtomicInteger(-1);

	/**
	 * Guarded by this object's monitor; the loop sets it once it has a source status, and stop
	 * clears it so a later wait starts fresh.
	 */
	private boolean runStarted;

	private LDSourceService(String urlStr) {
		// Splitting "a  wait:5000 b" gives three entries; the wait token is consumed by
		// handleNextWaitToken rather than opened as a source.
		final String[] urlSplit = urlStr.split("\\s+");
		urlList = new ArrayList<>(Arrays.asList(urlSplit));
		assert !urlList.isEmpty();

		mgrThread = new Thread(null, this, "LDSourceService");
		mgrThread.setDaemon(true);

		lastDay = new LDMinuteCounter(MIN_PER_DAY);
		listeners = new LinkedList<DataListener<LD>>();
		keepRunning = new AtomicBoolean(false);
		runningSource = new AtomicReference<Source>(null);
		runStarted = false;

		listeners.add(lastDay);
	}

	private void startThread() {
		keepRunning.set(true);

		mgrThread.start();

		// Returns when the loop signals or after START_WAIT_MILLIS; a slow source does not fail
		// the start, and the warning is logged only if the thread has died.
		waitUntilThreadRun(START_WAIT_MILLIS);

		if (!mgrThread.isAlive()) {
			log.warn("Failed to start background thread after {} ms",
					START_WAIT_MILLIS);
		}
	}

	private void stopThread() {
		log.info("Stop background thread");

		// The flag is cleared before the source is closed, so when src.run returns the loop sees
		// false and skips the retry pause.
		keepRunning.set(false);
		synchronized (this) {
			runStarted = false;
		}

		// Stopping the source unblocks src.run in the loop, and the interrupt breaks any sleep in
		// the retry or wait-token pauses.
		closeRunningSource();

		mgrThread.interrupt();
		try {
			mgrThread.join(STOP_WAIT_MILLIS);
		} catch (InterruptedException e) {
			log.info("Interrupted while waiting for mgrThread to exit: {}",
					e.getMessage(), e);
			mgrThread.interrupt();
		}

		if (mgrThread.isAlive()) {
			log.warn("Failed to stop thread after {}ms", STOP_WAIT_MILLIS);
		}
	}

	/**
	 * @return this source, or null if none.
	 */
	public static LDSourceService getInstance() {
		return instance.get();
	}

	/**
	 * Start LD Source service object instance. Only one instance can run per
	 * JVM.
	 * 
	 * @param urlStr
	 *            The source url for the instance. Cannot be null or empty.
	 * @param dataListeners
	 *            optional DataListener(s) to add to instance.
	 * 
	 * @return this source instance, if its not already running.
	 * 
	 * @throws IllegalStateException
	 *             - an instance is already running.
	 */
	public static LDSourceService startInstance(String urlStr,
			Collection<? extends DataListener<LD>> dataListeners) {
		// The service is built before the compare-and-set, so a rejected second call throws away
		// an object whose thread was never started.
		LDSourceService svc = new LDSourceService(urlStr);
		if (instance.compareAndSet(null, svc)) {
			log.debug("Created new LDSourceService instance for {}", urlStr);

			// dataListeners must not be null; null entries and duplicates are dropped by
			// addListener.
			for (DataListener<LD> additionalListener : dataListeners) {
				svc.addListener(additionalListener);
			}

			svc.startThread();
			log.info("Started background thread {} for {}",
					svc.mgrThread.getId(), urlStr);

			return svc;
		} else {
			throw new IllegalStateException("Cannot start second instance of "
					+ LDSourceService.class.getSimpleName());
		}
	}

	/**
	 * Halt running service. Closes or "stops" running source and removes it
	 * from instance.
	 */
	public static void stopInstance() {
		log.info("Stop instance");

		// Clearing the reference first lets a new startInstance succeed even while this thread is
		// still shutting down.
		LDSourceService svc = instance.getAndSet(null);

		if (svc != null) {
			log.debug("Stopping background thread {}", svc.mgrThread.getId());
			svc.stopThread();
			log.info("Stopped backgrond thread {}", svc.mgrThread.getId());
		}
	}

	/**
	 * Stops the thread but leaves the instance registered, so its counter can still be read. A
	 * Thread cannot be started twice, so resuming goes through restartInstance, which builds a
	 * fresh service. Returns the status seen just before stopping, or null when there is no
	 * instance.
	 */
	public static SourceStatus pauseInstance(boolean clearCounters) {
		log.info("Pause instance: clearCounter={}", clearCounters);

		SourceStatus lastKnownStatus = null;
		LDSourceService svc = instance.get();

		if (svc != null) {
			lastKnownStatus = svc.getStatus();

			svc.stopThread();

			if (clearCounters) {
				svc.lastDay.getCounter().clear();
			}
		}

		return lastKnownStatus;
	}

	public static SourceStatus restartInstance(String sourceUrl) {
		SourceStatus newStatus = null;

		// The reference must be emptied here because startInstance only succeeds when it is null.
		LDSourceService svc = instance.getAndSet(null);

		if (svc == null) {
			throw new IllegalStateException(
					"Cannot restart instance - never started.");
		} else {
			if (svc.keepRunning.get()) {
				log.info("Restart: need to stop current instance before starting a new one.");
				svc.stopThread();
			}

			// A null URL reuses the old list in its original order, wait tokens included.
			String newUrl = sourceUrl;
			if (newUrl == null) {
				newUrl = svc.getUrlsSpaceDelimited();
			}

			LDSourceService oldSvc = svc;
			// Passing the old listeners also registers the old day counter on the new service,
			// beside the new service's own counter.
			svc = startInstance(newUrl, svc.listeners);

			// Keep the counter history of the previous instance.
			svc.removeListener(svc.lastDay);
			svc.lastDay = oldSvc.lastDay;

			// Waiting here means the returned status reflects the first source the new loop
			// opened, not the empty not-connected status.
			svc.waitUntilThreadRun(MAX_RESTART_WAIT);

			newStatus = svc.getStatus();

			log.info("Restart status of {}: connected={}, errorCondition={}",
					newUrl, newStatus.isConnected(),
					newStatus.isErrorCondition());
		}

		return newStatus;
	}

	/**
	 * Polls in WAIT_INC_MS steps up to millis. wait releases the monitor so signalThreadRunStarted
	 * can enter, and the loop condition also absorbs spurious wakeups.
	 */
	private synchronized void waitUntilThreadRun(int millis) {
		try {
			int total = 0;
			while (!runStarted && total < millis) {
				total += WAIT_INC_MS;
				this.wait(WAIT_INC_MS);
			}
		} catch (InterruptedException e) {
			log.warn("Interrupted while waiting to start.");
			keepRunning.set(false);
			mgrThread.interrupt();
		}
	}

	private synchronized void signalThreadRunStarted() {
		runStarted = true;
		this.notifyAll();
	}

	@Override
	public void run() {
		log.info("{} Started", getClass().getSimpleName());

		runningSource.set(null);

		try {
			while (keepRunning.get()) {
				boolean hadErr = false;
				// Consumes a wait token that sits next in the list, so a list beginning with
				// "wait:2000" sleeps two seconds before its first source.
				handleNextWaitToken(false);

				String urlStr = nextUrlStr();

				Source src = SourceFactory.getSource(urlStr);
				SourceStatus stat = src.getStatus();

				// Signalled as soon as a status exists, even for an unusable source, so start-up
				// waits do not run out their full time on a failing URL.
				signalThreadRunStarted();

				if (stat.isErrorCondition()) {
					hadErr = true;
					log.error(stat.getErrorMessage(), stat.getErrorException());
				} else {
					addListeners(src);

					// Published before the flag check: a concurrent stopThread either finds this
					// source and stops it, or has already cleared the flag so this loop breaks.
					runningSource.set(src);
					if (!keepRunning.get()) {
						break;
					}

					src.run(); // blocks here till complete or interrupted

					stat = src.getStatus();
					if (stat.isErrorCondition()) {
						hadErr = true;
						log.error(stat.getErrorMessage(),
								stat.getErrorException());
					}

					runningSource.set(null);
				}

				if (keepRunning.get()) {
					waitBeforeRetry(hadErr);
				}
			}
		} catch (InterruptedException e) {
			log.info("Interrupted - exiting: {}", e.getMessage(), e);
			mgrThread.interrupt();
		} catch (Exception e) {
			log.info("Exception - exiting: {}", e.getMessage(), e);
			throw e;
		} finally {
			// Runs on every exit path, so a source left behind by an exception is stopped and the
			// flag shows the loop has ended.
			closeRunningSource();
			keepRunning.set(false);
			log.info("{} Stopped", getClass().getSimpleName());
		}
	}

	public synchronized String getUrlsSpaceDelimited() {
		final StringBuilder sb = new StringBuilder(256);
		for (String url : urlList) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(url);
		}
		return sb.toString();
	}

	/**
	 * @return the URL (or token) for the url of the currently running source,
	 *         or null if not running.
	 */
	public synchronized String getCurrentUrl() {
		String url = null;
		int index = urlIndex.get();
		if (index > -1 && index < urlList.size()) {
			url = urlList.get(index);
		}

		return url;
	}

	/**
	 * Advances cyclically; with three entries the index runs 0, 1, 2, 0.
	 */
	synchronized String nextUrlStr() {
		if (urlIndex.addAndGet(1) >= urlList.size()) {
			urlIndex.set(0);
		}
		return urlList.get(urlIndex.get());
	}

	public SourceStatus getStatus() {
		SourceStatus stat;
		Source src = runningSource.get();

		if (src == null) {
			final long now = System.currentTimeMillis();
			// With no source running, callers get a fresh not-connected status stamped with the
			// current time instead of null.
			stat = new SourceStatus(now, false); // empty, not connected status
		} else {
			stat = src.getStatus();
		}

		return stat;
	}

	public TimedCounter getCounter() {
		return lastDay.getCounter();
	}

	/**
	 * @return copy of curren ListenerList.
	 */
	public synchronized java.util.List<DataListener<LD>> getListeners() {
		return new ArrayList<>(listeners);
	}

	public synchronized void addListener(DataListener<LD> dl) {
		if (dl != null) {
			// The contains check keeps a listener from being registered twice; one added mid-run
			// is attached to the current source at once, and later sources get it through
			// addListeners.
			if (!listeners.contains(dl)) {
				listeners.add(dl);

				Source curSource = runningSource.get();
				if (curSource != null) {
					curSource.addDataListener(dl);
				}
			}
		}
	}

	public synchronized void removeListener(DataListener<LD> dl) {
		if (dl != null) {
			listeners.remove(dl);

			Source curSource = runningSource.get();
			if (curSource != null) {
				curSource.removeDataListener(dl);
			}
		}
	}

	private void waitBeforeRetry(boolean hadErr) throws InterruptedException {
		// A wait token next in the list replaces the fixed pause; after source a in "a
		// wait:5000:60000", an error sleeps 60000 ms and a clean end sleeps 5000 ms.
		if (!handleNextWaitToken(hadErr)) {
			int waitMillis = hadErr ? NEXT_WAIT_MILLIS_ERR
					: NEXT_WAIT_MILLIS_NOERR;
			log.info("WAITING before retry millis={} reason={}", waitMillis,
					hadErr ? "error" : "normal");
			Thread.sleep(waitMillis);
		}
	}

	private boolean handleNextWaitToken(boolean hadErr)
			throws InterruptedException {
		boolean found = false;
		// Peeks at the entry after the current one, wrapping to 0, and consumes it only if it is a
		// wait token.
		int nextIdx = urlIndex.get() + 1;
		if (nextIdx >= urlList.size()) {
			nextIdx = 0;
		}

		String waitStr = urlList.get(nextIdx);
		// find matches anywhere in the entry, ignoring case; group 1 holds the normal pause and
		// group 3 the optional pause after an error.
		Matcher mat = Pattern.compile("wait:([0-9]+)(:([0-9]+))?",
				Pattern.CASE_INSENSITIVE).matcher(waitStr);
		if (mat.find()) {
			try {
				// The index moves onto the token before parsing, so a token whose number overflows
				// int is still skipped while found stays false and the caller uses its default
				// pause.
				urlIndex.set(nextIdx);

				int group = 1;
				int waitMillis = Integer.parseInt(mat.group(group));

				if (hadErr) {
					++group;

					// if alt wait supplied
					if (mat.group(group) != null) {
						++group;

						// this should not be null
						if (mat.group(group) != null) {
							waitMillis = Integer.parseInt(mat.group(group));
						}
					}
				}

				found = true;

				log.info("WAITING millis={} reason={}", waitMillis, waitStr);
				Thread.sleep(waitMillis);

			} catch (NumberFormatException e) {
				log.warn("BAD_WAIT invalid number of millis: " + waitStr);
			}
		}

		return found;
	}

	private synchronized void addListeners(Source src) {
		for (DataListener<LD> dl : listeners) {
			src.addDataListener(dl);
		}
	}

	private void closeRunningSource() {
		// getAndSet lets only one of stopThread and the loop's finally stop a given source;
		// Closeable sources are also closed.
		final Source src = runningSource.getAndSet(null);
		if (src != null) {
			src.stopRunning();

			if (src instanceof Closeable) {
				IOUtil.safeClose((Closeable) src);
			}
		}
	}
}
