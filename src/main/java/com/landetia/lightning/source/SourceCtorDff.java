/*
 * Supplies the "dff:" prefix and reads those urls' streams as LDdff records through the reader
 * LDdff.openReader returns.
 */
package com.landetia.lightning.source;

import com.landetia.lightning.ld.LDReader;
import com.landetia.lightning.ld.LDdff;

import java.io.InputStream;

public final class SourceCtorDff extends AbstractReaderCtor<LDdff> {
	static final String PREFIX = "dff:";

	public SourceCtorDff() {
		super(PREFIX);
	}

	@Override
	public LDReader<LDdff> newReader(InputStream in) {
		return LDdff.openReader(in);
	}
}
