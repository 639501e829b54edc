package com.landetia.netcdf;

import java.io.IOException;
import java.util.List;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;

import ucar.ma2.Array;
import ucar.ma2.Index;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * Loads one VII grid and its lat_0/lon_0 coordinate variables into matrices of nLat rows by nLon
 * columns, with the file's row order reversed. Each call to parseFromFile overwrites the previous
 * results.
 */
public class MRMSVIINetCdf {
    private static final String STANDARD_VAR_NAME = "VAR_209_3_43_P0_L102_GLL0";
    private static final String LAT_NAME = "lat_0";
    private static final String LON_NAME = "lon_0";
    
    /** Vertically Integrated Ice data*/
    private RealMatrix vii;
    /** Latitude data (deg) */
    private RealMatrix latitudes;
    /** Longitude data (deg) */
    private RealMatrix longitudes;
    
    private double minLatDeg;
    private double maxLatDeg;
    private double latStepDeg;
    private double minLonDeg;
    private double maxLonDeg;
    private double lonStepDeg;
    
    /**
     * Extracts Vertically Integrated Ice data from a specified NetCDF file,
     * along with latitude and longitude data. Parsed data are 
     * stored in local private members.
     * 
     * @param filePath NetCDF file to be parsed
     * @throws IOException if given file is not a valid NetCDF
     * containing valid VII data
     */
    public void parseFromFile(String filePath) throws IOException {
        NetcdfFile ncf = null;
        
        // These are reset on every call so extremes from an earlier file don't carry over, and the
        // first cell read replaces the start values. -Double.MAX_VALUE is used because
        // Double.MIN_VALUE is the smallest positive double, not the most negative one.
        minLatDeg = Double.MAX_VALUE;
        maxLatDeg = -Double.MAX_VALUE;
        minLonDeg = Double.MAX_VALUE;
        maxLonDeg = -Double.MAX_VALUE;

        try {
            ncf = NetcdfFile.open(filePath);
            List<Dimension> dimList = ncf.getDimensions();
            List<Variable> varList = ncf.getVariables();
            // Only files with exactly two dimensions and three variables are accepted.
            if (dimList.size() != 2 || varList.size() != 3) {
                throw new IOException(String.format("file \"%s\" does not appear to be of the correct type", filePath));
            }

            int VIIindex = -1;
            int latIndex = -1;
            int lonIndex = -1;
            for (int i = 0; i < varList.size(); ++i) {
                Variable v = varList.get(i);
                String nad = v.getNameAndDimensions();
                // getNameAndDimensions puts the dimension list after the name, so the name is
                // matched as a prefix rather than compared for equality.
                if (nad.startsWith(STANDARD_VAR_NAME)) {
                    VIIindex = i;
                } else if (nad.startsWith(LAT_NAME)) {
                    latIndex = i;
                } else if (nad.startsWith(LON_NAME)) {
                    lonIndex = i;
                }
                if (VIIindex > -1 && latIndex > -1 && lonIndex > -1) {
                    break;        // break out of for-loop as soon as we find all 3
                }
            }
            
            if (VIIindex == -1 || latIndex == -1 || lonIndex == -1) {
                throw new IOException(String.format("file \"%s\" does not appear to contain variables named \"%s\", \"%s\", or \"%s\"", 
                        filePath, STANDARD_VAR_NAME, LAT_NAME, LON_NAME));
            }
            
            // dimension 0 is latitude (rows), dimension 1 is longitude (cols)
            int nLon = dimList.get(1).getLength();
            int nLat = dimList.get(0).getLength();
            
            vii = new Array2DRowRealMatrix(nLat, nLon);
            latitudes = new Array2DRowRealMatrix(nLat, nLon);
            longitudes = new Array2DRowRealMatrix(nLat, nLon);
      
            // readArrays returns the arrays in varList order, so the indices found above pick the
            // matching arrays.
            List<Array> arrList = ncf.readArrays(varList);
            Array Adata = arrList.get(VIIindex);
            Index Idata = Adata.getIndex();
            Array Alat = arrList.get(latIndex);
            Index Ilat = Alat.getIndex();
            Array Alon = arrList.get(lonIndex);
            Index Ilon = Alon.getIndex();

            // reverse the order of the rows (reflect about the horizontal axis),
            // but keep the order of the columns
            for (int i = 0; i < nLat; ++i) {
                // get latitude (depends only on dim 0) once for each iteration over dim 0
                double lat = Alat.getDouble(Ilat.set(i));
                for (int j = 0; j < nLon; ++j) {
                    // Source row i is stored in row nLat-1-i, so with nLat = 3, rows 0, 1, 2
                    // become 2, 1, 0. Latitudes and longitudes get the same flip, so entry (i,j)
                    // of all three matrices describes one grid point.
                    vii.setEntry(nLat-1-i, j, Adata.getDouble(Idata.set(i, j)));
                    latitudes.setEntry(nLat-1-i, j, lat);
                    
                    if (lat < minLatDeg) {
                        minLatDeg = lat;
                    }
                    if (lat > maxLatDeg) {
                        maxLatDeg = lat;
                    }
                    
                    // get longitude (depends only on dim 1)
                    double lon = Alon.getDouble(Ilon.set(j));
                    longitudes.setEntry(nLat-1-i, j, lon);

                    if (lon < minLonDeg) {
                        minLonDeg = lon;
                    }
                    if (lon > maxLonDeg) {
                        maxLonDeg = lon;
                    }
                }
            } 
        }
        finally {
            // if data straddle 180 deg, make sure lon's don't seem to span too much (i.e., [-186,174])
            if (maxLonDeg > 180) {
                // Each bound is shifted by at most one turn into [-180, 180]. A range of 174..186
                // becomes min 174 and max -174, so after a crossing of 180 maxLonDeg can be below
                // minLonDeg.
                maxLonDeg -= 360.0;
            } else if (maxLonDeg < -180) {
                maxLonDeg += 360;
            }   
            if (minLonDeg > 180) {
                minLonDeg -= 360.0;
            } else if (minLonDeg < -180) {
                minLonDeg += 360;
            }   
            
            if (latitudes != null && longitudes != null) {
                // Steps come from the first two rows and columns after the flip, which needs at
                // least two of each. With source latitudes 20, 21, 22 the stored rows are 22, 21,
                // 20 and latStepDeg is -1. The matrices are null until a parse has reached their
                // allocation.
                latStepDeg = latitudes.getEntry(1,0) - latitudes.getEntry(0,0);
                lonStepDeg = longitudes.getEntry(0,1) - longitudes.getEntry(0,0);
            }

            if (ncf != null) {
                // The file is closed in finally so it is released whether parsing succeeds or
                // throws.
                ncf.close();
            }
        }
    }    
    
