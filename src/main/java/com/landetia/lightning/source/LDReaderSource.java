package com.landetia.lightning.source;

import com.landetia.lightning.ld.LD;
import com.landetia.lightning.ld.LDReader;
import com.landetia.lightning.util.IOUtil;

import java.io.Closeable;
import java.io.EOFException;
import java.io.InterruptedIOException;

/**
 * Connects {@link LDReader} to {@link Source}, sending each record read to the data listeners.
 * 
 */
public final class LDReaderSource<T extends LD> extends Source implements Closeable {
	/** Where to read records from. */
	private final LDReader<T> in;

	/**
	 * Instantiates a new LD reader loader.
	 *
	 * @param in the reader to read and copy entries from
	 */
	public LDReaderSource(LDReader<T> in) {
		this.in = in;
		// Reports connected from construction, so a check of getStatus before run is not an error.
		markConnected(true);
	}

	/*
	 * (non-Javadoc)
	 * @see java.io.Closeable#close()
	 */
	@Override
	public void close() {
		IOUtil.safeClose(in);
	}

	/**
	 * Gets the backing reader supplied in constructor.
	 *
	 * @return the reader
	 */
	public LDReader<T> getReader() {
		return in;
	}

	@Override
	public void run() {
		Thread myThread = Thread.currentThread();
		T data;
		Integer runId = hashCode();
		log.debug("starting {} {}", getClass().getSimpleName(), runId);
		markConnected(true);
		try {
			// Stop requests are seen only between records; a read that blocks is not broken by
			// them.
			while (!myThread.isInterrupted() && canRun()) {
				data = in.read();
				// A null record means end of data. The finally still closes the reader.
				if (data == null) {
					return;
				}
				onData(data);
			}
		} catch (EOFException e) {
			log.info("closed {} {}", getClass().getSimpleName(), runId);
		} catch (InterruptedIOException e) {
			log.info("interrupted {} {}", getClass().getSimpleName(), runId, e);
		} catch (Exception e) {
			log.warn("problem w/{} {} while reading from stream", getClass().getSimpleName(), runId, e);
			markErrorCondition(false, "Unexpected error from data stream", e);
		} finally {
			// The reader is always closed here, so a second run reads nothing more.
			in.close();
			markConnected(false);
		}
	}
}
