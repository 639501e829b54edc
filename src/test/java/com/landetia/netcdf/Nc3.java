/*
 * Builds a netCDF-3 file in two phases. dim and var only declare things, with var keeping each
 * variable's flat array in insertion order. write then creates the file, fills every variable by
 * shaping its array to the declared dimensions, and closes. Dimensions must be added before the
 * variables that name them, and write is the last call. viiForecast uses this to lay out a small
 * lat/lon/time forecast grid.
 */
package com.landetia.netcdf;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.NetcdfFileWriter;
import ucar.nc2.Variable;

/**
 * Writes a small netCDF-3 test file with cdm's NetcdfFileWriter: dimensions and variables in the
 * order they are added; values are a flat double[] (stored as DOUBLE) or int[] (stored as INT).
 */
public class Nc3 {
    private final NetcdfFileWriter w;
    /**
     * The LinkedHashMap keeps declaration order, so write fills variables in the order var was
     * called.
     */
    private final Map<Variable, Object> values = new LinkedHashMap<>();

    public Nc3(String path) throws IOException {
        w = NetcdfFileWriter.createNew(NetcdfFileWriter.Version.netcdf3, path);
    }

    public Nc3 dim(String name, int length) {
        w.addDimension(null, name, length);
        return this;
    }

    public Nc3 var(String name, String dims, Object flat) {
        // An int[] gives INT and any other array gives DOUBLE. dims is a space-separated list of
        // dimension names declared earlier.
        values.put(w.addVariable(null, name, flat instanceof int[] ? DataType.INT : DataType.DOUBLE, dims), flat);
        return this;
    }

    public void write() throws IOException, InvalidRangeException {
        // create ends define mode; data can only be written after it.
        w.create();
        for (Map.Entry<Variable, Object> e : values.entrySet()) {
            Variable v = e.getKey();
            // Array.factory gives the flat array the variable's shape, so its length must equal
            // the product of the dimensions, e.g. 20 * 24 = 480 for "y x".
            w.write(v, Array.factory(v.getDataType(), v.getShape(), e.getValue()));
        }
        w.close();
    }

    /**
     * A VII forecast grid as VIINetCdf reads it: lat, lon, time, U, V, forecast (by position); 20
     * rows from 30.00 N and 24 columns from -100.00, 0.05 degree apart; times issueSec, +600 s and
     * +1200 s; a blob of 1.0 in rows 4..8 (30.20..30.40 N) and columns 12..17 (-99.40..-99.15) at
     * both forecast times, 0 elsewhere.
     */
    public static void viiForecast(String path, long issueSec) throws IOException, InvalidRangeException {
        int ny = 20, nx = 24;
        double[] lat = new double[ny * nx];
        double[] lon = new double[ny * nx];
        // Holds three time slices of ny * nx values each; index = t * ny * nx + i * nx + j, and
        // slice 0 stays all zero.
        double[] fcst = new double[3 * ny * nx];
        for (int i = 0; i < ny; i++) {
            for (int j = 0; j < nx; j++) {
                lat[i * nx + j] = 30.0 + 0.05 * i;
                lon[i * nx + j] = -100.0 + 0.05 * j;
                if (i >= 4 && i <= 8 && j >= 12 && j <= 17) {
                    // For example, i = 4 and j = 12 give 480 + 96 + 12 = 588 in slice 1.
                    fcst[ny * nx + i * nx + j] = 1.0;
                    fcst[2 * ny * nx + i * nx + j] = 1.0;
                }
            }
        }
        // The time values are cast to int, so issueSec + 1200 must fit in an int.
        new Nc3(path).dim("y", ny).dim("x", nx).dim("time", 3)
                .var("lat", "y x", lat).var("lon", "y x", lon)
                .var("time", "time", new int[] {(int) issueSec, (int) issueSec + 600, (int) issueSec + 1200})
                .var("U", "y x", new double[ny * nx]).var("V", "y x", new double[ny * nx])
                .var("forecast", "time y x", fcst)
                .write();
    }
}
