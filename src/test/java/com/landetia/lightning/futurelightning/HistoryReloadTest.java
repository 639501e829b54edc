/*
 * Checks the backfill of minutes before the first live record from per-minute dff files served
 * over HTTP. The static block writes eight one-minute files under v1/cache/minute/, plus
 * hello/world/index.html answering "world". It starts python3 http.server on a port the OS picks,
 * and parses that port from the server's first output line. All of this happens in the static
 * block so PORT is set before the APP field is built. The first test waits for storms near both
 * centers and sums the /ld-status.json counts for the reloaded minutes. The second test builds a
 * loader whose base has no hello/world/ and expects it to refuse to start. The server process is
 * stopped after all tests.
 */
package com.landetia.lightning.futurelightning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landetia.circularcache.MinuteBucketCacheImpl;
import com.landetia.lightning.ld.LD;
import com.landetia.lightning.ld.LDToLDTransformer;
import com.landetia.lightning.service.LDToCacheLoader;

import io.dropwizard.testing.ConfigOverride;
import io.dropwizard.testing.junit5.DropwizardAppExtension;
import io.dropwizard.testing.junit5.DropwizardExtensionsSupport;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * J3: at the first live record the service reloads the minutes before it from per-minute dff
 * files under an HTTP base (python3 -m http.server over a folder laid out as the README shows).
 */
@ExtendWith(DropwizardExtensionsSupport.class)
class HistoryReloadTest {
    /**
     * The same pattern names the files written here and is handed to the service, so the two
     * always agree. The quoted 'T' and 'Z.dff' are literals. Example: 2020-07-01 00:00 UTC gives
     * 20200701/20200701T0000Z.dff.
     */
    static final String PATTERN = "yyyyMMdd/yyyyMMdd'T'HHmm'Z.dff'";
    /**
     * Read once when the class loads, so every derived time below refers to the same instant.
     */
    static final long NOW = System.currentTimeMillis();
    /**
     * Example: NOW = 10:05:30 gives 10:05:00 - 8 min = 09:57:00, so the files cover the minutes
     * 09:57 to 10:04.
     */
    static final long FIRST_MINUTE = NOW - NOW % 60000 - 8 * 60000L;
    static final Path DIR;
    static final Process HTTP;
    static final int PORT;
    static final long LAST_ID;

    static {
        try {
            DIR = Files.createTempDirectory("fl-reload");
            // the 8 minutes before now, one dff file a minute, and hello/world/ answering "world"
            List<LD> all = StormTestData.flashes(FIRST_MINUTE, 8, 20);
            SimpleDateFormat fmt = new SimpleDateFormat(PATTERN);
            fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Each flash goes to the file of the minute it falls in, found by integer division of
            // its time by 60000.
            for (long m = FIRST_MINUTE; m < FIRST_MINUTE + 8 * 60000L; m += 60000L) {
                List<LD> minute = new ArrayList<>();
                for (LD ld : all)
                    if (ld.getTimeMillis() / 60000 == m / 60000)
                        minute.add(ld);
                // writeDff creates the dated parent directory.
                StormTestData.writeDff(DIR.resolve("v1/cache/minute/" + fmt.format(new Date(m))).toFile(), minute);
            }
            LAST_ID = StormTestData.lastStormId();
            Files.createDirectories(DIR.resolve("hello/world"));
            Files.writeString(DIR.resolve("hello/world/index.html"), "world");
            // Port 0 lets the OS choose the port. -u makes the startup line reach stdout at once.
            // Stderr is discarded so that output nobody reads cannot pile up in a pipe.
            HTTP = new ProcessBuilder("python3", "-u", "-m", "http.server", "0", "--bind", "127.0.0.1", "--directory",
                    DIR.toString()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(HTTP.getInputStream()));
            // readLine returns null if the process dies, and String.valueOf turns that into
            // "null", which does not match and so raises the error below.
            Matcher m = Pattern.compile("port (\\d+)").matcher(String.valueOf(out.readLine()));
            if (!m.find())
                throw new IllegalStateException("python3 http.server did not start");
            PORT = Integer.parseInt(m.group(1));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static final DropwizardAppExtension<FutureLightningConfiguration> APP = new DropwizardAppExtension<>(
            FutureLightningApplication.class, "config/future-lightning.yml",
            ConfigOverride.randomPorts(),
            // live lightning far from the two storms of the reloaded files
            ConfigOverride.config("ld-source.ld-source-url", "simulate:?burstCount=1&sleepMillis=500"
                    + "&minLatDeg=45.0&maxLatDeg=45.01&minLonDeg=-120.01&maxLonDeg=-120.0"),
            ConfigOverride.config("ld-source.ld-reload-base-url", "dff:http://127.0.0.1:" + PORT + "/"),
            ConfigOverride.config("ld-source.ld-reload-name-pattern", PATTERN));

    @AfterAll
    static void stopHttp() throws Exception {
        HTTP.destroy();
        // Waits at most 5 s for the process to exit, so teardown cannot hang.
        HTTP.waitFor(5, TimeUnit.SECONDS);
    }

    @Test
    void reloadedMinutesGiveTwoStorms() throws Exception {
        // The start of the minute the class loaded in; the wait needs runs at or after it.
        long minute = NOW - NOW % 60000;
        try (Connection db = StormTestData.db()) {
            long[][] storms = StormTestData.waitForStorms(db, minute, minute + 600000L, LAST_ID, minute);
            for (long[] s : storms)
                assertTrue(s[0] >= 1, Arrays.deepToString(storms));
        }
        // the backfilled minutes are counted in /ld-status beside the live ones
        String status = APP.client().target("http://127.0.0.1:" + APP.getLocalPort() + "/ld-status.json").request()
                .get(String.class);
        // The lazy .*? pairs each startTimeMillis with the next count, which assumes each bucket's
        // JSON lists startTimeMillis before count.
        Matcher m = Pattern.compile("\"startTimeMillis\":(\\d+),.*?\"count\":(\\d+)").matcher(status);
        int reloaded = 0;
        // Only buckets that start inside the eight reloaded minutes are summed, so live buckets
        // are left out.
        while (m.find())
            if (Long.parseLong(m.group(1)) >= FIRST_MINUTE && Long.parseLong(m.group(1)) < FIRST_MINUTE + 8 * 60000L)
                reloaded += Integer.parseInt(m.group(2));
        // 8 minutes * 2 storms * 20 flashes = 320.
        assertEquals(8 * 40, reloaded, status);
    }

    @Test
    void aBaseWithoutTheWorldAnswerIsRefused() throws Exception {
        MinuteBucketCacheImpl<LD> cache = new MinuteBucketCacheImpl<>(10);
        // Stamped at the start of the minute after the reloaded range, the way a first live record
        // would be.
        LD last = StormTestData.flashes(FIRST_MINUTE + 8 * 60000L, 1, 1).get(0);
        // The base ends in /v1/, so hello/world/ under it does not exist on the server, unlike at
        // the root.
        LDToCacheLoader<LD> refused = new LDToCacheLoader<>("dff:http://127.0.0.1:" + PORT + "/v1/", PATTERN, cache,
                new LDToLDTransformer(), 600000L);
        // The first record is what triggers the reload attempt.
        refused.onFirstRecord(last);
        assertFalse(refused.isEnabled());
        assertTrue(refused.getStatusMsg().startsWith("cannot start"), refused.getStatusMsg());
        // A refused loader must put nothing into the cache.
        assertTrue(cache.getMinuteCounts().isEmpty());
    }
}
