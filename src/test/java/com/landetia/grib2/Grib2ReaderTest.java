/*
 * Reads small GRIB2 test files through Grib2Reader. It covers the matrices, lat/lon grids and
 * times of one configured message from a simple-packed GFS file, refusal of non-GRIB bytes,
 * decodeTheHardWay on PNG-packed fields at two bit depths, and main logging a decode. A reader is
 * given content by path or bytes before any query. Messages are picked by a Grib2Config that
 * config builds from a Parameter and a Layer.
 */
package com.landetia.grib2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.commons.math3.linear.RealMatrix;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;

/**
 * Test files (src/test/resources/grib2, made with ecCodes' grib_filter, see make-grib2.sh there):
 * gfs.t12z.pgrb2f06 is a 4 x 4 lat/lon grid (43..40 N, 260..263 E) of 18 simple-packed messages,
 * forecast time 1 in 6-hour units; the MRMS file is a 20 x 15 PNG-packed (template 5.41) VII grid
 * with a small blob; MRMS_VII_8bit.grib2 is the same field PNG-packed at 8 bits per value.
 */
class Grib2ReaderTest {

    static final String GFS = "src/test/resources/grib2/gfs.t12z.pgrb2f06";
    static final String MRMS = "src/test/resources/grib2/MRMS_VII_00.50_20170207-223632.grib2";

    /**
     * The category, number and layer type come from the enums named in the name fields, so a
     * config always agrees with the enum it names.
     */
    private static Grib2Config config(Parameter p, Layer l, float value) {
        Grib2Config c = new Grib2Config();
        c.setParameterName(p.name());
        c.setParameterCategory(p.getCategory());
        c.setParameterNumber(p.getNumber());
        c.setLayerName(l.name());
        c.setLayerType(l.getType());
        c.setLayerValue(value);
        return c;
    }

    @Test
    void firstMessageMatrixAndTimesAtLatLon() throws IOException {
        Grib2Reader reader = new Grib2Reader();
        reader.setContent(GFS);
        // surface pressure is the file's first message: 95000 + 10 per degree east - 20 per degree north of 40
        Grib2Config pres = config(Parameter.PRES, Layer.GROUND, 0f);
        Map<String, RealMatrix> m = reader.getMatrix(pres);
        RealMatrix lats = m.get(Grib2Reader.LAT_GRID_TAG);
        RealMatrix lons = m.get(Grib2Reader.LON_GRID_TAG);
        // 97.5 W is 262.5 E in this grid's 0..360 longitudes. The corner found is the grid point
        // at 42 N, 262 E, south and west of the query.
        int[] sw = reader.getSouthwestCornerIndices(lats, lons, 42.5, -97.5);
        assertArrayEquals(new int[] {2, 2}, sw);
        assertEquals(42.0, lats.getEntry(2, 2), 1e-9);
        assertEquals(262.0, lons.getEntry(2, 2), 1e-9);
        // 262 E is 2 degrees east (+20) and 42 N is 2 degrees north of 40 (-40), giving 94980.
        assertEquals(95000 + 20 - 40, m.get(pres.toString()).getEntry(2, 2), 0.01);
        assertEquals(0, reader.getProduct(pres).getDiscipline());

        Grib2Config t850 = config(Parameter.TEMP, Layer.ISOBARIC, 85000f);
        assertEquals(new DateTime(2017, 2, 7, 12, 0, DateTimeZone.UTC), reader.getReferenceTime(t850));
        // The forecast time of 1 in 6-hour units comes back converted to hours.
        assertEquals(6, reader.getForecastTimeHours(t850));
        assertEquals(3, reader.queryIsobaricLevels().size());
    }

    @Test
    void notGrib2IsRefused() {
        Grib2Reader reader = new Grib2Reader();
        reader.setContent("this is not a GRIB file at all".getBytes(StandardCharsets.US_ASCII));
        // setContent takes any bytes; the refusal only surfaces as an IOException once a record is
        // looked up.
        assertThrows(IOException.class, () -> reader.getRecord(config(Parameter.TEMP, Layer.ISOBARIC, 85000f)));
    }

    @Test
    void decodeTheHardWayReadsPngPackedBlob() throws IOException {
        Grib2Reader reader = new Grib2Reader();
        reader.setContent(MRMS);
        // decodeTheHardWay yields one map per message. The first holds the field under its
        // Parameter name plus the lat and lon grids.
        Map<String, RealMatrix> m = reader.decodeTheHardWay().get(0);
        RealMatrix vii = m.get(Parameter.VII.name());
        RealMatrix lats = m.get(Grib2Reader.LAT_GRID_TAG);
        RealMatrix lons = m.get(Grib2Reader.LON_GRID_TAG);
        // Rows are latitudes and columns longitudes, so the 20 x 15 grid reads as 15 rows by 20
        // columns.
        assertEquals(15, vii.getRowDimension());
        assertEquals(20, vii.getColumnDimension());
        double sum = 0.0;
        for (int i = 0; i < 15; i++) {
            for (int j = 0; j < 20; j++) {
                sum += vii.getEntry(i, j);
            }
        }
        // Summing every cell checks the whole decoded field, not just the peak.
        assertEquals(4023.5, sum, 1e-6);
        // the blob's peak, 4000, sits at 30.08 N, 260.07 E (-99.93)
        assertEquals(4000.0, vii.getEntry(8, 7), 1e-6);
        assertEquals(30.08, lats.getEntry(8, 7), 1e-9);
        // decodeTheHardWay gives longitudes in -180..180, unlike the 0..360 values getMatrix
        // returned for the GFS file.
        assertEquals(-99.93, lons.getEntry(8, 7), 1e-9);
        assertEquals(12.5, vii.getEntry(7, 7), 1e-6);
    }

    @Test
    void decodeTheHardWayReadsEightBitPng() throws IOException {
        Grib2Reader reader = new Grib2Reader();
        reader.setContent("src/test/resources/grib2/MRMS_VII_8bit.grib2");
        RealMatrix vii = reader.decodeTheHardWay().get(0).get(Parameter.VII.name());
        assertEquals(15, vii.getRowDimension());
        // 4000 in steps of 25.6 (2^8 / 10): 156 * 25.6, and a zero sample gives 0
        assertEquals(3993.6, vii.getEntry(8, 7), 1e-6);
        assertEquals(0.0, vii.getEntry(0, 0), 1e-6);
    }

    @Test
    void mainDecodesTheFileGivenToIt() {
        List<LogRecord> records = new ArrayList<>();
        // Captures every record published on Grib2Reader's logger. It is removed in finally so it
        // does not outlive this test even if main throws.
        Handler h = new Handler() {
            @Override
            public void publish(LogRecord r) {
                records.add(r);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger logger = Logger.getLogger(Grib2Reader.class.getName());
        logger.addHandler(h);
        try {
            Grib2Reader.main(new String[] {new File(MRMS).getAbsolutePath()});
        } finally {
            logger.removeHandler(h);
        }
        assertTrue(records.stream().noneMatch(r -> r.getLevel() == Level.SEVERE));
        // Success means no SEVERE record and at least one message starting with DATA SECTION.
        assertTrue(records.stream().anyMatch(r -> r.getMessage().startsWith("DATA SECTION")));
    }
}
