/*
 * Feeds two one-minute batches of records into an LDToArchive thread, once for dff and once for
 * t97. After stopping it, the test reads each per-minute file it wrote back through a file Source
 * and compares the contents with the batch for that minute.
 */
package com.landetia.lightning.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landetia.lightning.ld.LD;
import com.landetia.lightning.ld.LdRecords;
import com.landetia.lightning.source.Source;
import com.landetia.lightning.source.SourceFactory;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LDToArchiveTest {
    static final long BASE = 1_717_243_200_000L; // 2024-06-01T12:00:00Z

    @Test
    void perMinuteFilesReadBackThroughFileSources(@TempDir Path dir) throws Exception {
        List<LD> min0 = LdRecords.make(BASE);
        // The second batch starts a minute later, so it must land in a file of its own.
        List<LD> min1 = LdRecords.make(BASE + 60_000L);
        for (String fmt : new String[] {"dff", "t97"}) {
            // Both formats share the same directory; their file extensions keep the outputs apart.
            LDToArchive arch = new LDToArchive(dir.toFile(), fmt);
            arch.start();
            min0.forEach(arch::onData);
            min1.forEach(arch::onData);
            // Waits up to 10 s for the archiver to stop, so the files are complete before they are
            // read back.
            arch.stopRunning(10_000);
            assertFalse(arch.isAlive());
            assertEquals(0, arch.getErrorCount());
            // dff keeps nanoseconds and a 0.02 kA signal, while t97 keeps neither and is held to 2
            // kA.
            boolean dff = "dff".equals(fmt);
            // Each minute goes under a day directory, in a file named by that UTC minute and the
            // format, so min0 and min1 land in consecutive minute names.
            LdRecords.check(min0, read(fmt, new File(dir.toFile(), "20240601/20240601T1200Z." + fmt)), dff, dff ? 0.02 : 2.0);
            LdRecords.check(min1, read(fmt, new File(dir.toFile(), "20240601/20240601T1201Z." + fmt)), dff, dff ? 0.02 : 2.0);
        }
    }

    private static List<LD> read(String fmt, File f) {
        assertTrue(f.isFile(), f.toString());
        Source src = SourceFactory.getSource(fmt + ":" + f);
        List<LD> got = new ArrayList<>();
        src.addDataListener(got::add);
        // run is called on this thread, so it returns only once the whole file has been delivered
        // to the listener.
        src.run();
        assertFalse(src.getStatus().isErrorCondition());
        return got;
    }
}
