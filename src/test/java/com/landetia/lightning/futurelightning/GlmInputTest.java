/*
 * Checks that GLM netCDF files in a watched directory turn into stored storms, in two ways: as
 * pre-written files replayed in HISTORICAL mode, and as a file moved in after a CONCURRENT-mode
 * start. Each test reads the last storm id before the service starts, so later queries count only
 * storms from this run. Each then polls the database through StormTestData.waitForStorms and stops
 * the service in a finally block. Last, it checks what became of the input files: historical files
 * are left in place, and the live file is gone after loading.
 */
package com.landetia.lightning.futurelightning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.dropwizard.testing.ConfigOverride;
import io.dropwizard.testing.DropwizardTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;

/**
 * J5: use-glm with glm-directory, GLM netCDF files written here, historical and live.
 */
class GlmInputTest {

    /** The service on the shipped config with GLM input from the directory glm and the main XML given. */
    static DropwizardTestSupport<FutureLightningConfiguration> app(Path glm, String mode, String mainXml) throws Exception {
        // Random ports let the service start while another instance holds the shipped ports. The
        // four overrides switch GLM input on and point it at the given directory and main XML.
        DropwizardTestSupport<FutureLightningConfiguration> app = new DropwizardTestSupport<>(
                FutureLightningApplication.class, "config/future-lightning.yml",
                ConfigOverride.randomPorts(),
                ConfigOverride.config("compute-mode", mode),
                ConfigOverride.config("use-glm", "true"),
                ConfigOverride.config("glm-directory", glm.toString()),
                ConfigOverride.config("main-config", mainXml));
        // before() starts the service and returns only once it is running; the caller owns the
        // instance and must call after().
        app.before();
        return app;
    }

    @Test
    void historicalFilesInTheHistoryWindowGiveTwoStorms() throws Exception {
        long start = DateTime.parse("2020-07-02T00:00:00Z").getMillis();
        Path dir = Files.createTempDirectory("fl-glm");
        Path glm = Files.createDirectory(dir.resolve("glm"));
        // Fifteen files one minute apart, covering minutes 0 to 14. Each holds one minute of
        // flashes at 20 per storm, with offsets relative to the file's own start time t.
        for (int m = 0; m < 15; m++) {
            long t = start + m * 60000L;
            GlmTestFiles.write(glm.toFile(), new DateTime(t, DateTimeZone.UTC),
                    StormTestData.glmRows(StormTestData.flashes(t, 1, 20), t));
        }
        // Read before the service starts, so no storm id from this run can be at or below it.
        long lastId = StormTestData.lastStormId();
        try (Connection db = StormTestData.db()) {
            // The greedy .* runs up to the last '<' on the line, so each tag must sit on one line
            // of the XML. The window 00:00 to 00:10 covers only the first ten of the fifteen
            // files.
            Files.writeString(dir.resolve("main.xml"), Files.readString(Paths.get("config/main-config-historical.xml"))
                    .replaceAll("<historyStartDateTime>.*<", "<historyStartDateTime>2020-07-02T00:00:00Z<")
                    .replaceAll("<historyEndDateTime>.*<", "<historyEndDateTime>2020-07-02T00:10:00Z<"));
            DropwizardTestSupport<FutureLightningConfiguration> app = app(glm, "HISTORICAL", dir.resolve("main.xml").toString());
            try {
                // Waits until both storms have a run at 00:10 or later, searching a one-hour range
                // from the start.
                long[][] storms = StormTestData.waitForStorms(db, start, start + 3600000L, lastId, start + 600000L);
                for (long[] s : storms) {
                    assertTrue(s[0] >= 1, Arrays.deepToString(storms));
                    // The latest run must be exactly the window end, so the files for minutes 10
                    // to 14 must not produce any later run.
                    assertEquals(start + 600000L, s[1], Arrays.deepToString(storms));
                }
                // historical files stay where they are
                assertEquals(15, glm.toFile().list().length);
            } finally {
                app.after();
            }
        }
    }

    @Test
    void liveLoadsAFileCopiedInAfterStart() throws Exception {
        Path dir = Files.createTempDirectory("fl-glm");
        Path glm = Files.createDirectory(dir.resolve("glm"));
        long lastId = StormTestData.lastStormId();
        try (Connection db = StormTestData.db()) {
            // Uses the shipped main XML unchanged, since live mode needs no history window.
            DropwizardTestSupport<FutureLightningConfiguration> app = app(glm, "CONCURRENT", "config/main-config.xml");
            try {
                // stamped after the start (the next whole second), 40 flashes a storm over 20 s
                long t = (System.currentTimeMillis() / 1000 + 1) * 1000;
                // Each storm gets 40 flashes in one minute, so offsets run up to 39 * 1500 + 999 =
                // 59499 ms.
                double[][] rows = StormTestData.glmRows(StormTestData.flashes(t, 1, 40), t);
                // Dividing the offsets by 3 squeezes the flashes into about the first 20 s after
                // t, with a maximum of 19833 ms.
                for (double[] r : rows)
                    r[2] /= 3;
                // The file is written outside glm and closed by GlmTestFiles.write before it is
                // moved in, so it never shows up in glm half written.
                File f = GlmTestFiles.write(dir.toFile(), new DateTime(t, DateTimeZone.UTC), rows);
                Files.move(f.toPath(), glm.resolve(f.getName()));
                // Floors t to its minute. Example: 12346000 - 46000 = 12300000. The wait then asks
                // for runs at or after that minute.
                long minute = t - t % 60000;
                long[][] storms = StormTestData.waitForStorms(db, minute, minute + 600000L, lastId, minute);
                for (long[] s : storms)
                    assertTrue(s[0] >= 1, Arrays.deepToString(storms));
                // live files are deleted once loaded
                assertFalse(glm.resolve(f.getName()).toFile().exists());
            } finally {
                app.after();
            }
        }
    }
}
