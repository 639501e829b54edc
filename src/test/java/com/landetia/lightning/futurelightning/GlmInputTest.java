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
import java.sql.Statement;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;

/**
 * J5: use-glm with glm-directory, GLM netCDF files written here, historical and live.
 */
class GlmInputTest {

    /** The service on the shipped config with GLM input and the shipped main XML edited (regex, replacement). */
    static DropwizardTestSupport<FutureLightningConfiguration> app(Path dir, Path glm, String mode, String... xmlEdits)
            throws Exception {
        String xml = Files.readString(Paths.get("config/main-config.xml"));
        for (int i = 0; i < xmlEdits.length; i += 2)
            xml = xml.replaceAll(xmlEdits[i], xmlEdits[i + 1]);
        Files.writeString(dir.resolve("main.xml"), xml);
        DropwizardTestSupport<FutureLightningConfiguration> app = new DropwizardTestSupport<>(
                FutureLightningApplication.class, "config/future-lightning.yml",
                ConfigOverride.randomPorts(),
                ConfigOverride.config("compute-mode", mode),
                ConfigOverride.config("use-glm", "true"),
                ConfigOverride.config("glm-directory", glm.toString()),
                ConfigOverride.config("main-config", dir.resolve("main.xml").toString()));
        app.before();
        return app;
    }

    static long[][] waitForStorms(Connection db, long from, long to, long atLeast) throws Exception {
        long deadline = System.currentTimeMillis() + 60000L;
        long[][] storms;
        do {
            Thread.sleep(1000);
            storms = StormTestData.storms(db, from, to);
        } while ((storms[0][1] < atLeast || storms[1][1] < atLeast) && System.currentTimeMillis() < deadline);
        return storms;
    }

    @Test
    void historicalFilesInTheHistoryWindowGiveTwoStorms() throws Exception {
        long start = DateTime.parse("2020-07-02T00:00:00Z").getMillis();
        Path dir = Files.createTempDirectory("fl-glm");
        Path glm = Files.createDirectory(dir.resolve("glm"));
        for (int m = 0; m < 15; m++) {
            long t = start + m * 60000L;
            GlmTestFiles.write(glm.toFile(), new DateTime(t, DateTimeZone.UTC),
                    StormTestData.glmRows(StormTestData.flashes(t, 1, 20), t));
        }
        try (Connection db = StormTestData.db(); Statement st = db.createStatement()) {
            st.execute("DELETE FROM fl.storm_perimeter WHERE coarse_time BETWEEN '2020-07-02' AND '2020-07-02 01:00'");
            DropwizardTestSupport<FutureLightningConfiguration> app = app(dir, glm, "HISTORICAL",
                    "<historyStartDateTime>.*<", "<historyStartDateTime>2020-07-02T00:00:00Z<",
                    "<historyEndDateTime>.*<", "<historyEndDateTime>2020-07-02T00:10:00Z<");
            try {
                long[][] storms = waitForStorms(db, start, start + 3600000L, start + 600000L);
                for (long[] s : storms) {
                    assertTrue(s[0] >= 1, Arrays.deepToString(storms));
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
        try (Connection db = StormTestData.db()) {
            DropwizardTestSupport<FutureLightningConfiguration> app = app(dir, glm, "CONCURRENT",
                    "<gravUpdateIntervalSeconds>60<", "<gravUpdateIntervalSeconds>15<");
            try {
                // stamped after the start (the next whole second), 40 flashes a storm over 20 s
                long t = (System.currentTimeMillis() / 1000 + 1) * 1000;
                double[][] rows = StormTestData.glmRows(StormTestData.flashes(t, 1, 40), t);
                for (double[] r : rows)
                    r[2] /= 3;
                File f = GlmTestFiles.write(dir.toFile(), new DateTime(t, DateTimeZone.UTC), rows);
                Files.move(f.toPath(), glm.resolve(f.getName()));
                long minute = t - t % 60000;
                long[][] storms = waitForStorms(db, minute, minute + 600000L, minute);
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
