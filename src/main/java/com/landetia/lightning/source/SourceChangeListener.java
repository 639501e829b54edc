package com.landetia.lightning.source;

/**
 * Called by things like {@link SourceConcat} that read multiple sources, before each source is started.
 * 
 */
public interface SourceChangeListener {
	/**
	 * Called before the next source is started.
	 *
	 * @param url the next source to read
	 * @param loopIter the current loop iteration, starting at 1
	 * @return true if do change, false if end thread
	 */
	public boolean onSourceChange(String url, int loopIter);
}
