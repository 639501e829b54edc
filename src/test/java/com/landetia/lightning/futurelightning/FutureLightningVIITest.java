package com.landetia.lightning.futurelightning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landetia.futureLtng.gravitational.GravExecutorVelocityCorrectionTest;
import com.landetia.grib.radar.MRMSVIITest;
import com.landetia.lightning.futurelightning.data.StormUtils.StormRiskOrigin;
import com.landetia.lightning.futurelightning.task.FutureLightningService;

import io.dropwizard.testing.ConfigOverride;
import io.dropwizard.lifecycle.JettyManaged;
import io.dropwizard.testing.DropwizardTestSupport;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPOutputStream;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.eclipse.jetty.util.component.LifeCycle;
import org.junit.jupiter.api.Test;

/**
 * J7 and J6 in the service as README starts it (shipped config, 15 s updates): VII on, with the MRMS
 * host (.ci/sshd-setup) and the TREC stand-in, and velocity-correction-mode ALWAYS with a mosaic.
 */
class FutureLightningVIITest {

    /** Simulated lightning over Missouri, away from the VII blob (35.24 N 97.80 W). */
    static final String SIM_URL = "simulate:?burstCount=5&sleepMillis=100&fillCount=3000&fillMinutes=5"
            + "&minLatDeg=38.0&maxLatDeg=38.1&minLonDeg=-90.0&maxLonDeg=-89.9";

