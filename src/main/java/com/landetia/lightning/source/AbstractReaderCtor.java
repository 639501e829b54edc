/*
 * Builds a Source from a url: toSource opens the url's stream, passes it to the subclass's
 * newReader for the record format, and wraps that reader in an LDReaderSource, which sends each
 * record read to its listeners and closes the reader when done.
 */
package com.landetia.lightning.source;

import com.landetia.lightning.ld.LD;
import com.landetia.lightning.ld.LDReader;
import com.landetia.lightning.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractReaderCtor<T extends LD> implements SourceCtor {
	protected final String prefix;

	protected AbstractReaderCtor(String prefix) {
		this.prefix = prefix;
	}

	@Override
	public final String getPrefix() {
		return prefix;
	}

	@Override
	public final Source toSource(String urlStr) throws IOException {
		InputStream stream = IOUtil.openStream(urlStr);
		LDReader<T> reader = newReader(stream);
		LDReaderSource<T> readerSource = new LDReaderSource<>(reader);
		return readerSource;
	}

	protected abstract LDReader<T> newReader(InputStream in);
}
