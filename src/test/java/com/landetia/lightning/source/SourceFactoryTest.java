/*
 * Exercises the URL strings that SourceFactory accepts. These cover format prefixes over files,
 * gzip, file URIs, HTTP, TCP and stdin, plus error statuses, the simulate source, LDSourceService
 * stepping through a space-separated URL list, SourceConcat, LDListSource and the time changers.
 * Most reads go through read(Source), which adds a listener and calls run on the test thread, so
 * every record has arrived by the time it returns. Threaded sources are polled with short sleeps
 * instead.
 */
package com.landetia.lightning.source;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landetia.lightning.ld.LD;
import com.landetia.lightning.ld.LDBasic;
import com.landetia.lightning.ld.LDUalf;
import com.landetia.lightning.ld.LdRecords;
import com.landetia.lightning.service.LDSourceService;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SourceFactoryTest {
    static final long BASE = 1_717_243_200_000L; // 2024-06-01T12:00:00Z

    @TempDir
    Path dir;

    @Test
    void eachTypeReadsFileGzHttpTcpAndStdin() throws Exception {
        List<LD> lds = LdRecords.make(BASE);
        Path dff = file("a.dff", LdRecords.write("dff", lds));
        // The gzip copy is read with the same dff prefix as the plain file, so decompression needs
        // no separate prefix.
        Path gz = dir.resolve("a.dff.gz");
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(gz))) {
            out.write(LdRecords.write("dff", lds));
        }
        Path ualf = file("a.ualf", LdRecords.write("ualf", lds));
        LdRecords.check(lds, read("dff:" + dff), true, 0.02);
        LdRecords.check(lds, read("dff:" + gz), true, 0.02);
        LdRecords.check(lds, read("ualf:" + ualf), true, 0.5);
        // Passing toUri gives the file: URI form of the same path.
        LdRecords.check(lds, read("ualf0:" + ualf.toUri()), true, 0.5);
        LdRecords.check(lds, read("ualf1:" + file("a.ualf1", LdRecords.write("ualf1", lds))), true, 1.0);
        LdRecords.check(lds, read("t97:" + file("a.t97", LdRecords.write("t97", lds))), false, 2.0);

        // Bound to loopback on port 0 with the default backlog; the chosen port is read back from
        // getAddress.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            // Serves the file in dir named by the request path without its leading slash, so
            // /a.dff.gz returns the gzip file written above.
            byte[] body = Files.readAllBytes(dir.resolve(ex.getRequestURI().getPath().substring(1)));
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        try {
            LdRecords.check(lds, read("dff:http://127.0.0.1:" + http.getAddress().getPort() + "/a.dff.gz"), true, 0.02);
        } finally {
            // Stops the server with no grace delay.
            http.stop(0);
        }

        // A one-connection loopback socket stands in as a TCP feed.
        try (ServerSocket tcp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread serve = new Thread(() -> {
                // Writes the dff bytes and then closes the socket. The end of the stream lets the
                // source's run return.
                try (Socket s = tcp.accept(); OutputStream out = s.getOutputStream()) {
                    out.write(Files.readAllBytes(dff));
                } catch (Exception e) {
                    // the check fails
                }
            });
            serve.start();
            LdRecords.check(lds, read("dff:tcp:127.0.0.1:" + tcp.getLocalPort() + "?timeout=5000"), true, 0.02);
        }

        // System.in is swapped for the ualf bytes and restored in finally, so the tests that
        // follow see the real stdin. The - path reads standard input.
        InputStream stdin = System.in;
        System.setIn(new ByteArrayInputStream(Files.readAllBytes(ualf)));
        try {
            LdRecords.check(lds, read("ualf:-"), true, 0.5);
        } finally {
            System.setIn(stdin);
        }
    }

    /** A UALF record's 150 us peak-to-zero time and 20 kA/us rate of rise survive UALF and dff writing. */
    @Test
    void ualfWaveformSurvivesUalfAndDff() throws Exception {
        List<LD> ualf = read("ualf:" + file("w.ualf", ("0\t2024\t6\t1\t12\t0\t0\t300000123\t35.1234\t-97.5678\t10"
                + "\t1\t5\t3\t45.0\t0.5\t0.2\t1.2\t5.0\t150.0\t20.0\t0\t1\t1\t1\n").getBytes()));
        // The UALF value of 150 microseconds comes back as 150_000 ns after a second UALF write
        // and read.
        assertEquals(150_000, read("ualf:" + file("w2.ualf", LdRecords.write("ualf", ualf))).get(0).getPeakToZeroNanos());
        // dff keeps the 20 kA/us rate of rise to within 0.1.
        assertEquals(20.0, read("dff:" + file("w.dff", LdRecords.write("dff", ualf))).get(0).getMaxRateRiseKAUsec(), 0.1);
    }

    @Test
    void unknownTypeOrMissingFileGivesErrorStatus() {
        // An unknown prefix gives an error status whose message names that prefix.
        SourceStatus stat = SourceFactory.getSource("nosuch:/tmp/x").getStatus();
        assertTrue(stat.isErrorCondition());
        assertTrue(stat.getErrorMessage().contains("nosuch:"), stat.getErrorMessage());
        assertTrue(SourceFactory.getSource("dff:" + dir.resolve("missing.dff")).getStatus().isErrorCondition());
        // A URL with no type prefix is an error too.
        assertTrue(SourceFactory.getSource("no prefix").getStatus().isErrorCondition());
        // The null: source has no error and delivers nothing when run.
        Source nul = SourceFactory.getSource("null:");
        assertFalse(nul.getStatus().isErrorCondition());
        assertTrue(read(nul).isEmpty());
    }

    @Test
    void simulateUsesItsQueryKeys() throws Exception {
        // The query keys limit latitude, longitude and altitude, and make the records come in
        // bursts of two.
        Source sim = SourceFactory.getSource("simulate:?sleepMillis=20&burstCount=2"
                + "&minLatDeg=30&maxLatDeg=31&minLonDeg=-100&maxLonDeg=-99&minAltKm=1&maxAltKm=2");
        List<LD> got = new CopyOnWriteArrayList<>();
        sim.addDataListener(got::add);
        Thread t = new Thread(sim);
        t.start();
        // Waits up to 2 s, in 20 ms steps, for six records.
        for (int i = 0; i < 100 && got.size() < 6; i++) {
            Thread.sleep(20);
        }
        sim.stopRunning();
        // stopRunning asks the source to end; the interrupt also wakes the thread if it is blocked
        // in a sleep.
        t.interrupt();
        t.join(5000);
        assertTrue(got.size() >= 6, "got " + got.size());
        for (LD ld : got) {
            assertTrue(ld.getLatDeg() >= 30 && ld.getLatDeg() <= 31, ld.toString());
            assertTrue(ld.getLonDeg() >= -100 && ld.getLonDeg() <= -99, ld.toString());
            assertTrue(ld.getAltitudeKm() >= 1 && ld.getAltitudeKm() <= 2, ld.toString());
            assertTrue(ld.isSimulated());
        }
        // burstCount=2: the second record of a burst is half a millisecond after the first
        assertEquals(500_000L, got.get(1).getTimeNanos() - got.get(0).getTimeNanos());
    }

    @Test
    void serviceCyclesUrlsWithWaitsThenPausesRestartsAndStops() throws Exception {
        List<LD> a = LdRecords.make(BASE);
        List<LD> b = LdRecords.make(BASE + 60_000L);
        List<LD> c = LdRecords.make(BASE + 120_000L);
        Path fa = file("a.dff", LdRecords.write("dff", a));
        Path fb = file("b.ualf", LdRecords.write("ualf", b));
        Path fc = file("c.t97", LdRecords.write("t97", c));
        List<LD> got = new CopyOnWriteArrayList<>();
        try {
            // The URL list is space-delimited. wait:100 pauses 100 ms between the two files, and
            // the final wait:60000 holds the service in place, so its current URL can be asserted.
            LDSourceService svc = LDSourceService.startInstance("dff:" + fa + " wait:100 ualf:" + fb + " wait:60000",
                    List.of(got::add));
            // Waits up to 10 s, in 50 ms steps.
            waitFor(got, 6);
            LdRecords.check(a, got.subList(0, 3), true, 0.02);
            LdRecords.check(b, got.subList(3, 6), true, 0.5);
            // After both files, the service sits in the 60 s wait, and its counter holds the six
            // records.
            assertEquals("wait:60000", svc.getCurrentUrl());
            assertFalse(svc.getStatus().isErrorCondition());
            assertEquals(6, svc.getCounter().getCumulativeCount());

            // Pausing with true resets the cumulative count to zero.
            LDSourceService.pauseInstance(true);
            assertEquals(0, svc.getCounter().getCumulativeCount());
            got.clear();
            // Restarting with a new list returns a status; the t97 file is read next.
            SourceStatus stat = LDSourceService.restartInstance("t97:" + fc + " wait:60000");
            assertFalse(stat.isErrorCondition());
            waitFor(got, 3);
            LdRecords.check(c, got.subList(0, 3), false, 2.0);
            assertEquals("t97:" + fc + " wait:60000", LDSourceService.getInstance().getUrlsSpaceDelimited());

            // a pause that keeps the counts: the restarted service counts on from them
            LDSourceService.pauseInstance(false);
            // A null list restarts the previous one. The t97 file is read again and got grows from
            // 3 to 6. Because the pause kept the counts, the counter reads 3 + 3 = 6.
            LDSourceService.restartInstance(null);
            waitFor(got, 6);
            assertEquals(6, LDSourceService.getInstance().getCounter().getCumulativeCount());
        } finally {
            // Stopping in finally keeps the shared service from running on after a failed
            // assertion, and afterwards getInstance must be null.
            LDSourceService.stopInstance();
        }
        assertNull(LDSourceService.getInstance());
    }

    @Test
    void concatListSourceAndTimeChangers() throws Exception {
        List<LD> a = LdRecords.make(BASE);
        List<LD> b = LdRecords.make(BASE + 60_000L);
        // SourceConcat runs its URLs in order, so the dff records come first and the ualf records
        // follow.
        SourceConcat cat = new SourceConcat(List.of("dff:" + file("a.dff", LdRecords.write("dff", a)),
                "ualf:" + file("b.ualf", LdRecords.write("ualf", b))));
        List<LD> got = read(cat);
        assertFalse(cat.getStatus().isErrorCondition());
        LdRecords.check(a, got.subList(0, 3), true, 0.02);
        LdRecords.check(b, got.subList(3, 6), true, 0.5);

        // LDListSource replays the given list unchanged.
        assertEquals(a, read(new LDListSource<>(a)));

        // Index 3 is the first record from the ualf file, so it is an LDUalf.
        LDUalf u = (LDUalf) got.get(3);
        long t = u.getTimeNanos() + 5_000_000_000L;
        assertTrue(u.isReal());
        // Moving the time by 5 s gives a record with the new time whose isReal is false.
        LDUalf moved = LDUalf.TIME_CHANGER.alterTimeNanos(u, t);
        assertEquals(t, moved.getTimeNanos());
        assertFalse(moved.isReal());
        // a.get(1) is the cloud record. Its time-changed copy stays cloud but is no longer real.
        LDBasic basic = LDBasic.BASIC_TIME_CHANGER.alterTimeNanos((LDBasic) a.get(1), t);
        assertEquals(t, basic.getTimeNanos());
        assertFalse(basic.isReal());
        assertTrue(basic.isCloud());
    }

    private static void waitFor(List<LD> got, int n) throws InterruptedException {
        // Polls every 50 ms for up to 10 s.
        for (int i = 0; i < 200 && got.size() < n; i++) {
            Thread.sleep(50);
        }
    }

    private Path file(String name, byte[] bytes) throws Exception {
        // Files.write returns the path, so callers can write the file and get its name in one
        // step.
        return Files.write(dir.resolve(name), bytes);
    }

    private static List<LD> read(String url) {
        Source src = SourceFactory.getSource(url);
        // A source that fails to open is reported here with its URL, rather than by a later
        // mismatch in the count.
        assertFalse(src.getStatus().isErrorCondition(), url + ": " + src.getStatus().getErrorMessage());
        return read(src);
    }

    private static List<LD> read(Source src) {
        List<LD> got = new ArrayList<>();
        src.addDataListener(got::add);
        src.run();
        return got;
    }
}
