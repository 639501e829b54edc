/*
 * Maps a format name to a writer over the given stream and passes the flush choice through. "ualf"
 * and "ualf0" both select the V0 UALF formatter, and "ualf1" selects V1. An unknown name raises an
 * IOException that lists FORMATS, so that list must be kept in step with the switch cases.
 */
package com.landetia.lightning.ld;

import com.landetia.lightning.ld.type97.LDType97;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class LDWriterFactory {
    /**
     * Public so callers can offer the same names that openWriter accepts.
     */
    public static final List<String> FORMATS =
            Collections.unmodifiableList(Arrays.asList("dff", "t97", "ualf", "ualf0", "ualf1", "string"));


    private LDWriterFactory() {
    }

    public static LDWriter openWriter(final String format, OutputStream out, boolean flush) throws IOException {
        LDWriter writer;

        // A null format throws NullPointerException from the string switch, not the IOException
        // below.
        switch (format) {
            case "dff":
                writer = LDdff.openWriter(out, flush);
                break;
            case "t97":
                writer = LDType97.openWriter(out, flush);
                break;
            case "ualf":
            case "ualf0":
                writer = LDUalf.openWriter(out, flush, new LDUalf.FormatterV0());
                break;
            case "ualf1":
                writer = LDUalf.openWriter(out, flush, new LDUalf.FormatterV1());
                break;
            case "string":
                writer = new LDWriterString(out, flush);
                break;
            default:
                throw new IOException("Unsupported format, must be one of: " + FORMATS);
        }

        return writer;
    }
}
