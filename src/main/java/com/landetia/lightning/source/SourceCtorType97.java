/*
 * Supplies the source constructor registered under the "t97:" prefix, which opens an LDType97
 * reader over the given input stream.
 */
package com.landetia.lightning.source;

import com.landetia.lightning.ld.LDReader;
import com.landetia.lightning.ld.type97.LDType97;

import java.io.InputStream;

public final class SourceCtorType97 extends AbstractReaderCtor<LDType97> {
	static final String PREFIX = "t97:";

	public SourceCtorType97() {
		super(PREFIX);
	}
	
	@Override
	public LDReader<LDType97> newReader(final InputStream in) {
		return LDType97.openReader(in);
	}

}
