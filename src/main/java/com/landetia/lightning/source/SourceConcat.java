package com.landetia.lightning.source;

import com.landetia.lightning.util.IOUtil;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a list of source urls one after another, passing their data on to its own data listeners. A {@link SourceChangeListener} decides before each source whether to go on.
 * 
 */
public class SourceConcat extends Source implements Closeable {
	/** The Constant log for logging what happens during processing. */
	static final Logger log = LoggerFactory.getLogger(SourceConcat.class);
	/** Used as default until changed. */
	static final LoopOnce LOOP_ONCE = new LoopOnce();
	/** The sources to concatenate. */
	private final List<String> urls;
	/** True to keep running, false to stop. */
	private final AtomicBoolean keepRunning;
	/** Current thread in {@link #run()} that manages source. */
	private final AtomicReference<Thread> myThread;
	/** Current source of the underlying data, or null when between sources or closed. Used for monitoring. */
	private final AtomicReference<Source> curSrc;
	/** The loop listener to use, guarded by this object's lock. */
	private SourceChangeListener loopListener;

	/**
	 * Instantiates a new source concat.
	 *
	 * @param urls the urls to concatenate
	 */
	public SourceConcat(Collection<String> urls) {
		super();
		// Copied, so later changes to the caller's collection have no effect here.
		this.urls = new ArrayList<>(urls);
		this.curSrc = new AtomicReference<>(null);
		this.myThread = new AtomicReference<>(null);
		this.keepRunning = new AtomicBoolean(true);
		this.loopListener = LOOP_ONCE;
	}

	/**
	 * Gets the urls backing {@link SourceConcat}.
	 *
	 * @return the urls
	 */
	public List<String> getUrls() {
		return new ArrayList<>(urls);
	}

	@Override
	// CHECKSTYLE:OFF
	public void run() {
		// Returns without calling close, so keepRunning stays true.
		if (urls.isEmpty()) {
			return;
		}
		Thread thread = Thread.currentThread();
		myThread.set(thread);
		Source src;
		SourceStatus stat;
		String url;
		int idx = -1; // before first element
		int loopIter = 0;
		try {
			while (keepRunning.get() && !thread.isInterrupted()) {
				idx++;
				// Wraps to the first url, and loopIter counts passes. With LOOP_ONCE and 3 urls,
				// three sources are read, then the fourth change returns false.
				if (idx >= urls.size()) {
					idx = 0;
				}
				// CHECKSTYLE:ON
				if (idx == 0) {
					loopIter++;
				}
				url = urls.get(idx);
				// The listener is asked before every source, not only at the start of each pass.
				if (!getLoopListener().onSourceChange(url, loopIter)) {
					log.info("SOURCE_CONCAT ENDED before loop iteration={}", loopIter);
					return;
				}
				log.info("SOURCE_CONCAT BEGIN loop iteration={}", loopIter);
				src = SourceFactory.getSource(url);
				curSrc.set(src);
				stat = src.getStatus();
				// A source already in error is not run, but it is still closed and its error still
				// stops the loop.
				if (!stat.isErrorCondition()) {
					markConnected(true);
					// CHECKSTYLE:OFF
					log.info("SOURCE_CONCAT starting url={} idx={}", url, idx);
					// CHECKSTYLE:ON
					src.addDataListener(this);
					src.run();
					// Only reached when run returns normally.
					src.removeDataListener(this);
					// CHECKSTYLE:OFF
					log.info("SOURCE_CONCAT finished url={} idx={}", url, idx);
					// CHECKSTYLE:ON
					markConnected(false);
				}
				stat = src.getStatus();
				if (src instanceof Closeable) {
					IOUtil.safeClose((Closeable) src);
				}
				curSrc.set(null);
				// Any single source error ends the whole concatenation.
				if (stat.isErrorCondition()) {
					// CHECKSTYLE:OFF
					log.error("SOURCE_CONCAT error occurred url=" + url + " idx=" + idx + " msg=" + stat.getErrorMessage(), stat.getErrorException());
					// CHECKSTYLE:ON
					markErrorCondition(false, stat.getErrorMessage(), stat.getErrorException());
					keepRunning.set(false);
				}
			}
		} finally {
			myThread.set(null);
			// keepRunning is left false, so the instance reads nothing on a later run.
			close();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.io.Closeable#close()
	 */
	@Override
	public void close() {
		// Called from another thread: stops the loop, closes the current source to end its read,
		// and interrupts the run thread. Called from inside run, it does not interrupt itself.
		keepRunning.set(false);
		Thread thread;
		Source src = curSrc.getAndSet(null);
		if (src != null && (src instanceof Closeable)) {
			IOUtil.safeClose((Closeable) src);
		}
		thread = myThread.get();
		if (thread != null && thread != Thread.currentThread()) {
			thread.interrupt();
		}
	}

	/**
	 * Gets the loop listener to call before each source starts.
	 *
	 * @return the loop listener (never null)
	 */
	public synchronized SourceChangeListener getLoopListener() {
		return loopListener;
	}

	/**
	 * Sets the loop listener.
	 *
	 * @param loopListener the new loop listener to use, or null to default to one-time listener that ends when sources end.
	 */
	public synchronized void setLoopListener(SourceChangeListener loopListener) {
		// Null maps to LOOP_ONCE, so getLoopListener never returns null.
		this.loopListener = loopListener == null ? LOOP_ONCE : loopListener;
	}

	/**
	 * Default to read files once then stop.
	 */
	static class LoopOnce implements SourceChangeListener {
		/*
		 * (non-Javadoc)
		 * @see com.landetia.lightning.source.SourceChangeListener#onSourceChange(java.lang.String, int)
		 */
		@Override
		public boolean onSourceChange(String url, int loopIter) {
			// True only for the first pass over the urls.
			return loopIter == 1;
		}
	}
}
