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
    private final Map<Variable, Object> values = new LinkedHashMap<>();

    public Nc3(String path) throws IOException {
        w = NetcdfFileWriter.createNew(NetcdfFileWriter.Version.netcdf3, path);
    }

    public Nc3 dim(String name, int length) {
        w.addDimension(null, name, length);
        return this;
    }

    public Nc3 var(String name, String dims, Object flat) {
        values.put(w.addVariable(null, name, flat instanceof int[] ? DataType.INT : DataType.DOUBLE, dims), flat);
        return this;
    }

    public void write() throws IOException, InvalidRangeException {
        w.create();
        for (Map.Entry<Variable, Object> e : values.entrySet()) {
            Variable v = e.getKey();
            w.write(v, Array.factory(v.getDataType(), v.getShape(), e.getValue()));
        }
        w.close();
    }
}
