package com.landetia.lightning.source;

/**
 * Constructs a source that does nothing for null URLs.
 */
public class SourceCtorNull implements SourceCtor {
	/** The prefix for null URLs. */
	static final String PREFIX = "null:";

	@Override
	public String getPrefix() {
		return PREFIX;
	}

	@Override
	public Source toSource(String url) {
		// Whatever follows the prefix is ignored; a new SourceNoop is made on each call.
		return new SourceNoop();
	}
}
