package com.landetia.lightning.futurelightning.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landetia.netcdf.Nc3;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.opengis.feature.simple.SimpleFeature;

class StormUtilsSingleRadarTest {

    @Test
    void viiBlobInNetcdfBecomesRadarOnlyRiskPolygon(@TempDir Path dir) throws Exception {
        // VII forecast grid as VIINetCdf reads it: lat, lon, time, U, V, forecast (by position);
        // 20 rows from 30.00 N and 24 columns from -100.00, 0.05 degree apart; a blob of 1.0 in
        // rows 4..8 (30.20..30.40 N) and columns 12..17 (-99.40..-99.15) at both forecast times.
        int ny = 20, nx = 24;
        double[] lat = new double[ny * nx];
        double[] lon = new double[ny * nx];
        double[] fcst = new double[3 * ny * nx];
        for (int i = 0; i < ny; i++) {
            for (int j = 0; j < nx; j++) {
                lat[i * nx + j] = 30.0 + 0.05 * i;
                lon[i * nx + j] = -100.0 + 0.05 * j;
                if (i >= 4 && i <= 8 && j >= 12 && j <= 17) {
                    fcst[ny * nx + i * nx + j] = 1.0;
                    fcst[2 * ny * nx + i * nx + j] = 1.0;
                }
            }
        }
        long issue = new DateTime(2017, 2, 7, 22, 36, DateTimeZone.UTC).getMillis() / 1000L;
        new Nc3(dir.resolve("trec_20170207-223600.nc").toString())
                .dim("y", ny).dim("x", nx).dim("time", 3)
                .var("lat", "y x", lat).var("lon", "y x", lon)
                .var("time", "time", new int[] {(int) issue, (int) issue + 600, (int) issue + 1200})
                .var("U", "y x", new double[ny * nx]).var("V", "y x", new double[ny * nx])
                .var("forecast", "time y x", fcst)
                .write();

        StormUtils.clearTemporalContCache();
        StormTimes times = new StormTimes(new DateTime(2017, 2, 7, 22, 37, DateTimeZone.UTC).toDate(), 600, true);
        List<SimpleFeature> features = StormUtils.buildStormRiskFeaturesSingleRadar(Collections.emptyList(), times, true,
                FeatureTable.STORM_RISK, 3, 8, 1000.0, 10000.0, 0.0, 0.0, 1.0, 0.0, 10.0, 10.0, dir.toFile(),
                "*YYYYMMDD-HHmmSS.nc", 60, 60, 3, () -> 77);

        // one VII-only polygon at each of the horizons 0 and 10, around the blob: the 0.95 contour
        // lies 0.05 of a cell outside the blob's edge cells
        assertEquals(2, features.size());
        for (SimpleFeature f : features) {
            Envelope e = ((Geometry) f.getDefaultGeometry()).getEnvelopeInternal();
            assertEquals(-99.4025, e.getMinX(), 1e-3);
            assertEquals(-99.1475, e.getMaxX(), 1e-3);
            assertEquals(30.1975, e.getMinY(), 1e-3);
            assertEquals(30.4025, e.getMaxY(), 1e-3);
            assertTrue(f.getAttributes().contains(77));
        }
    }
}
