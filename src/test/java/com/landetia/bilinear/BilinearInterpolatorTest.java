package com.landetia.bilinear;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;

class BilinearInterpolatorTest {

    @Test
    void dumpsInterpolatedCsvInTimeOrder() throws Exception {
        BilinearInterpolator bi = BilinearInterpolator.createInstance(Arrays.asList(40.0, -100.0),
                Arrays.asList(41.0, -100.0), Arrays.asList(40.0, -99.0), Arrays.asList(41.0, -99.0));
        assertArrayEquals(new double[] {0, 0, 1, 0}, bi.getCoefficients(40.0, -99.0), 1e-9);

        // corner values 10, 20, 30, 40 (SW, NW, SE, NE) at 12Z and twice that at 06Z
        String[] ids = {"sw", "nw", "se", "ne"};
        Map<DateTime, Map<String, Map<VariableIdentifier, Double>>> giant = new HashMap<>();
        for (int h : new int[] {12, 6}) {
            Map<String, Map<VariableIdentifier, Double>> byPoint = new HashMap<>();
            for (int k = 0; k < 4; k++) {
                Map<VariableIdentifier, Double> vars = new HashMap<>();
                vars.put(new VariableIdentifier("TMP", "2m", "K"), (k + 1) * 10.0 * (h == 6 ? 2 : 1));
                byPoint.put(ids[k], vars);
            }
            giant.put(new DateTime(2017, 2, 7, h, 0, DateTimeZone.UTC), byPoint);
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bi.processMapAndDumpOutput(giant, ids, 40.5, -99.5, os);

        List<String> lines = Arrays.asList(os.toString().split("\n"));
        assertEquals(3, lines.size());
        assertEquals("date/time,TMP_2m_K", lines.get(0));
        assertEquals("2017-02-07 06:00:00", lines.get(1).split(",")[0]);
        assertEquals(50.0, Double.parseDouble(lines.get(1).split(",")[1]), 0.1);
        assertEquals("2017-02-07 12:00:00", lines.get(2).split(",")[0]);
        assertEquals(25.0, Double.parseDouble(lines.get(2).split(",")[1]), 0.05);

        // a south corner north of a north corner is refused
        assertNull(BilinearInterpolator.createInstance(Arrays.asList(42.0, -100.0), Arrays.asList(41.0, -100.0),
                Arrays.asList(40.0, -99.0), Arrays.asList(41.0, -99.0)));
    }
}
