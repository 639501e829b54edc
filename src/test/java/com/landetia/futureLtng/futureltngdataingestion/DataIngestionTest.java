package com.landetia.futureltng.futureltngdataingestion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landetia.formats.dff;
import com.landetia.futureLtng.util.ConfigUtils;
import com.landetia.lightning.ld.LDBasic;
import com.landetia.lightning.service.LDSocketServer;
import com.landetia.xml.schema.internal.draft.futureltng.dataingestionconfig.v1.DataIngestionConfig;
import com.landetia.xml.schema.internal.draft.futureltng.dataingestionconfig.v1.DatabaseType;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataIngestionTest {

    /**
     * Fixed reference time shared by the database, file and listener tests; expected timestamps
     * are T0 in whole epoch seconds.
     */
    static final DateTime T0 = new DateTime(2020, 6, 1, 12, 0, DateTimeZone.UTC);

    @TempDir
    Path dir;

    /** The XML settings the jobs read; maxChiSqr 10, maxSMAkm 5. */
    DataIngestionConfig config(String dbType, int livePort) throws Exception {
        Path xml = dir.resolve("data-ingestion.xml");
        // The settings go through a real file and ConfigUtils.readConfig, so the XML binding is
        // exercised as well; sybaseIsRefused reads this same file by path.
        Files.writeString(xml, "<dataIngestionConfig xmlns=\"http://xml.landetia.com/schema/internal/draft/futureLtng/dataIngestionConfig/v1\">"
                + "<dbType>" + dbType + "</dbType><IP>127.0.0.1</IP><port>5432</port><databaseName>futurelightning</databaseName>"
                + "<userName>fl</userName><password>fl</password><maxChiSqr>10</maxChiSqr><maxSMAkm>5</maxSMAkm>"
                + "<liveDataIP>127.0.0.1</liveDataIP><liveDataPort>" + livePort + "</liveDataPort>"
                + "<liveDataAgeSeconds>600</liveDataAgeSeconds><liveDataDffBuffer>10</liveDataDffBuffer></dataIngestionConfig>");
        return ConfigUtils.readConfig(xml.toString(), DataIngestionConfig.class);
    }

    @Test
    void daoReadsRealtimeAndReprocessedRows() throws Exception {
        DataIngestionConfig cfg = config("POSTGRES", 0);
        assertEquals(DatabaseType.POSTGRES, cfg.getDbType());
        // The schema script runs first so both dffsyb tables exist, then both are truncated so
        // rows left by earlier runs don't change the counts.
        lightningDao dao = new lightningDao(cfg);
        Connection con = dao.getDMConnection();
        try (InputStream in = lightningDao.class.getResourceAsStream("/sql/dffsyb-schema.sql");
                Statement st = con.createStatement()) {
            st.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            st.execute("TRUNCATE realtime.dffsyb, reprocessed.dffsyb");
        }
        // Nanoseconds are cut so that the epoch second expected below matches the stored time
        // exactly.
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC).withNano(0);
        // chi_square is held as ten times the value: 12 is read back as 1.2, so 200 is 20.
        insert(con, "realtime", now.minusSeconds(30), 35.5f, 12, 20);          // kept
        insert(con, "realtime", now.minusSeconds(30), 36.5f, 200, 20);         // chi 20 > 10
        insert(con, "realtime", now.minusHours(2), 37.5f, 12, 20);             // too old
        LocalDateTime t0 = LocalDateTime.of(2020, 6, 1, 12, 0);
        // sma 50 (5.0 km) equals maxSMAkm and is kept, so that bound is inclusive.
        insert(con, "reprocessed", t0, 40.25f, 12, 50);                        // sma 5.0 kept
        insert(con, "reprocessed", t0.minusSeconds(30), 41.25f, 12, 51);       // sma 5.1 > 5
        insert(con, "reprocessed", t0.plusMinutes(5), 42.25f, 12, 20);         // after end

        // Only rows from the last 600 seconds that pass both limits are returned: the two-hour-old
        // row is outside the window and the chi 200 row fails.
        List<dff> recent = dao.getRecentDffs(600);
        assertEquals(1, recent.size());
        assertEquals(35.5f, recent.get(0).getLat());
        assertEquals(now.minusSeconds(30).toEpochSecond(ZoneOffset.UTC), recent.get(0).getTimeStamp());
        assertEquals(1.2, recent.get(0).getChiSqr(), 1e-6);

        // The window is the 120 s before T0 plus one minute, so it starts at T0 minus one minute;
        // the row 30 s before T0 is inside it but fails sma.
        List<dff> old = dao.getDffsBeforeDateTime(T0.plusMinutes(1), 120);
        assertEquals(1, old.size());
        assertEquals(40.25f, old.get(0).getLat());
        assertEquals(-97.5f, old.get(0).getLon());
        // The zone-less t0 written to the table comes back as T0 in UTC epoch seconds, so the time
        // column is read as UTC.
        assertEquals(T0.getMillis() / 1000, old.get(0).getTimeStamp());
        // num_dfrs, which insert always sets to 7.
        assertEquals(7, old.get(0).getNDfr());
        con.close();
    }

    /**
     * Writes one dffsyb row into the named schema; only time, latitude, chi and sma vary, and nano
     * 500, longitude -97.5, signal -123, flags 2, freedom 3 and num_dfrs 7 are fixed. The schema
     * name is concatenated into the SQL, and only realtime and reprocessed are ever passed.
     */
    static void insert(Connection con, String schema, LocalDateTime t, float lat, int chi, int sma) throws Exception {
        try (PreparedStatement ps = con.prepareStatement("INSERT INTO " + schema + ".dffsyb (time, nano, latitude, longitude,"
                + " signal, flags, chi_square, ell_semimajor_axis, freedom, num_dfrs) VALUES (?, 500, ?, -97.5, -123, 2, ?, ?, 3, 7)")) {
            ps.setObject(1, t);
            ps.setFloat(2, lat);
            ps.setInt(3, chi);
            ps.setInt(4, sma);
            ps.executeUpdate();
        }
    }

    @Test
    void sybaseIsRefused() throws Exception {
        // Writes the settings file with dbType SYBASE; the path-taking constructor of lightningDao
        // must then throw.
        config("SYBASE", 0);
        String xml = dir.resolve("data-ingestion.xml").toString();
        UnsupportedOperationException e = assertThrows(UnsupportedOperationException.class, () -> new lightningDao(xml));
        assertEquals("Sybase driver dependency removed", e.getMessage());
    }

    /** Records of a dff file one minute apart; the second call starts with the record pushed back. */
    @Test
    void readDffFromFileReadsUpToATime() throws Exception {
        // Each record is 44 big-endian bytes: time in seconds, an int, lat and lon floats, two
        // ints, four shorts, four bytes, two shorts and an int.
        Path f = dir.resolve("ltg.dff");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f.toFile()))) {
            for (int i = 0; i < 4; i++) {
                // Record i is stamped T0 + 60 i seconds, with lat 30 + i and lon -90 - i.
                int t = (int) (T0.getMillis() / 1000) + 60 * i;
                out.writeInt(t); out.writeInt(250); out.writeFloat(30 + i); out.writeFloat(-90 - i);
                out.writeInt(-15); out.writeInt(2);
                // The first short carries chi: 150 gets record 1 refused, and 12 passes on the
                // others.
                out.writeShort(i == 1 ? 150 : 12); out.writeShort(20); out.writeShort(10); out.writeShort(45);
                // The third byte, 6, is what getNDfr returns.
                out.writeByte(3); out.writeByte(1); out.writeByte(6); out.writeByte(0);
                out.writeShort(40); out.writeShort(30); out.writeInt(17);
            }
            // Four trailing bytes that do not make a whole record; reading has to end at them
            // without failing.
            out.writeInt(99); // a partial record at the end
        }
        DataIngestionConfig cfg = config("POSTGRES", 0);
        readDffFromFile r = new readDffFromFile(cfg, f.toString());
        // The window is the 60 s up to T0 plus one minute; only record 0 passes.
        List<dff> first = r.getDffsBeforeDateTime(T0.plusMinutes(1), 60);
        assertEquals(List.of(30f), lats(first)); // the minute-1 record fails chi
        // The second window runs from T0 plus one minute to T0 plus five. Records 2 and 3 are
        // returned, so the record read past the first end is not lost.
        List<dff> second = r.getDffsBeforeDateTime(T0.plusMinutes(5), 240);
        assertEquals(List.of(32f, 33f), lats(second));
        // Record 3: lon -90 - 3 = -93, and its byte 6 as NDfr.
        assertEquals(-93f, second.get(1).getLon());
        assertEquals(6, second.get(1).getNDfr());

        // A fresh reader asked for 2 returns records 0 and 2, skipping the refused record 1, so
        // the count is of accepted records, not of records read.
        assertEquals(List.of(30f, 32f), lats(new readDffFromFile(cfg, f.toString()).readLightningData(2)));
    }

    /**
     * Keeps list order, so the assertions check both which records came back and in what order.
     */
    static List<Float> lats(List<dff> l) {
        List<Float> res = new ArrayList<>();
        l.forEach(d -> res.add(d.getLat()));
        return res;
    }

    /** Live dff from an LDSocketServer on this machine, buffered by the listener. */
    @Test
    void listenerBuffersLiveDff() throws Exception {
        // Port 0 lets the feed take a free port, read back with getPort for the listener's
        // settings. The listener is closed in the inner finally, before the feed closes.
        try (LDSocketServer feed = new LDSocketServer(0, "dff", 100)) {
            feed.start();
            assertTrue(feed.waitForStart(5000));
            lightningListener listener = new lightningListener(config("POSTGRES", feed.getPort()));
            try {
                // Waits until the listener is connected, so the record sent next has a client to
                // reach.
                assertEquals(1, feed.waitForClientCount(1, 10000));
                // T0 in nanoseconds plus 123 microseconds; the dff keeps only the whole second.
                long nanos = T0.getMillis() * 1_000_000L + 123_000;
                feed.onData(new LDBasic(nanos, 35.25f, -97.5f, -150, (byte) 1, (byte) 6, (byte) 4,
                        false, true, true, true, false, true));
                List<dff> got = new ArrayList<>();
                // Polls every 50 ms for up to 5 s, because the record reaches the listener
                // asynchronously.
                for (int i = 0; i < 100 && got.isEmpty(); i++) {
                    Thread.sleep(50);
                    got.addAll(listener.getLatestDffs(T0));
                }
                assertEquals(1, got.size());
                dff d = got.get(0);
                assertEquals(T0.getMillis() / 1000, d.getTimeStamp());
                assertEquals(35.25f, d.getLat(), 1e-4);
                assertEquals(-97.5f, d.getLon(), 1e-4);
                assertEquals(6, d.getNDfr());
                assertEquals(-150, d.getRnss()); // the raw signal, as readDffFromFile gives it
                assertEquals(0x3a, d.getFlags());
                // A second call returns nothing, so each buffered record is handed out only once.
                assertTrue(listener.getLatestDffs(T0).isEmpty());
            } finally {
                listener.close();
            }
        }
    }
}
