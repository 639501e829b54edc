/*
 * Writes small netCDF-3 files with Nc3 and reads them back with the project's readers. It covers
 * MRMS VII and reflectivity grids, a VII forecast grid grouped into polygons, and a Unisys radar
 * mosaic of U/V vectors. Values are checked at given lat/lon points, and wrong variable names or
 * grid sizes must raise IOException. Every file lives in the JUnit temp dir.
 */
package com.landetia.netcdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Polygon;

class NetCdfReadersTest {

    @TempDir
    Path tmp;

    /** MRMS grid as the GRIB2-to-netCDF converter writes it: latitudes north to south. */
    private String mrmsFile(String name, String dataVar) throws Exception {
        // Builds a 3 x 4 grid stored row-major with latitude descending. data[2] is row 0, column
        // 2 (30.2 N, -99.8); data[8] is row 2, column 0 (30.0 N, -100.0).
        String path = tmp.resolve(name).toString();
        double[] data = new double[12];
        data[2] = 43.0;      // 30.2 N, -99.8
        data[8] = 5.0;       // 30.0 N, -100.0
        new Nc3(path).dim("lat_0", 3).dim("lon_0", 4)
                .var(dataVar, "lat_0 lon_0", data)
                .var("lat_0", "lat_0", new double[] {30.2, 30.1, 30.0})
                .var("lon_0", "lon_0", new double[] {-100.0, -99.9, -99.8, -99.7})
                .write();
        return path;
    }

    @Test
    void mrmsReadersGiveValuesAtLatLon() throws Exception {
        MRMSVIINetCdf vii = new MRMSVIINetCdf();
        vii.parseFromFile(mrmsFile("vii.nc", "VAR_209_3_43_P0_L102_GLL0"));
        // Matrix row 2 is the northernmost row, so the rows come out flipped from the file. Entry
        // (2, 2) holds data[2] and entry (0, 0) holds data[8].
        assertEquals(43.0, vii.getVIImatrix().getEntry(2, 2));
        assertEquals(30.2, vii.getLatitudeMatrix().getEntry(2, 2));
        assertEquals(-99.8, vii.getLongitudeMatrix().getEntry(2, 2));
        assertEquals(5.0, vii.getVIImatrix().getEntry(0, 0));
        // The minimum latitude and maximum longitude come from the extreme coordinate values, 30.0
        // and -99.7.
        assertEquals(30.0, vii.getMinLatDeg());
        assertEquals(-99.7, vii.getMaxLonDeg());

        MRMSnetCdf ref = new MRMSnetCdf();
        ref.parseFromFile(mrmsFile("ref.nc", "VAR_209_3_52_P0_L102_GLL0"));
        // The reflectivity reader picks its DataType from the variable name; this name must give
        // REFLECTIVITY_0C.
        assertEquals(MRMSnetCdf.DataType.REFLECTIVITY_0C, ref.getDataType());
        assertEquals(43.0, ref.getDataMatrix().getEntry(2, 2));
        assertEquals(30.2, ref.getLatitudeMatrix().getEntry(2, 2));
        assertEquals(-99.8, ref.getLongitudeMatrix().getEntry(2, 2));
    }

    @Test
    void mrmsReadersRefuseWrongVariables() throws Exception {
        // A name without the VAR_209_3_ form is refused by both readers. A known form with an
        // unlisted code (99) is refused by MRMSnetCdf.
        String other = mrmsFile("other.nc", "REFC_P0_L102_GLL0");
        assertThrows(IOException.class, () -> new MRMSVIINetCdf().parseFromFile(other));
        assertThrows(IOException.class, () -> new MRMSnetCdf().parseFromFile(other));
        String unknownCode = mrmsFile("code99.nc", "VAR_209_3_99_P0_L102_GLL0");
        assertThrows(IOException.class, () -> new MRMSnetCdf().parseFromFile(unknownCode));
    }

