/*
 * Builds repeatable flash sets for two storms, writes them as dff files or turns them into GLM
 * rows, and reads back the storms the service stored in the fl schema. A test calls lastStormId
 * before it starts the service, then passes that id as minId to storms or waitForStorms, so only
 * storms from that run are counted. CENTERS serves both the flash generator and the spatial query,
 * so moving a center moves both at once.
 */
package com.landetia.lightning.futurelightning;

import com.landetia.lightning.ld.LD;
import com.landetia.lightning.ld.LDBasic;
import com.landetia.lightning.ld.LDWriter;
import com.landetia.lightning.ld.LDdff;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Flashes of two storms, A near 32.0N 101.0W and B near 33.5N 99.0W (away from the other tests' storms), each drifting east slowly,
 * written as dff files or GLM rows for the service tests; and the storms the service stored.
 */
public final class StormTestData {
    /**
     * Pairs of {lat, lon}. storms binds them as x = lon, y = lat.
     */
    public static final double[][] CENTERS = {{32.0, -101.0}, {33.5, -99.0}};

    private StormTestData() {
    }

    /** perMinute flashes per storm for each minute from startMillis, in time order. */
    public static List<LD> flashes(long startMillis, int minutes, int perMinute) {
        // Seeded with the start time, so the same start always gives the same flashes.
        Random rnd = new Random(startMillis);
        List<LD> list = new ArrayList<>();
        for (int m = 0; m < minutes; m++) {
            for (int i = 0; i < perMinute; i++) {
                for (double[] c : CENTERS) {
                    // Flashes are evenly spaced in the minute, plus 0 to 999 ms of jitter.
                    // Example: m = 2, i = 5, perMinute = 20 gives start + 120000 + 15000 + jitter.
                    // They stay inside their minute as long as perMinute is at most 60.
                    long t = startMillis + m * 60_000L + (i * 60_000L) / perMinute + rnd.nextInt(1000);
                    float lat = (float) (c[0] + rnd.nextGaussian() * 0.03);
                    // Each storm drifts east 0.005 degree a minute. Over 25 minutes that adds up
                    // to 0.125 degree, still inside the 0.2-degree search radius.
                    float lon = (float) (c[1] + 0.005 * m + rnd.nextGaussian() * 0.03);
                    // Time is passed in nanoseconds, hence the * 1_000_000.
                    list.add(new LDBasic(t * 1_000_000L, lat, lon, -150, (byte) 1, (byte) 6, (byte) 4, false,
                            true, true, true, false, true));
                }
            }
        }
        // The loops interleave the storms and the jitter can reorder flashes, so the list is
        // sorted by time before it is returned.
        list.sort((a, b) -> Long.compare(a.getTimeMillis(), b.getTimeMillis()));
        return list;
    }

    public static File writeDff(File f, List<LD> lds) throws IOException {
        // Creates nested parents such as the dated directories of the reload layout.
        f.getParentFile().mkdirs();
        try (LDWriter w = LDdff.openWriter(new FileOutputStream(f), false)) {
            for (LD ld : lds)
                w.write(ld);
        }
        return f;
    }

    /** The local database, with the shipped schema applied. */
    public static Connection db() throws Exception {
        Connection db = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/futurelightning", "fl", "fl");
        // The schema script runs on every call, lastStormId included, so it has to succeed again
        // against a schema that already exists.
        try (Statement st = db.createStatement(); InputStream in = StormTestData.class.getResourceAsStream("/fl-schema.sql")) {
            st.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        return db;
    }

    /** The last storm id handed out by fl.storm_id_seq: storms of a service started later have greater ids. */
    public static long lastStormId() throws Exception {
        try (Connection db = db(); Statement st = db.createStatement();
                ResultSet rs = st.executeQuery("SELECT CASE WHEN is_called THEN last_value ELSE 0 END FROM fl.storm_id_seq")) {
            rs.next();
            return rs.getLong(1);
        }
    }

    /**
     * Per storm center: {number of storm ids, latest run time in millis} of the storm_perimeter rows
     * near it with a run time in [from, to] and an id above minId.
     */
    public static long[][] storms(Connection db, long from, long to, long minId) throws Exception {
        long[][] res = new long[CENTERS.length][];
        try (PreparedStatement ps = db.prepareStatement("SELECT count(DISTINCT storm_id), max(coarse_time) FROM fl.storm_perimeter"
                + " WHERE coarse_time BETWEEN ? AND ? AND storm_id > ?"
                + " AND ST_DWithin(the_geom, ST_SetSRID(ST_MakePoint(?, ?), 4326), 0.2)")) {
            for (int i = 0; i < CENTERS.length; i++) {
                ps.setTimestamp(1, new Timestamp(from));
                ps.setTimestamp(2, new Timestamp(to));
                ps.setLong(3, minId);
                ps.setDouble(4, CENTERS[i][1]);
                ps.setDouble(5, CENTERS[i][0]);
                try (ResultSet rs = ps.executeQuery()) {
                    rs.next();
                    // max is null when no row matches, and that is mapped to 0. A time of 0 never
                    // reaches atLeast, so waitForStorms keeps polling.
                    res[i] = new long[] {rs.getLong(1), rs.getTimestamp(2) == null ? 0 : rs.getTimestamp(2).getTime()};
                }
            }
        }
        return res;
    }

    /** Rows {lat, lon, ms after startMillis} for GlmTestFiles. */
    public static double[][] glmRows(List<LD> lds, long startMillis) {
        double[][] rows = new double[lds.size()][];
        for (int i = 0; i < rows.length; i++)
            rows[i] = new double[] {lds.get(i).getLatDeg(), lds.get(i).getLonDeg(), lds.get(i).getTimeMillis() - startMillis};
        return rows;
    }

    /** Polls storms(db, from, to, minId) each second, up to a minute, until both storms have a run at or after atLeast. */
    public static long[][] waitForStorms(Connection db, long from, long to, long minId, long atLeast) throws Exception {
        // After a minute the last result is returned even if it falls short, and the caller's
        // assertions then report it.
        long deadline = System.currentTimeMillis() + 60000L;
        long[][] storms;
        do {
            Thread.sleep(1000);
            storms = storms(db, from, to, minId);
        } while ((storms[0][1] < atLeast || storms[1][1] < atLeast) && System.currentTimeMillis() < deadline);
        return storms;
    }
}
