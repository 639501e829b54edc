/*
 * Tests three things: MRMSVII fetching gzipped GRIB2 VII files over SFTP from a local sshd
 * account, TREC motion vectors from a separate stubs/trec-stub process, and MRMSVIIresultsTask
 * turning VII and vectors into nowcast polygons. The public static helpers set up and clean the
 * account folder and start and stop the TREC process. The main test copies four frames one at a
 * time into a day folder, runs MRMSVII after each, and from the third frame feeds its results to
 * the task. The other tests check that no polygons come before TREC has completed, and that main
 * picks the right historical file through the aws command on the SSH user's PATH.
 */
package com.landetia.grib.radar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;

/**
 * J7 and J17: MRMS VII fetched over SFTP from this machine's sshd (.ci/sshd-setup), motion vectors
 * from the TREC stand-in (stubs/trec-stub), nowcast VII polygons; MRMSVII.main through the aws
 * stand-in (stubs/aws on the SSH user's PATH).
 */
public class MRMSVIITest {

    /** The MRMS host account made by .ci/sshd-setup, with this user's key authorized. */
    public static final String USER = "mrms";
    /**
     * Home of the USER account; the tests write into it directly.
     */
    public static final Path MRMS_HOME = Paths.get("/home/mrms");
    /**
     * Private key MRMSVII uses to log in as USER.
     */
    public static final String KEY = System.getProperty("user.home") + "/.ssh/id_ed25519";

    /** A folder in the MRMS account that its user may list and delete from. */
    public static Path mrmsFolder() throws Exception {
        assumeMrmsHost();
        // A fresh temporary folder under that home, opened to everyone, so the SSH user can delete
        // the files this process writes.
        Path dir = Files.createTempDirectory(MRMS_HOME, "vii");
        Files.setPosixFilePermissions(dir, PosixFilePermissions.fromString("rwxrwxrwx"));
        return dir;
    }

    /** Skipped only outside CI when the MRMS host (.ci/sshd-setup, as root) is not set up. */
    public static void assumeMrmsHost() {
        // With the CI variable set the test always runs; elsewhere it is skipped when the account
        // has no .ssh folder.
        assumeTrue(System.getenv("CI") != null || Files.isDirectory(MRMS_HOME.resolve(".ssh")), "run .ci/sshd-setup");
    }

