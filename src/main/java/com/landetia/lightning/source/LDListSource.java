package com.landetia.lightning.source;

import com.landetia.lightning.ld.LD;

/**
 * Utility for sending an {@link Iterable} of {@link LD} to the data listeners.
 * 
 */
public final class LDListSource<T extends LD> extends Source {
	/** Where to load list from. */
	private final Iterable<T> list;

	/**
	 * Instantiates a new LD list loader.
	 *
	 * @param list the list to send to the data listeners
	 */
	public LDListSource(Iterable<T> list) {
		this.list = list;
	}

	/**
	 * Gets the list.
	 *
	 * @return the list
	 */
	public Iterable<T> getList() {
		return list;
	}

	@Override
	public void run() {
		// Sends every item on the calling thread, ignoring canRun and interruption, so it always
		// reaches the end of the list.
		for (T ld : getList()) {
			onData(ld);
		}
	}

}
