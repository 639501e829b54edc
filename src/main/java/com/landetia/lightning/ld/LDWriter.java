/*
 * Adapts a circular-cache listener's stream of LD records and time ticks into writes on one output
 * stream. Subclasses supply the record encoding. onData and onTime wrap any IOException in a
 * RuntimeException because the listener methods cannot throw checked exceptions. The time write
 * does nothing here, and close hands the stream to IOUtil.safeClose.
 */
package com.landetia.lightning.ld;

import com.landetia.circularcache.DataListener;
import com.landetia.lightning.util.IOUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// LD multi-format writer
public abstract class LDWriter implements Closeable, DataListener<LD> {
    private static final Logger log = LoggerFactory.getLogger(LDWriter.class);
    protected final OutputStream out;
    /**
     * When true, the subclasses shown flush after every record rather than leaving output
     * buffered.
     */
    protected final boolean flush;

    protected LDWriter(OutputStream out, boolean flush) {
        this.out = out;
        this.flush = flush;
    }

    public  abstract void write(LD data) throws IOException;

    public void write(long time) throws IOException {
    }

    @Override
    public void onData(LD data) {
        try {
            write(data);
        } catch (IOException io) {
            throw new RuntimeException(io);
        }
    }

    @Override
    public void onTime(long timeMs) {
        try {
            write(timeMs);
        } catch (IOException io) {
            throw new RuntimeException(io);
        }
    }

    @Override
    public void close() {
        IOUtil.safeClose(getOutputStream());
    }

    protected final OutputStream getOutputStream() {
        return out;
    }

    protected final boolean hasFlush() {
        return flush;
    }
}
