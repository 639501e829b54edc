/*
 * Archives lightning records into files, one per minute. onData puts each record on a work queue,
 * and the run loop drains it in batches into per-minute buckets keyed by Calc.toMinute. When there
 * are more than MINUTES_TO_BUFFER buckets, the oldest is written with an LDWriter of the
 * configured format into a day directory under archiveDir. When the loop stops, every remaining
 * bucket is written.
 */
package com.landetia.lightning.service;

import com.landetia.circularcache.DataListener;
import com.landetia.circularcache.util.Calc;
import com.landetia.circularcache.util.Utc;
import com.landetia.lightning.ld.LD;
import com.landetia.lightning.ld.LDWriter;
import com.landetia.lightning.ld.LDWriterFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LDToArchive extends Thread implements DataListener<LD> {

	private static final Logger log = LoggerFactory.getLogger(LDToArchive.class);

	private static final TimeZone TZ = Utc.TZ;

	private static final int WAIT_INC_MS = 100;

	/**
	 * Used as the timeout for queueing in onData, for each poll in run, and for the start-up wait.
	 */
	public static final int WAIT_MS = 5000;

	// number of minute buffers kept before the oldest is written out
	public static final int MINUTES_TO_BUFFER = 3;

	public static final int DEFAULT_QUEUE_SIZE = 30000;
	public static final int MINUTE_LIST_START_SIZE = 1000;

	private final AtomicBoolean keepRunning = new AtomicBoolean(false);
	private final BlockingQueue<LD> workq;
	private final File archiveDir;
	private final String formatType;
	private final AtomicInteger errorCount;

	private volatile Exception lastError;
	private boolean runStarted;

	/**
	 * Sorted by minute, so firstKey is the earliest buffered minute.
	 */
	private final TreeMap<Integer, List<LD>> minuteBufs = new TreeMap<Integer, List<LD>>();

	public LDToArchive(File archiveDir, String formatType) {
		this(DEFAULT_QUEUE_SIZE, archiveDir, formatType);
	}

	public LDToArchive(int maxQueueSize, File archiveDir, String formatType) {
		// A size of zero or less gives an unbounded queue, so onData does not block.
		workq = (maxQueueSize > 0) ? new ArrayBlockingQueue<LD>(maxQueueSize)
				: new LinkedBlockingQueue<LD>();

		this.archiveDir = archiveDir;
		this.formatType = formatType;
		errorCount = new AtomicInteger(0);
		lastError = null;
		runStarted = false;
	}

	@Override
	public void onData(LD ld) {
		try {
			// When the queue is full, waits up to WAIT_MS on the caller's thread and then drops
			// the record with a log entry.
			if (!workq.offer(ld, WAIT_MS, TimeUnit.MILLISECONDS)) {
				log.error("WORK_QUEUE_FULL backlog={} attempted ld={}",
						workq.size(), ld);
			}
		} catch (InterruptedException e) {
			log.warn("Interrupted attempting to queue ld={}", ld);
			keepRunning.set(false);
			this.interrupt();
		}
	}

	@Override
	public void start() {
		keepRunning.set(true);
		// The wait inside releases this monitor so run can enter signalThreadRunStarted; start
		// returns once the loop is running or after WAIT_MS.
		synchronized (this) {
			super.start();
			waitUntilThreadRun(WAIT_MS);
		}
	}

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
			this.interrupt();
		}
	}

	private synchronized void signalThreadRunStarted() {
		runStarted = true;
		this.notifyAll();
	}

	public void stopRunning(long maxWaitMillis) {
		log.info("Stop background thread. maxWait={}", maxWaitMillis);
		keepRunning.set(false);
		synchronized (this) {
			runStarted = false;
		}
		// The interrupt wakes the poll; run then breaks out and writes every buffered minute, and
		// the join waits up to maxWaitMillis for that.
		if (this.isAlive()) {
			this.interrupt();
			try {
				this.join(maxWaitMillis);
			} catch (InterruptedException e) {
				log.debug("Interrupted waiting for background thread to stop.");
				this.interrupt();
			}
		}
	}

	@Override
	public void run() {
		signalThreadRunStarted(); // tell caller, we're running.

		List<LD> drainq = new ArrayList<LD>(500);

		while (keepRunning.get() && !isInterrupted()) {
			LD ld;

			try {
				ld = workq.poll(WAIT_MS, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				log.info("Interrupted polling work queue: {}", e.getMessage(),
						e);
				keepRunning.set(false);
				this.interrupt();
				break;
			}

			if (ld != null) {
				// The polled record and whatever is queued behind it are handled as one batch.
				drainq.add(ld);
				workq.drainTo(drainq);

				onNewData(drainq);

				drainq.clear();
			}
		}

		// Records still queued when the loop ends reach a bucket before the final write.
		workq.drainTo(drainq);
		onNewData(drainq);

		/*
		 * Save whatever we have because we're going down.
		 */
		for (Map.Entry<Integer, List<LD>> minuteBufsEnt : minuteBufs.entrySet()) {
			saveMinute(minuteBufsEnt.getKey(), minuteBufsEnt.getValue());
		}
	}

	void onNewData(List<LD> newData) {
		for (LD ld : newData) {
			final Integer ldMinute = Calc.toMinute(ld.getTimeMillis());

			List<LD> minuteList = minuteBufs.get(ldMinute);
			if (minuteList == null) {
				minuteList = new ArrayList<LD>(MINUTE_LIST_START_SIZE);
				minuteBufs.put(ldMinute, minuteList);
			}
			minuteList.add(ld);
		}

		// With buckets for minutes 100, 101 and 102, a record at 103 makes four, so minute 100 is
		// written; a late record for minute 99 then forms the earliest bucket and is written at
		// once.
		while (minuteBufs.size() > MINUTES_TO_BUFFER) {
			saveMinute(minuteBufs.firstKey());
		}
	}

	File saveMinute(Integer minuteKey) {
		// The bucket is removed before writing, so one that fails with an IOException is not
		// retried.
		final List<LD> minuteBuf = minuteBufs.remove(minuteKey);
		return saveMinute(minuteKey, minuteBuf);
	}

	File saveMinute(Integer minuteKey, List<LD> minuteBuf) {
		File file = null;

		// A null or empty bucket writes nothing and returns a null file.
		int cnt = (minuteBuf == null) ? -1 : minuteBuf.size();
		if (cnt <= 0) {
			log.debug("Nothing to archive");
		} else {
			try {
				file = buildFilenameAndParentDir(minuteKey);

				try (LDWriter out = openLDWriter(file)) {
					if (minuteBuf != null) {
						for (LD ld : minuteBuf) {
							out.write(ld);
						}
					}

					log.info("Archive ok file={} count={} LD records", file,
							cnt);
				}
			} catch (IOException e) {
				// Failures are counted and kept for getErrorCount and getLastError instead of
				// stopping the loop.
				errorCount.incrementAndGet();
				lastError = e;
				log.error("Failed to write to archive file=" + file
						+ " for count=" + cnt + " LD records", e);
			}
		}

		return file;
	}

	public int getErrorCount() {
		return errorCount.get();
	}

	public Exception getLastError() {
		return lastError;
	}

	/**
	 * Formats the minute's start in Utc.TZ, cuts at the last colon to drop the seconds, strips
	 * colons and hyphens, and joins with T, giving the pattern yyyyMMddTHHmmZ.
	 */
	static String toTsFilename(int curMinute) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
		fmt.setTimeZone(TZ);
		String tsStr = fmt.format(new Date(Calc.startTimestampForMinute(curMinute)));
		tsStr = tsStr.substring(0, tsStr.lastIndexOf(':'));
		tsStr = tsStr.replaceAll("[:-]", "");
		tsStr = tsStr.replace(' ', 'T') + 'Z';
		return tsStr;
	}

	LDWriter openLDWriter(File f) throws IOException {
		// Append mode means a minute written twice, as with late records, adds to the existing
		// file rather than replacing it.
		return LDWriterFactory.openWriter(formatType, new BufferedOutputStream(
				new FileOutputStream(f, true), 2048), false);
	}

	File buildFilenameAndParentDir(int curMinute) throws IOException {
		final String tsFilename = toTsFilename(curMinute);

		// The part before T, yyyyMMdd, names the day directory, so each day's minute files share
		// one folder.
		File d = new File(archiveDir, tsFilename.substring(0,
				tsFilename.indexOf('T')));

		if (!d.isDirectory()) {
			if (d.mkdirs() && d.isDirectory()) {
				log.info("OK created archive dir={}", d);
			} else {
				throw new IOException("Failed to mkdir(s) " + d);
			}
		}

		return new File(d, tsFilename + '.' + formatType);
	}
}