    /** A test VII file with its GRIB2 reference time (section 1, octets 13-19) set to t. */
    static void writeVii(int k, DateTime t, Path to) throws Exception {
        // Loads vii0, vii1 or vii2.grib2 from beside MRMSVIITest.
        byte[] g;
        try (InputStream in = MRMSVIITest.class.getResourceAsStream("vii" + k + ".grib2")) {
            g = in.readAllBytes();
        }
        // Seven octets: the year big-endian in two bytes, then month, day, hour, minute and
        // second; for example, 2017 becomes 7 and 225.
        int[] f = {t.getYear() >> 8, t.getYear() & 0xff, t.getMonthOfYear(), t.getDayOfMonth(), t.getHourOfDay(),
            t.getMinuteOfHour(), t.getSecondOfMinute()};
        for (int i = 0; i < f.length; i++) {
            // Section 0 is 16 octets long, so octet 13 of section 1 is byte 16 + 13 − 1 = 28 of
            // the file.
            g[28 + i] = (byte) f[i];
        }
        // Gzipped to match the .grib2.gz names used below.
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(to))) {
            out.write(g);
        }
    }

    @Test
    void storesViiRiskPolygonsAndRadarCorrectedVelocities() throws Exception {
        Path base = MRMSVIITest.mrmsFolder();
        Path mosaic = Files.createTempDirectory("mosaic");
        Process trec = MRMSVIITest.startTrecStandIn();
        // Rows older than this are ignored by the polygon query.
        Timestamp start = new Timestamp(System.currentTimeMillis());
        DropwizardTestSupport<FutureLightningConfiguration> app = new DropwizardTestSupport<>(
                FutureLightningApplication.class, "config/future-lightning.yml",
                ConfigOverride.randomPorts(),
                ConfigOverride.config("ld-source.ld-source-url", SIM_URL),
                ConfigOverride.config("velocity-correction-mode", "ALWAYS"),
                ConfigOverride.config("netcdf-file-path", mosaic.toString()),
                ConfigOverride.config("use-vii", "true"),
                ConfigOverride.config("mrms-ip", "127.0.0.1"),
                ConfigOverride.config("mrms-user", MRMSVIITest.USER),
                ConfigOverride.config("mrms-pvt-key", MRMSVIITest.KEY),
                ConfigOverride.config("mrms-base-dir", base.toString()),
                ConfigOverride.config("trec-ip", "127.0.0.1"),
                ConfigOverride.config("curl-exe", "curl"),
                ConfigOverride.config("trec-timeout", "30"),
                ConfigOverride.config("max-vii-horizon", "30"),
                ConfigOverride.config("vii-threshold", "20"),
                ConfigOverride.config("min-vii-area", "1"));
        try (Connection db = StormTestData.db()) {
            // The app is started inside the try, so after() in finally stops it even if start-up
            // fails partway.
            app.before();
            // the storms the service hands to its listeners (as to the one that stores them)
            AtomicReference<Float> velX = new AtomicReference<>(Float.NaN);
            AtomicInteger runs = new AtomicInteger();
            // The service is found among the managed lifecycle objects by unwrapping JettyManaged;
            // if none matches, no listener is added and the velocity check fails.
            for (LifeCycle lc : app.getEnvironment().lifecycle().getManagedObjects()) {
                if (lc instanceof JettyManaged && ((JettyManaged) lc).getManaged() instanceof FutureLightningService) {
                    ((FutureLightningService) ((JettyManaged) lc).getManaged()).addThunderstormListener(
                            (t, storms, contours, lat, lon, u, v, dsr) -> {
                                runs.incrementAndGet();
                                storms.stream().filter(s -> s.getCtrLat() > 37.9).forEach(s -> velX.set(s.getVelX()));
                            });
                }
            }
            DateTime now = new DateTime(DateTimeZone.UTC);
            // a mosaic of one 6 km step per 5 minutes to the east, made after the start
            GravExecutorVelocityCorrectionTest.writeMosaic(mosaic, now.minusMinutes(1), 1.0f, 0.0f);
            Path day = base.resolve(now.toString("yyyyMMdd"));
            Files.createDirectories(day);
            // The folder is opened to all users, since the files must disappear once they are
            // fetched.
            Files.setPosixFilePermissions(day, PosixFilePermissions.fromString("rwxrwxrwx"));
            // three VII files 5 minutes apart, handed to the MRMS host one at a time
            for (int k = 0; k < 3; k++) {
                // k = 0, 1 and 2 give times of now − 10, now − 5 and now, in minutes.
                DateTime t = now.minusMinutes(5 * (2 - k));
                Path f = day.resolve("MRMS_VII_00.50_" + t.toString("yyyyMMdd-HHmmss") + ".grib2.gz");
                writeVii(k, t, f);
                // Polls every 200 ms for up to 60 s until the file is gone, so the next file is
                // written only after this one was fetched.
                for (long end = System.currentTimeMillis() + 60000L; Files.exists(f) && System.currentTimeMillis() < end; ) {
                    Thread.sleep(200);
                }
                assertTrue(Files.notExists(f), "fetched over SFTP: " + f);
            }
            // the last file's blob (35.24 N, 97.72 W) moves 0.04 deg east per 5 minutes: at 10 minutes 97.64 W
            double[] vii = null;
            // Polls every 2 s for up to 90 s for the first radar-only polygon with a 10-minute
            // horizon in a box around the blob; its centroid gives the longitude and latitude.
            for (long end = System.currentTimeMillis() + 90000L; vii == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(2000);
                try (PreparedStatement ps = db.prepareStatement("SELECT ST_X(ST_Centroid(the_geom)), ST_Y(ST_Centroid(the_geom))"
                        + " FROM fl.storm_risk WHERE fine_time >= ? AND origin = ? AND max_horizon_minutes = 10"
                        + " AND ST_Intersects(the_geom, ST_MakeEnvelope(-98.0, 35.0, -97.4, 35.5, 4326)) ORDER BY fine_time LIMIT 1")) {
                    ps.setTimestamp(1, start);
                    // The origin column holds the enum's ordinal.
                    ps.setInt(2, StormRiskOrigin.RADAR_ONLY.ordinal());
                    ResultSet rs = ps.executeQuery();
                    if (rs.next()) {
                        vii = new double[] {rs.getDouble(1), rs.getDouble(2)};
                    }
                }
            }
            assertTrue(vii != null, "a VII risk polygon at 10 minutes in fl.storm_risk");
            // Worked: -97.72 + 2 × 0.04 = -97.64 after 10 minutes, within 0.02.
            assertEquals(-97.64, vii[0], 0.02);
            assertEquals(35.24, vii[1], 0.02);
            assertEquals(72.0, velX.get(), 0.01, "storm velocity (km/h) from the mosaic");
            // and runs go on with no new MRMS file
            int n = runs.get();
            for (long end = System.currentTimeMillis() + 40000L; runs.get() <= n && System.currentTimeMillis() < end; ) {
                Thread.sleep(500);
            }
            assertTrue(runs.get() > n, "a run after the VII one");
        } finally {
            app.after();
            MRMSVIITest.stop(trec);
            MRMSVIITest.deleteTree(base);
            MRMSVIITest.deleteTree(mosaic);
            // These two .nc files are written to the working directory during the run and are
            // removed here.
            new File(System.getProperty("user.dir"), "fromGrib2.nc").delete();
            new File(System.getProperty("user.dir"), "motion-vector.nc").delete();
        }
    }
}
