package com.landetia.lightning.source;

import com.landetia.circularcache.DataListener;
import com.landetia.lightning.ld.LD;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for sources that send {@link LD} records to all {@link DataListener} registered on the {@link DataListener#onData(Object) onData} method.
 */
public abstract class Source implements DataListener<LD>, Runnable {
	/** The Constant log for logging what happens during processing. */
	protected static final Logger log = LoggerFactory.getLogger(Source.class);
	/** Max age of the status before it is refreshed, in milliseconds. */
	protected static final long MAX_STATUS_DELAY = 1000L;

	/** True until {@link #stopRunning()} is called. */
	private final AtomicBoolean run = new AtomicBoolean(true);

	/** Where to send {@link #onData(LD)}. This list must be read-only for each thread. Uses copy-on-write at-once consistency instead of multi-thread locking consistency. */
	private final AtomicReference<List<DataListener<LD>>> dataListeners = new AtomicReference<>(new ArrayList<>(0));

	/** The status of the connection for users to read. */
	private final AtomicReference<SourceStatus> sourceStatus = new AtomicReference<>(new SourceStatus(System.currentTimeMillis(), false));

	/**
	 * Adds the data listener.
	 *
	 * @param dataListener the data listener
	 */
	public void addDataListener(DataListener<LD> dataListener) {
		// Adding itself would make onData call itself without end. Duplicates are skipped, so each
		// listener gets a record once.
		if (dataListener == this || dataListener == null) {
			return;
		}
		// Copy-on-write: updateAndGet may retry this function under contention, so it must have no
		// side effects. The lists it publishes are never changed.
		dataListeners.updateAndGet(curListeners -> {
			if (curListeners.contains(dataListener)) {
				return curListeners;
			}
			List<DataListener<LD>> newListeners = new ArrayList<>(curListeners.size() + 1);
			newListeners.addAll(curListeners);
			newListeners.add(dataListener);
			return newListeners;
		});
	}

	/**
	 * Removes the data listener.
	 *
	 * @param dataListener the data listener
	 */
	public void removeDataListener(DataListener<LD> dataListener) {
		if (dataListener == this || dataListener == null) {
			return;
		}
		dataListeners.updateAndGet(curListeners -> {
			if (!curListeners.contains(dataListener)) {
				return curListeners;
			}
			// Matching uses equals, so every listener equal to the argument is removed.
			List<DataListener<LD>> newListeners = new ArrayList<>(curListeners.size() - 1);
			for (DataListener<LD> chk : curListeners) {
				if (!dataListener.equals(chk)) {
					newListeners.add(chk);
				}
			}
			return newListeners;
		});
	}

	@Override
	public void onData(LD ld) {
		// The status time is marked even when there are no listeners.
		markLastTimeMillis(ld.getTimeMillis());
		Thread curThread = Thread.currentThread();
		ClassLoader origCL = curThread.getContextClassLoader();
		// A single snapshot is used for this record. Listeners added during delivery get only
		// later records.
		List<DataListener<LD>> listeners = dataListeners.get();
		try {
			for (DataListener<LD> listener : listeners) {
				ClassLoader listenerCL = listener.getClass().getClassLoader();
				if (listenerCL != curThread.getContextClassLoader()) {
					curThread.setContextClassLoader(listenerCL);
				}
				listener.onData(ld);
			}
		} finally {
			// The caller's context class loader is restored even if a listener threw.
			curThread.setContextClassLoader(origCL); // restore orig context
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	abstract public void run();

	/**
	 * Gets the status, refreshing it when it is older than {@link #MAX_STATUS_DELAY}.
	 *
	 * @return the current status
	 */
	public SourceStatus getStatus() {
		return sourceStatus.updateAndGet(status -> {
			long now = System.currentTimeMillis();
			// Example: as-of 10000 and now 11500 give a fresh status with the same connected flag.
			if ((now - status.getAsOfTimeMillis()) > MAX_STATUS_DELAY) {
				return status.markConnected(now, status.isConnected());
			}
			return status;
		});
	}

	/**
	 * Stop running signal, so long-running Source can stop processing.
	 */
	public void stopRunning() {
		run.set(false);
	}

	/**
	 * Can run until {@link #stopRunning()} called on the Source.
	 *
	 * @return true, if can run
	 */
	public boolean canRun() {
		return run.get();
	}

	/**
	 * Mark connected.
	 *
	 * @param connected which to use.
	 */
	protected final void markConnected(boolean connected) {
		long now = System.currentTimeMillis();
		sourceStatus.updateAndGet(status -> status.markConnected(now, connected));
	}

	/**
	 * Marks LD timestamp obtained.
	 *
	 * @param timeMillis the time millis
	 */
	protected final void markLastTimeMillis(long timeMillis) {
		long now = System.currentTimeMillis();
		sourceStatus.updateAndGet(status -> status.markLastTime(now, timeMillis));
	}

	/**
	 * Mark error condition.
	 *
	 * @param connected the connected
	 * @param whatYouWereDoing the what you were doing
	 * @param e the e
	 */
	protected void markErrorCondition(boolean connected, String whatYouWereDoing, Exception e) {
		long now = System.currentTimeMillis();
		sourceStatus.updateAndGet(status -> status.markErrorCondition(now, connected, whatYouWereDoing, e));
	}

	/**
	 * Index of data listener in list of listeners.
	 *
	 * @param arr the list
	 * @param dataListener the object to find
	 * @return the index or -1 if not found
	 */
	static int indexOf(DataListener<LD>[] arr, DataListener<LD> dataListener) {
		int idx = -1;
		for (int i = 0; arr != null && i < arr.length; i++) {
			// arr may be null, but its elements must not be.
			if (arr[i].equals(dataListener)) {
				idx = i;
				break;
			}
		}
		return idx;
	}
}