    public static void deleteTree(Path dir) throws Exception {
        try (var paths = Files.walk(dir)) {
            // Reverse order puts children before their folders, so each folder is empty when
            // deleted; failed deletes are ignored.
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    /** Starts stubs/trec-stub on 127.0.0.1:34480 (the port MRMSVII calls) for at most two minutes. */
    public static Process startTrecStandIn() throws Exception {
        // Surefire's test class path when present, else the JVM's own, so the script sees the same
        // classes.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // --source 17 runs the single-file program directly; its output is appended to
        // target/trec-stub.log, and 120 is the two-minute limit.
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "--source", "17", "-cp", cp, "stubs/trec-stub", "127.0.0.1", "34480", "120")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/trec-stub.log")))
                .start();
        // Up to 300 probes 100 ms apart, about 30 s; a successful connect shows the port is
        // listening, and the probe socket is closed at once.
        for (int i = 0; i < 300; i++) {
            try (Socket s = new Socket("127.0.0.1", 34480)) {
                return p;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        // The process is killed if it never listened, so it doesn't outlive the failed start.
        p.destroy();
        throw new IllegalStateException("TREC stand-in did not start");
    }

    public static void stop(Process p) throws Exception {
        p.destroy();
        // Waits at most 10 s after destroy and does not force the process further.
        p.waitFor(10, TimeUnit.SECONDS);
    }

    /** A test GRIB2 file (made by make-vii-grib2.py), gzipped as MRMS serves it. */
    static void copyGz(String name, Path to) throws Exception {
        // The resource is gzipped while copied; closing out writes the gzip trailer.
        try (InputStream in = MRMSVIITest.class.getResourceAsStream(name);
                GZIPOutputStream out = new GZIPOutputStream(Files.newOutputStream(to))) {
            in.transferTo(out);
        }
    }

    @Test
    void fetchesViiOverSftpAndNowcastsItWithTrecVectors() throws Exception {
        Path base = mrmsFolder();
        Process trec = startTrecStandIn();
        try {
            TRECserviceManager trecMgr = new TRECserviceManager();
            // base is the remote root MRMSVII lists, under which it looks for a folder named by
            // the current UTC day.
            MRMSVII mv = new MRMSVII(new MRMSVIIConfig("127.0.0.1", USER, base.toString(), KEY,
                    "127.0.0.1", "curl", 30), trecMgr);
            MRMSVIIresultsTask task = new MRMSVIIresultsTask(trecMgr);
            // List.of(4) asks for the 4-minute nowcast, looked up later as getPolygonMap().get(4).
            task.initializeFromFLCfg(MRMSVII.DOWNSAMPLE_BY, List.of(4), 30, 20.0, 1.0);
            DateTime now = new DateTime(DateTimeZone.UTC);
            // The day folder is named yyyyMMdd from the current UTC date, not from the file times.
            Path day = base.resolve(String.format("%04d%02d%02d", now.getYear(), now.getMonthOfYear(), now.getDayOfMonth()));
            mv.run(); // no folder for the day yet: nothing listed, and no later file held back
            Files.createDirectories(day);
            Files.setPosixFilePermissions(day, PosixFilePermissions.fromString("rwxrwxrwx"));
            // four frames 2 minutes apart, the blob moving 4 boxes (0.04 deg) east per frame
            for (int k = 0; k < 4; k++) {
                if (k == 3) {
                    // Dropping the session before the fourth run checks that a run reconnects on
                    // its own.
                    mv.disconnectSSH(); // the next run has to connect again
                }
                // Names carry 16:10, 16:12, 16:14 and 16:16 for k 0..3, that is 10 + 2k minutes.
                copyGz("vii" + k + ".grib2", day.resolve(String.format("MRMS_VII_00.50_20170429-16%02d00.grib2.gz", 10 + 2 * k)));
                mv.run();
                try (var left = Files.list(day)) {
                    // Each run must delete the file it fetched, so the next run sees only the new
                    // frame.
                    assertEquals(0, left.count(), "the fetched file is removed from the MRMS host");
                }
                if (k >= 2) { // from the third frame on, TREC has run
                    if (!task.isInitialized()) {
                        // The task's grid is set once, from the first MRMS grid seen.
                        task.initializeFromMRMSgrid(mv.getLat1Deg(), mv.getLon1Deg(), mv.getLatStepDeg(), mv.getLonStepDeg());
                    }
                    // The latest MRMS time goes in twice, then the seconds between compared frames
                    // and the motion-vector file.
                    task.setParameters(mv.getVIIvalues(), mv.getLatestMRMSTime(), mv.getLatestMRMSTime(),
                            mv.getTimeDifferenceSec(), mv.getMotionVectorFilePathAndName());
                    task.run();
                }
            }
            // Frames are 2 minutes apart, so 240 s pairs each frame with the one two before it.
            assertEquals(240, mv.getTimeDifferenceSec(), "frames two files apart");
            assertEquals(-98.0, mv.getLon1Deg(), 1e-9);
            assertEquals(35.0, mv.getLat1Deg(), 1e-9);
            // the last frame's blob is at 35.24 N, 97.68 W; 4 minutes on at 2 boxes a minute: 97.60 W
            List<Polygon> polygons = task.getPolygonMap().get(4);
            assertTrue(polygons != null && !polygons.isEmpty(), "a VII nowcast polygon at 4 minutes");
            // The polygons are joined into one geometry so the centroid covers all of them.
            Geometry all = polygons.get(0).getFactory().buildGeometry(polygons);
            assertEquals(35.24, all.getCentroid().getY(), 0.015);
            assertEquals(-97.60, all.getCentroid().getX(), 0.015);
        } finally {
            stop(trec);
            deleteTree(base);
            // The run leaves these two files in the working folder.
            new File(System.getProperty("user.dir"), "fromGrib2.nc").delete();
            new File(System.getProperty("user.dir"), "motion-vector.nc").delete();
        }
    }

    @Test
    void noNowcastBeforeTrecHasCompleted(@TempDir Path dir) throws Exception {
        TRECserviceManager trecMgr = new TRECserviceManager();
        // TREC marked neither retrieved nor completed.
        trecMgr.setRetrieved(false);
        trecMgr.setCompleted(false);
        MRMSVIIresultsTask task = new MRMSVIIresultsTask(trecMgr);
        task.initializeFromFLCfg(MRMSVII.DOWNSAMPLE_BY, List.of(4), 30, 20.0, 1.0);
        task.initializeFromMRMSgrid(35.0, -98.0, 0.01, 0.01);
        // An empty motion-vector file; with TREC incomplete, run must leave the polygon map null.
        Path mv = Files.createFile(dir.resolve("motion-vector.nc"));
        // An 8 by 8 VII field with a single box of 40, so there is something that could be
        // nowcast.
        double[][] vii = new double[8][8];
        vii[4][4] = 40;
        task.setParameters(vii, new DateTime(DateTimeZone.UTC), null, 240, mv.toString());
        task.run();
        assertNull(task.getPolygonMap());
    }

    @Test
    void mainFindsTheHistoricalFileThroughAws() throws Exception {
        assumeMrmsHost();
        // the aws stand-in serves s3://bucket.example/... from ~mrms/s3/bucket.example/
        Path dir = MRMS_HOME.resolve("s3/bucket.example/MRMS_VII/20170429");
        Files.createDirectories(dir);
        // Three historical files 4 minutes apart: 16:10, 16:14 and 16:18.
        String[] names = {"MRMS_VII_00.50_20170429-161000.grib2.gz", "MRMS_VII_00.50_20170429-161400.grib2.gz",
            "MRMS_VII_00.50_20170429-161800.grib2.gz"};
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (String n : names) {
                // One-byte contents; only the chosen name, as printed, is checked.
                Files.write(dir.resolve(n), new byte[1]);
            }
            // stdout is captured for the check and restored in finally even if main throws.
            System.setOut(new PrintStream(out, true));
            // Same argument order as the MRMSVIIConfig above, with /tmp as the remote folder.
            MRMSVII.main(new String[] {"127.0.0.1", USER, "/tmp", KEY, "127.0.0.1", "curl", "30"});
        } finally {
            System.setOut(stdout);
            for (String n : names) {
                Files.deleteIfExists(dir.resolve(n));
            }
        }
        // the history start is 16:15, inside [16:14, 16:18)
        assertTrue(out.toString().contains("targeted file name: " + names[1]), out.toString());
    }
}
