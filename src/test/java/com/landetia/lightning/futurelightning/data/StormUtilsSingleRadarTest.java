package com.landetia.lightning.futurelightning.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landetia.netcdf.Nc3;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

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
        long issue = new DateTime(2017, 2, 7, 22, 36, DateTimeZone.UTC).getMillis() / 1000L;
        Nc3.viiForecast(dir.resolve("trec_20170207-223600.nc").toString(), issue);

        StormUtils.clearTemporalContCache();
        StormTimes times = new StormTimes(new DateTime(2017, 2, 7, 22, 37, DateTimeZone.UTC).toDate(), 600, true);
        Callable<List<SimpleFeature>> run = () -> StormUtils.buildStormRiskFeaturesSingleRadar(Collections.emptyList(),
                times, true, FeatureTable.STORM_RISK, 3, 8, 1000.0, 10000.0, 0.0, 0.0, 1.0, 0.0, 10.0, 10.0, dir.toFile(),
                "*YYYYMMDD-HHmmSS.nc", 60, 60, 3, () -> 77);
        List<SimpleFeature> features = run.call();

        // the blob (Nc3.viiForecast) gives one VII-only polygon at each of the horizons 0 and 10:
        // the 0.95 contour lies 0.05 of a cell outside the blob's edge cells
        assertEquals(2, features.size());
        for (SimpleFeature f : features) {
            Envelope e = ((Geometry) f.getDefaultGeometry()).getEnvelopeInternal();
            assertEquals(-99.4025, e.getMinX(), 1e-3);
            assertEquals(-99.1475, e.getMaxX(), 1e-3);
            assertEquals(30.1975, e.getMinY(), 1e-3);
            assertEquals(30.4025, e.getMaxY(), 1e-3);
            assertTrue(f.getAttributes().contains(77));
        }
        // Each horizon's cache holds 3 runs: the blob, with no lightning and no wind, stays until a
        // fourth run finds it in the oldest list of its own horizon and drops it as a false alarm.
        assertEquals(2, run.call().size());
        assertEquals(2, run.call().size());
        assertEquals(0, run.call().size());
    }
}
