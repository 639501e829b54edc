/*
 * Drives a GravExecutor tracker, built from the example XML settings in config/, with synthetic
 * strokes and checks how storm velocities are corrected from a radar mosaic netCDF file.
 * writeMosaic writes a file of constant U and V named by its time. tracker points the executor's
 * file walker at that folder, and track feeds one batch of strokes per update interval. In ALWAYS
 * mode every storm takes the mosaic velocity; in CONDITIONAL mode only storms whose own velocity
 * differs from it beyond the set thresholds do.
 */
package com.landetia.futureLtng.gravitational;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landetia.futureLtng.util.ConfigUtils;
import com.landetia.lightning.ld.LD;
import com.landetia.lightning.ld.LDBasic;
import com.landetia.xml.schema.internal.draft.futureltng.futurelightningmainconfig.v1.FutureLightningMainConfig;
import com.landetia.xml.schema.internal.draft.futureltng.futurelightningmainconfig.v1.OutputFormatType;
import com.landetia.xml.schema.internal.draft.futureltng.gravconfiguration.v1.GravConfiguration;
import com.landetia.xml.schema.internal.draft.futureltng.griddefinitionconfig.v1.GridDefinitionConfig;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ucar.ma2.ArrayFloat;
import ucar.ma2.DataType;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriter;
import ucar.nc2.Variable;

/** J6: velocity-correction-mode ALWAYS / CONDITIONAL with a radar mosaic netCDF. */
public class GravExecutorVelocityCorrectionTest {

    /**
     * Fixed tracking start; stroke times and mosaic names are derived from it.
     */
    static final DateTime NOW = new DateTime(2026, 6, 1, 18, 0, DateTimeZone.UTC);

    /**
     * Writes a radar mosaic as the Unisys files hold it: U and V on the 851 x 598 Lambert grid, in
     * grid steps (6 km) per 5 minutes, named by its time for the netcdf-file-regex *YYMMDDHHmm*.cdf.
     */
    public static void writeMosaic(Path dir, DateTime t, float u, float v) throws Exception {
        // The yyMMddHHmm time in the name is the part the *YYMMDDHHmm* pattern set in tracker
        // matches.
        String name = dir.resolve(String.format("mosaic_%s.cdf", t.toString("yyMMddHHmm"))).toString();
        NetcdfFileWriter w = NetcdfFileWriter.createNew(NetcdfFileWriter.Version.netcdf3, name);
        // Dimensions are y then x, so each variable is 598 rows of 851 columns, matching the
        // arrays filled below.
        Dimension y = w.addDimension(null, "y", 598), x = w.addDimension(null, "x", 851);
        Variable uv = w.addVariable(null, "U", DataType.FLOAT, Arrays.asList(y, x));
        Variable vv = w.addVariable(null, "V", DataType.FLOAT, Arrays.asList(y, x));
        // create ends define mode; variable data can only be written after it.
        w.create();
        ArrayFloat.D2 au = new ArrayFloat.D2(598, 851), av = new ArrayFloat.D2(598, 851);
        // Every cell holds the same u and v, so the velocity sampled does not depend on where a
        // storm lies.
        for (int i = 0; i < 598; i++) {
            for (int j = 0; j < 851; j++) {
                au.set(i, j, u);
                av.set(i, j, v);
            }
        }
        w.write(uv, au);
        w.write(vv, av);
        // Data is complete on disk only after close.
        w.close();
    }

    static int step() throws Exception {
        // Update interval in seconds from the main settings; tracker and track both use it so each
        // execute call gets exactly one interval of strokes.
        return ConfigUtils.readConfig("config/main-config.xml", FutureLightningMainConfig.class).getGravUpdateIntervalSeconds();
    }

    /** The tracker as the service builds it from the shipped example configuration. */
    static GravExecutor tracker(Path mosaicDir) throws Exception {
        // Storm ids come from an incrementing counter, starting at 1.
        AtomicInteger ids = new AtomicInteger();
        GravExecutor g = new GravExecutor(ConfigUtils.readConfig("config/grav-config.xml", GravConfiguration.class),
                ConfigUtils.readConfig("config/grid-config.xml", GridDefinitionConfig.class),
                OutputFormatType.NONE, step(), ids::incrementAndGet);
        g.setNetCdfPathName(mosaicDir.toString());
        g.setNetCdfRegEx("*YYMMDDHHmm*.cdf");
        // Called after path and pattern are set; the ALWAYS test writes its mosaic only after
        // this, so the walker has to find files created later.
        g.initializeNetCdfFileWalker();
        return g;
    }

