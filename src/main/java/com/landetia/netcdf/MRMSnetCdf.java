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
 * Works like MRMSVIINetCdf but accepts any data variable whose name starts with VAR_209_3_ and
 * records its DataType from the code in that name.
 */
public class MRMSnetCdf {
    
    /**
     * Each constant pairs a lookup name with the two-digit code read from the data variable name.
     */
    public enum DataType {
        VII("vii", 43),
        REFLECTIVITY_0C("ref0C", 52),
        REFLECTIVITY_MINUS20C("ref-20C", 56);
        
        private final String name;
        private final int code;
        
        private DataType(String n, int c) {
            name = n;
            code = c;
        }
        
        public String getName() {
            return name;
        }

        public int getCode() {
            return code;
        }

        /**
         * Matches the short name without regard to case. It returns null rather than throwing when
         * nothing matches, including for a null argument.
         */
        public static DataType findByName (String s) {
            for (DataType o : DataType.values()) {
                if (o.getName().equalsIgnoreCase(s)) {
                    return o;
                }
            }
            return null;
        }
        
        /**
         * Returns null for codes not listed here, so callers must check the result.
         */
        public static DataType findByCode (int i) {
            for (DataType o : DataType.values()) {
                if (o.getCode() == i) {
                    return o;
                }
            }
            return null;
        }
    }
    
    private static final String STANDARD_VAR_NAME_START = "VAR_209_3_";
    private static final int STD_VAR_START_LENGTH = STANDARD_VAR_NAME_START.length();
    private static final String STANDARD_VAR_NAME_END = "_P0_L102_GLL0";
    private static final String LAT_NAME = "lat_0";
    private static final String LON_NAME = "lon_0";
    
    /** Data matrix */
    private RealMatrix data;
    /** DataType of data */
    private DataType dataType;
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
     * Extracts data of a known DataType from a specified NetCDF file,
     * along with latitude and longitude data. Parsed data are 
     * stored in local private members.
     * 
     * @param filePath NetCDF file to be parsed
     * @throws IOException if given file is not a valid NetCDF
     * containing data of a known DataType
     */
    public void parseFromFile(String filePath) throws IOException {
        NetcdfFile ncf = null;
        
        // These are reset on every call so extremes from an earlier file don't carry over.
        // -Double.MAX_VALUE is the most negative double; Double.MIN_VALUE is not.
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

            int dataIndex = -1;
            int latIndex = -1;
            int lonIndex = -1;
            for (int i = 0; i < varList.size(); ++i) {
                Variable v = varList.get(i);
                String nad = v.getNameAndDimensions();
                // Only the prefix is checked; the rest of the name is not compared.
                if (nad.startsWith(STANDARD_VAR_NAME_START)) {
                    dataIndex = i;
                    int code = -1;
                    // "VAR_209_3_52_..." yields "52" and REFLECTIVITY_0C. A name shorter than the
                    // prefix plus two characters, or non-digits in that spot, throws here and is
                    // reported as IOException.
                    try {
                        // the two digits after the name prefix give the data type code
                        code = Integer.parseInt(nad.substring(STD_VAR_START_LENGTH, STD_VAR_START_LENGTH + 2));
                    } catch (Exception e) {
                        throw new IOException (String.format("failed to parse valid code from variable name \"%s\"", nad));
                    }
                    // An unknown code stops parsing instead of leaving dataType null.
                    dataType = DataType.findByCode(code);
                    if (dataType == null) {
                       throw new IOException (String.format("code %d from variable name \"%s\" does not correspond to known data type", code, nad));
                    }
                } else if (nad.startsWith(LAT_NAME)) {
                    latIndex = i;
                } else if (nad.startsWith(LON_NAME)) {
                    lonIndex = i;
                }
                if (dataIndex > -1 && latIndex > -1 && lonIndex > -1) {
                    break;        // break out of for-loop as soon as we find all 3
                }
            }
            
            if (dataIndex == -1 || latIndex == -1 || lonIndex == -1) {
                throw new IOException(String.format("file \"%s\" does not appear to contain variables named \"%s\", \"%s\", or \"%s\"", 
                        filePath, STANDARD_VAR_NAME_START, LAT_NAME, LON_NAME));
            }
            
            // dimension 0 is latitude (rows), dimension 1 is longitude (cols)
            int nLon = dimList.get(1).getLength();
            int nLat = dimList.get(0).getLength();
            
            data = new Array2DRowRealMatrix(nLat, nLon);
            latitudes = new Array2DRowRealMatrix(nLat, nLon);
            longitudes = new Array2DRowRealMatrix(nLat, nLon);
      
            // readArrays returns the arrays in varList order, so the indices found above pick the
            // matching arrays.
            List<Array> arrList = ncf.readArrays(varList);
            Array Adata = arrList.get(dataIndex);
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
                    // Source row i is stored in row nLat-1-i. The same flip applies to latitudes
                    // and longitudes, so entry (i,j) matches across all three matrices.
                    data.setEntry(nLat - 1 - i, j, Adata.getDouble(Idata.set(i, j)));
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
                // becomes min 174 and max -174, so maxLonDeg can end up below minLonDeg.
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
                // These need at least two rows and two columns. Because rows are flipped, source
                // latitudes 20, 21, 22 give latStepDeg = -1.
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
     * Returns the parsed data as a double[][] array.
     * 
     * @return data as a double[][] array;
     * data[i,j] is the value at latitudes[i,j], longitudes[i,j].
     */
    public double[][] getDataArray() {
        // Valid only after a successful parseFromFile; before that data is null.
        return data.getData();
    }
    
    /**
     * Returns the parsed data as a RealMatrix.
     * 
     * @return data as a RealMatrix;
     * getEntry(i,j) is the value at getLatitude(i,j), getLongitude(i,j).
     */
    public RealMatrix getDataMatrix() {
        // This is the stored matrix itself, so changes made through it are seen by getDataArray.
        return data;
    }
    
    /**
     * Returns the matrix containing the latitudes of the locations
     * corresponding to each value in the matrix returned by getDataArray and
     * getDataMatrix.
     * 
     * @return latitudes in degrees
     */
    public RealMatrix getLatitudeMatrix() {
        return latitudes;
    }
    
    /**
     * Returns the matrix containing the longitudes of the locations
     * corresponding to each value in the matrix returned by getDataArray and
     * getDataMatrix.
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
     
     /**
      * Stays null until a parse has found a data variable with a known code.
      */
     public DataType getDataType() {
         return dataType;
     }
}