    /**
     * Returns Vertically Integrated Ice data as a double[][] array.
     * 
     * @return data as a double[][] array;
     * data[i,j] is the VII at latitudes[i,j], longitudes[i,j].
     */
    public double[][] getVIIdata() {
        // Valid only after a successful parseFromFile; before that vii is null.
        return vii.getData();
    }
    
    /**
     * Returns Vertically Integrated Ice data as a RealMatrix.
     * 
     * @return data as a RealMatrix;
     * getEntry(i,j) is the VII at getLatitude(i,j), getLongitude(i,j).
     */
    public RealMatrix getVIImatrix() {
        // This is the stored matrix itself, so changes made through it are seen by later calls to
        // getVIIdata.
        return vii;
    }
    
    /**
     * Returns the matrix containing the latitudes of the locations
     * corresponding to each value in the matrix returned by getVIIdata and
     * getVIImatrix.
     * 
     * @return latitudes in degrees
     */
    public RealMatrix getLatitudeMatrix() {
        return latitudes;
    }
    
    /**
     * Returns the matrix containing the longitudes of the locations
     * corresponding to each value in the matrix returned by getVIIdata and
     * getVIImatrix.
     * 
     * @return longitude data (deg)
     */
    public RealMatrix getLongitudeMatrix() {
        return longitudes;
    } 
    
    /**
     * Returns the minimum latitude found in the latitude matrix.
     * 
     * @return minimum latitude found in the latitude matrix.
     */
    public double getMinLatDeg() {
        return minLatDeg;
    }
    
    /**
     * Returns the maximum latitude found in the latitude matrix.
     * 
     * @return maximum latitude found in the latitude matrix
     */
    public double getMaxLatDeg() {
        return maxLatDeg;
    }
    
    /**
     * Returns the step size between adjacent latitudes for the
     * lat/lon data.  MRMS grids are uniform in lat/lon, each latitude is a
     * constant for a given row, and each longitude is constant for a given column.
     * 
     * @return step size between adjacent latitudes 
     */
     public double getLatStepDeg() {
        return latStepDeg;
    }
     
    /**
     * Returns the minimum longitude found in the longitude matrix.
     * 
     * @return minimum longitude found in the longitude matrix
     */
    public double getMinLonDeg() {
        return minLonDeg;
    }
    
    /**
     * Returns the maximum longitude found in the longitude matrix.
     * 
     * @return maximum longitude found in the longitude matrix
     */
    public double getMaxLonDeg() {
        return maxLonDeg;
    }
    
    /**
     * Returns the step size between adjacent longitudes for the
     * lat/lon data.  MRMS grids are uniform in lat/lon, each latitude is a
     * constant for a given row, and each longitude is constant for a given column.
     * 
     * @return step size between adjacent longitudes  
     */
     public double getLonStepDeg() {
         return lonStepDeg;
     }
}
