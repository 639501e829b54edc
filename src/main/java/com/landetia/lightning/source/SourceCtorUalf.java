/*
 * Supplies the source constructor for the "ualf:" prefix; SourceFactory also maps "ualf0:" and
 * "ualf1:" to this same instance.
 */
package com.landetia.lightning.source;

import com.landetia.lightning.ld.LDReader;
import com.landetia.lightning.ld.LDUalf;

import java.io.InputStream;

public final class SourceCtorUalf extends AbstractReaderCtor<LDUalf> {
	static final String PREFIX = "ualf:";

	public SourceCtorUalf() {
		super(PREFIX);
	}
	
	
	@Override
	public LDReader<LDUalf> newReader(final InputStream in) {
		return LDUalf.openReader(in);
	}

}
