package com.landetia.lightning.source;

/**
 * A Source that does nothing. Can be used when an error occurs setting up
 * the real source.
 */
public final class SourceNoop extends Source {
	@Override
	public void run() { }

}