    /**
     * Runs the tracker every update interval for the given minutes, each run on the strokes of its
     * interval, 1 s apart around 35.24 N 97.80 W, moving east at about 36 km/h.
     */
    static void track(GravExecutor g, int minutes) throws Exception {
        int step = step();
        // minutes * 60 / step runs; for example, a 30 s interval over 4 minutes gives 8 runs.
        for (int r = 0; r < minutes * 60 / step; r++) {
            DateTime t = NOW.plusSeconds(r * step);
            List<LD> l = new ArrayList<>();
            for (int k = 0; k < step; k++) {
                // Stroke k lies step - k seconds before t, so the strokes fill the interval just
                // before the run time, 1 s apart, in nanoseconds.
                long nanos = (t.getMillis() - 1000L * (step - k)) * 1000000L;
                // 0.0066 degrees of longitude per minute since NOW; at 35 N a degree of longitude
                // is about 91 km, so about 0.6 km a minute, or 36 km/h.
                float east = 0.0066f * (t.getMillis() - NOW.getMillis()) / 60000f;
                // k % 5 and k % 4 spread the strokes over up to 20 positions within 0.008 by 0.006
                // degrees.
                l.add(new LDBasic(nanos, 35.24f + 0.002f * (k % 5), -97.80f + east + 0.002f * (k % 4), -150,
                        (byte) 1, (byte) 6, (byte) 4, false, true, true, true, false, true));
            }
            g.execute(t, l);
        }
    }

    @Test
    void alwaysTakesTheStormVelocityFromAMosaicWrittenAfterStart(@TempDir Path dir) throws Exception {
        GravExecutor g = tracker(dir);
        // The mode is set before any run, so the first step already uses the mosaic.
        g.setAlwaysVelocityCorrectionMode();
        // V of -0.5 grid steps per 5 minutes is -3 km per 5 minutes, or -36 km/h.
        writeMosaic(dir, NOW.minusMinutes(5), 1.0f, -0.5f); // after the walker was set up
        track(g, 1);
        assertFalse(g.getTcExisting().isEmpty());
        for (Thunderstorm t : g.getTcExisting()) {
            assertEquals(72.0, t.getVelX(), 1e-3); // one 6 km step per 5 minutes is 72 km/h
            assertEquals(-36.0, t.getVelY(), 1e-3);
        }
    }

    @Test
    void conditionalReplacesOnlyBeyondTheThresholds(@TempDir Path dir) throws Exception {
        // Both trackers read this same mosaic, 72 km/h east; only the magnitude threshold differs,
        // 20 against 5 m/s, while the direction threshold stays 30 degrees.
        writeMosaic(dir, NOW, 1.0f, 0.0f);
        GravExecutor keep = tracker(dir);
        keep.setConditionalVelocityCorrectionMode();
        keep.setConditionalVCmagnDiffMperS(20.); // the storm's ~22 km/h is 50 km/h = 14 m/s below the mosaic's
        keep.setConditionalVCdirDiffDeg(30.);
        track(keep, 4);
        GravExecutor replace = tracker(dir);
        replace.setConditionalVelocityCorrectionMode();
        replace.setConditionalVCmagnDiffMperS(5.);
        replace.setConditionalVCdirDiffDeg(30.);
        track(replace, 4);
        assertFalse(keep.getTcExisting().isEmpty());
        assertFalse(replace.getTcExisting().isEmpty());
        for (Thunderstorm t : keep.getTcExisting()) {
            // Kept storms carry their tracked speed, not the mosaic's 72 km/h.
            assertTrue(t.getVelX() > 5 && t.getVelX() < 60, "the storm's own velocity: " + t.getVelX());
        }
        for (Thunderstorm t : replace.getTcExisting()) {
            // The 14 m/s difference exceeds 5 m/s, so every storm takes the mosaic's 72 and 0.
            assertEquals(72.0, t.getVelX(), 1e-3);
            assertEquals(0.0, t.getVelY(), 1e-3);
        }
    }
}
