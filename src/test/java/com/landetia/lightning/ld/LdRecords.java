/*
 * Builds a fixed set of three lightning records, turns them into bytes with any named writer
 * format, and asserts that a decoded list matches the expected one within tolerances the caller
 * picks per format. Tests call make for the records, then write to get bytes for a reader, file,
 * socket or server, and finally check on whatever came back.
 */
package com.landetia.lightning.ld;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/** Records the L/D tests write, and the check that a format gave them back. */
public final class LdRecords {
    private LdRecords() {
    }

    /** Three records in three seconds from baseMillis (a whole second): ground, cloud, ground. */
    public static List<LD> make(long baseMillis) {
        // Converts to nanoseconds so that each record can sit at a sub-millisecond offset. For
        // example, a baseMillis of 1_717_243_200_000 becomes 1_717_243_200_000_000_000 ns, which
        // still fits well inside a long. The first record then falls at +300 ms plus 123 ns, and
        // those extra nanoseconds only survive in formats that check with nanos set.
        long ns = baseMillis * 1_000_000L;
        return Arrays.asList(
                new LDBasic(ns + 300_000_123L, 35.1234f, -97.5678f, -1081, (byte) 1, (byte) 5, (byte) 3,
                        false, true, false, true, false, true),
                new LDBasic(ns + 1_500_000_000L, 35.2f, -97.4f, 540, (byte) 2, (byte) 4, (byte) 2,
                        true, true, false, false, false, true),
                new LDBasic(ns + 2_700_000_456L, 36.0f, -98.0f, -2703, (byte) 1, (byte) 9, (byte) 6,
                        false, false, false, true, false, true));
    }

    public static byte[] write(String format, List<? extends LD> lds) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // Closing the writer at the end of the try block comes before toByteArray. Anything the
        // writer holds back therefore reaches bout before the bytes are taken.
        try (LDWriter w = LDWriterFactory.openWriter(format, bout, false)) {
            for (LD ld : lds) {
                w.write(ld);
            }
        }
        return bout.toByteArray();
    }

    /**
     * Times to the millisecond (to the nanosecond when nanos), positions to 0.001 degree, signal
     * to kaTol kA, cloud/ground exactly.
     */
    public static void check(List<? extends LD> exp, List<? extends LD> got, boolean nanos, double kaTol) {
        // The sizes are compared first, so the loop can never call got.get past its end. On a
        // mismatch, the message prints every record that came back.
        assertEquals(exp.size(), got.size(), "count " + got);
        for (int i = 0; i < exp.size(); i++) {
            LD e = exp.get(i);
            LD g = got.get(i);
            String msg = "record " + i + " " + g;
            // Milliseconds are always compared, while nanoseconds are compared only when the
            // caller says the format keeps them (t97 callers pass false).
            assertEquals(e.getTimeMillis(), g.getTimeMillis(), msg);
            if (nanos) {
                assertEquals(e.getTimeNanos(), g.getTimeNanos(), msg);
            }
            // The positions come from floats in make, so they are compared within 0.001 degree
            // rather than exactly.
            assertEquals(e.getLatDeg(), g.getLatDeg(), 1e-3, msg);
            assertEquals(e.getLonDeg(), g.getLonDeg(), 1e-3, msg);
            assertEquals(e.getSignalKA(), g.getSignalKA(), kaTol, msg);
            assertEquals(e.isCloud(), g.isCloud(), msg);
        }
    }
}
