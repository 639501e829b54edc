package com.landetia.lightning.ld;

import com.landetia.lightning.util.IOUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Simple base class for {@link LD} readers
 *
 * @param <T>
 */
public abstract class LDReader<T extends LD> implements Closeable
{
    /**
     * Owned by the reader: close() closes it.
     */
    protected final InputStream in; // Where the data is coming from

    /**
     * Set up the reader around its input
     *
     * @param in
     *            underlying stream of data
     */
    protected LDReader(InputStream in)
    {
        this.in = in;
    }

    /**
     * Read the next message
     *
     * @return next LD
     * @throws IOException on error
     */
    public abstract T read() throws IOException;

    /**
     * @return the underlying input stream
     */
    protected final InputStream getInputStream()
    {
        return in;
    }

    /**
     * Close stream 
     */
    @Override
    public final void close()
    {
        // Final, so subclasses cannot skip closing the stream; closing is handed to
        // IOUtil.safeClose.
        IOUtil.safeClose(in);
    }
}
