/*
 * Replays a dff archive in HISTORICAL mode and checks that storms near both centers are stored up
 * to the configured end and never past it. The static block writes the main XML, with its window
 * moved to 00:00 to 00:15, and a 25-minute archive, then records the last storm id. Java runs
 * static initializers in textual order, so DIR exists before the APP extension field that uses it
 * is built. The test waits for runs at END, waits a little longer, and queries again. It checks
 * that each storm has a single id, that the last run is at END, and that both last centroids have
 * finite velocities.
 */
package com.landetia.lightning.futurelightning;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.dropwizard.testing.ConfigOverride;
import io.dropwizard.testing.junit5.DropwizardAppExtension;
import io.dropwizard.testing.junit5.DropwizardExtensionsSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * J4: compute-mode HISTORICAL replays a dff archive from historyStartDateTime to
 * historyEndDateTime of the main XML (config/main-config-historical.xml, end moved to 00:15), stores storms and stops.
 */
@ExtendWith(DropwizardExtensionsSupport.class)
class HistoricalReplayTest {
    static final long START = DateTime.parse("2020-07-01T00:00:00Z").getMillis();
    static final long END = DateTime.parse("2020-07-01T00:15:00Z").getMillis();
    static final Path DIR;
    static final long LAST_ID;

    static {
        // A static initializer cannot throw checked exceptions, so failures are wrapped at 232 and
        // make the class fail to load.
        try {
            DIR = Files.createTempDirectory("fl-hist");
            Files.writeString(DIR.resolve("main.xml"), Files.readString(Paths.get("config/main-config-historical.xml"))
                    .replaceAll("<historyStartDateTime>.*<", "<historyStartDateTime>2020-07-01T00:00:00Z<")
                    .replaceAll("<historyEndDateTime>.*<", "<historyEndDateTime>2020-07-01T00:15:00Z<"));
            // 25 minutes of lightning: the 10 after the end date must not be replayed
            StormTestData.writeDff(DIR.resolve("archive.dff").toFile(), StormTestData.flashes(START, 25, 20));
            // Read before the extension starts the service, so only storms from this replay have
            // greater ids.
            LAST_ID = StormTestData.lastStormId();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static final DropwizardAppExtension<FutureLightningConfiguration> APP = new DropwizardAppExtension<>(
            FutureLightningApplication.class, "config/future-lightning.yml",
            ConfigOverride.randomPorts(),
            ConfigOverride.config("compute-mode", "HISTORICAL"),
            ConfigOverride.config("file-path", DIR.resolve("archive.dff").toString()),
            ConfigOverride.config("main-config", DIR.resolve("main.xml").toString()));

    @Test
    void replaysToTheEndDateStoresTwoStormsAndStops() throws Exception {
        try (Connection db = StormTestData.db()) {
            // Returns once both storms have a run at END, or after a minute.
            long[][] storms = StormTestData.waitForStorms(db, START, START + 3600000L, LAST_ID, END);
            // later runs would come within milliseconds: none may follow the end date
            Thread.sleep(3000);
            // The second query sees any run that the service stored after the first one returned.
            storms = StormTestData.storms(db, START, START + 3600000L, LAST_ID);
            for (long[] s : storms) {
                assertEquals(1, s[0], Arrays.deepToString(storms)); // one id per storm at 60 s steps
                assertEquals(END, s[1], Arrays.deepToString(storms));
            }
            // the storms' last centroids have finite velocities (NaN only while a storm has no track yet)
            try (PreparedStatement ps = db.prepareStatement("SELECT count(*) FROM fl.storm_centroid WHERE storm_id > ?"
                    + " AND coarse_time = ? AND vel_x <> 'NaN' AND vel_y <> 'NaN'")) {
                ps.setLong(1, LAST_ID);
                ps.setTimestamp(2, new Timestamp(END));
                ResultSet rs = ps.executeQuery();
                rs.next();
                // Two rows, one per storm.
                assertEquals(2, rs.getInt(1));
            }
        }
    }
}
