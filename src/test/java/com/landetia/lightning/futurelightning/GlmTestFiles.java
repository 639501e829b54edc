/*
 * Builds a small netCDF-3 file named after its start time, holding flash and group variables in
 * which every flash is its own group. Flash and group share the same id, and the group's parent id
 * is that same id. write first defines dimensions, variables and attributes, then calls create()
 * to leave define mode, then writes the data in the same order as the names array. Only latitude,
 * longitude and time offset come from the input. Area and energy are fixed at 100, quality flags
 * are 0, and the satellite scalars are constants.
 */
package com.landetia.lightning.futurelightning;

import java.io.File;
import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFileWriter;
import ucar.nc2.Variable;

/**
 * Writes small GLM netCDF-3 files with the variables GLMnetCDFreader reads: one group per flash.
 */
public final class GlmTestFiles {
    /**
     * Epoch of product_time. It must match the units string set on that variable in write.
     */
    private static final DateTime Y2000 = new DateTime(2000, 1, 1, 12, 0, DateTimeZone.UTC);

    private GlmTestFiles() {
    }

    /** File name in the GLM style, with the start time as s<YYYYJJJHHmmSS>. */
    public static String name(DateTime start) {
        // DDD is the zero-padded day of the year. Example: 2020-07-02T00:00:00Z gives
        // OR_GLM-L2-LCFA_G16_s20201840000000.nc, with an extra 0 after the seconds.
        return "OR_GLM-L2-LCFA_G16_s" + DateTimeFormat.forPattern("yyyyDDDHHmmss").withZoneUTC().print(start) + "0.nc";
    }

    /**
     * @param flashes rows of {lat, lon, milliseconds after start}
     */
    public static File write(File dir, DateTime start, double[][] flashes) throws IOException {
        File f = new File(dir, name(start));
        // Both dimensions get length n, since there is one group per flash.
        int n = flashes.length;
        NetcdfFileWriter w = NetcdfFileWriter.createNew(NetcdfFileWriter.Version.netcdf3, f.getPath());
        w.addDimension(null, "number_of_flashes", n);
        w.addDimension(null, "number_of_groups", n);
        // The empty dimension string makes these variables scalars.
        Variable proj = w.addVariable(null, "goes_lat_lon_projection", DataType.INT, "");
        w.addVariableAttribute(proj, new Attribute("semi_major_axis", 6378137.0));
        Variable height = w.addVariable(null, "nominal_satellite_height", DataType.DOUBLE, "");
        Variable subLon = w.addVariable(null, "nominal_satellite_subpoint_lon", DataType.DOUBLE, "");
        Variable time = w.addVariable(null, "product_time", DataType.DOUBLE, "");
        w.addVariableAttribute(time, new Attribute("units", "seconds since 2000-01-01 12:00:00"));
        // Rows 0 and 1 hold latitude and longitude. Row 2 holds the constant 100, which is written
        // to both the area and the energy variables.
        float[][] cols = new float[3][n];
        int[] ids = new int[n];
        int[] offsets = new int[n];
        for (int i = 0; i < n; i++) {
            cols[0][i] = (float) flashes[i][0];
            cols[1][i] = (float) flashes[i][1];
            cols[2][i] = 100f;
            ids[i] = i + 1;
            // The cast drops any fractional milliseconds of the offset.
            offsets[i] = (int) flashes[i][2];
        }
        Variable[] vars = new Variable[14];
        // The position in this array decides the variable's dimension (the first six are per
        // flash) and which entry of data at 173 is written to it. vars[13] must stay
        // group_time_offset.
        String[] names = {"flash_lat", "flash_lon", "flash_area", "flash_energy", "flash_id", "flash_quality_flag",
                "group_lat", "group_lon", "group_area", "group_energy", "group_id", "group_parent_flash_id",
                "group_quality_flag", "group_time_offset"};
        for (int i = 0; i < names.length; i++) {
            String dim = i < 6 ? "number_of_flashes" : "number_of_groups";
            // Ids and time offsets are INT. Everything else is FLOAT, including the quality flags.
            boolean ints = names[i].endsWith("_id") || names[i].endsWith("_offset");
            vars[i] = w.addVariable(null, names[i], ints ? DataType.INT : DataType.FLOAT, dim);
            if (names[i].endsWith("_area") || names[i].endsWith("_energy") || names[i].endsWith("_offset"))
                w.addVariableAttribute(vars[i], new Attribute("scale_factor", 1));
            if (names[i].endsWith("_area"))
                w.addVariableAttribute(vars[i], new Attribute("add_offset", 0));
        }
        // Offsets count milliseconds from the file's start time, the same instant that is encoded
        // in its name.
        w.addVariableAttribute(vars[13], new Attribute("units",
                "milliseconds since " + DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS").withZoneUTC().print(start)));
        // Ends define mode. No variable or attribute can be added after this point, and the writes
        // below need it.
        w.create();
        try {
            w.write(height, scalar(35786.0));
            w.write(subLon, scalar(-75.0));
            // The long division truncates to whole seconds before the value is stored as a double.
            w.write(time, scalar((start.getMillis() - Y2000.getMillis()) / 1000));
            // Entries line up with names. The parent flash ids reuse ids, which links each group
            // to its own flash, and the two new float[n] arrays are the all-zero quality flags.
            Object[] data = {cols[0], cols[1], cols[2], cols[2], ids, new float[n],
                    cols[0], cols[1], cols[2], cols[2], ids, ids, new float[n], offsets};
            for (int i = 0; i < names.length; i++)
                w.write(vars[i], Array.factory(data[i]));
        } catch (InvalidRangeException e) {
            // Wrapped so that callers handle only IOException.
            throw new IOException(e);
        } finally {
            // Closing in finally releases the file even when a write fails.
            w.close();
        }
        return f;
    }

    private static Array scalar(double v) {
        // The empty shape makes a rank-0 array, which matches the scalar variables.
        return Array.factory(DataType.DOUBLE, new int[0], new double[] {v});
    }
}