    @Test
    void viiForecastGridGroupsTheBlob() throws Exception {
        String path = tmp.resolve("vii-trec.nc").toString();
        // The issue time is 1486507000 s. Key 1 is 600 s later, 1486507600 s, which is
        // 1486507600000 ms in UTC.
        Nc3.viiForecast(path, 1486507000L);
        VIINetCdf vii = new VIINetCdf();
        vii.parseFromFile(path);
        List<DateTime> times = vii.getOrderedTimeKeys();
        assertEquals(new DateTime(1486507600000L, DateTimeZone.UTC), times.get(1));
        // (30.32 - 30.0) / 0.05 = 6.4 gives row 6, and (-99.27 + 100.0) / 0.05 = 14.6 gives column
        // 14, so both are rounded down.
        assertArrayEquals(new int[] {6, 14}, vii.findLonLatIndicesAt(30.32, -99.27));

        // one object of grid boxes, whose centres lie half a cell below and west of each point
        List<Polygon> ps = vii.createPolygonsFromVIIgrid(10.0, 5, vii.getForecastAt(times.get(1)));
        assertEquals(1, ps.size());
        Envelope e = ps.get(0).getEnvelopeInternal();
        // The blob spans -99.40..-99.15 and 30.20..30.40. Shifted half a cell (0.025), it becomes
        // -99.425..-99.175 and 30.175..30.375.
        assertEquals(-99.425, e.getMinX(), 1e-9);
        assertEquals(-99.175, e.getMaxX(), 1e-9);
        assertEquals(30.175, e.getMinY(), 1e-9);
        assertEquals(30.375, e.getMaxY(), 1e-9);
    }

    @Test
    void unisysMosaicVectorAtLatLon() throws Exception {
        // 851 x 598 Lambert grid; the projection origin 38 N, 98 W is x index 425, y index 298
        int nx = 851, ny = 598;
        double[] u = new double[nx * ny];
        double[] v = new double[nx * ny];
        // The file layout is y x, so flat index = 298 * 851 + 425 = 254023.
        u[298 * nx + 425] = 1.0;
        v[298 * nx + 425] = 0.5;
        String path = tmp.resolve("mosaic.nc").toString();
        new Nc3(path).dim("y", ny).dim("x", nx).var("U", "y x", u).var("V", "y x", v).write();

        UnisysRadarMosaicNetCDF mosaic = new UnisysRadarMosaicNetCDF();
        mosaic.parseFromFile(path);
        // The readers' coordinate arrays are indexed [x][y], which is transposed from the file
        // layout.
        assertEquals(38.0, mosaic.getLatitudes()[425][298], 1e-6);
        assertEquals(-98.0, mosaic.getLongitudes()[425][298], 1e-6);
        List<Double> uv = mosaic.getVectorClosestToLatLon(38.01, -97.99);
        // The returned components are the stored ones times 72: 1.0 gives 72 and 0.5 gives 36.
        assertEquals(72.0, uv.get(0), 1e-9);
        assertEquals(36.0, uv.get(1), 1e-9);
        // A point outside the grid gives an empty list rather than the vector at the nearest edge.
        assertTrue(mosaic.getVectorClosestToLatLon(60.0, -60.0).isEmpty());

        // the vector's end point lies one hour downwind: 80.5 km towards bearing 63.4 degrees
        mosaic.computeVelocityVectorEndPoints();
        // Degrees are turned into km at 111.1 km per degree, with longitude scaled by cos 38°.
        // sqrt(36² + 72²) is about 80.5 km, and atan2(72, 36) is about 63.4°.
        double dLatKm = (mosaic.getVectorEndLatAt(425, 298) - 38.0) * 111.1;
        double dLonKm = (mosaic.getVectorEndLonAt(425, 298) + 98.0) * 111.1 * Math.cos(Math.toRadians(38.0));
        assertEquals(36.0, dLatKm, 0.5);
        assertEquals(72.0, dLonKm, 0.5);

        String small = tmp.resolve("small.nc").toString();
        new Nc3(small).dim("y", 2).dim("x", 2).var("U", "y x", new double[4]).var("V", "y x", new double[4]).write();
        // A 2 x 2 grid is refused with IOException.
        assertThrows(IOException.class, () -> new UnisysRadarMosaicNetCDF().parseFromFile(small));
    }
}
