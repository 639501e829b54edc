/*
 * Writes each LD as its toString text followed by CRLF, encoded as US-ASCII through a buffered
 * writer, and flushes per record only when asked.
 */
package com.landetia.lightning.ld;

import com.landetia.lightning.util.IOUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

public class LDWriterString extends LDWriter {
    private static final Charset ASCII = Charset.forName("US-ASCII");
    private static final String CRLF = "\r\n";
    /**
     * Field initializers run after super(out, flush), so getOutputStream already returns the
     * stream here.
     */
    private final Writer wout = new OutputStreamWriter(IOUtil.toBufferedOutputStream(getOutputStream()), ASCII);

    public LDWriterString(OutputStream out, boolean flush) {
        super(out, flush);
    }

    @Override
    public void write(LD data) throws IOException {
        wout.write(data.toString());
        wout.write(CRLF);
        if (hasFlush()) {
            wout.flush();
        }
    }

    @Override
    public void close() {
        // Closes wout rather than the raw stream so the characters it still buffers reach the
        // output; the base close would bypass that buffer.
        IOUtil.safeClose(wout);
    }
}
