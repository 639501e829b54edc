package com.landetia.grib2;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import ucar.grib.NotSupportedException;
import ucar.grib.grib2.Grib2Data;
import ucar.grib.grib2.Grib2GDSVariables;
import ucar.grib.grib2.Grib2Input;
import ucar.grib.grib2.Grib2Pds;
import ucar.grib.grib2.Grib2Product;
import ucar.grib.grib2.Grib2Record;
import ucar.unidata.geoloc.LatLonPoint;
import ucar.unidata.geoloc.ProjectionImpl;
import ucar.unidata.geoloc.ProjectionRect;
import ucar.unidata.geoloc.projection.LambertConformal;
import ucar.unidata.geoloc.projection.LatLonProjection;
import ucar.unidata.geoloc.projection.Mercator;
import ucar.unidata.geoloc.projection.RotatedLatLon;
import ucar.unidata.geoloc.projection.Stereographic;
import ucar.unidata.geoloc.projection.TransverseMercator;
import ucar.unidata.io.InMemoryRandomAccessFile;
import ucar.unidata.io.RandomAccessFile;

/**
 * Decodes GRIB-2 content held in memory, either through the ucar grib library (getRecord,
 * getProduct, getData) or by walking message sections byte by byte (decodeTheHardWay). content,
 * config, gridInfoMap and referenceTime are plain instance fields that the setters and decode
 * methods overwrite, so each call sees the latest values.
 */
public class Grib2Reader {
    private static final Logger LOGGER = Logger.getLogger(Grib2Reader.class.getName());
    /**
     * Only a name for the in-memory file; nothing is read from disk under it.
     */
    private static final String IN_MEMORY_NAME = "com.landetia.grib2.Grib2Reader.__memoryName__";
    private static final double TEN_TO_3 = 1000.0;
    private static final byte[] SECTION_0_START = {71, 82, 73, 66};
    private static final byte[] SECTION_8 = {(byte) 55, (byte) 55, (byte) 55, (byte) 55};
    /**
     * Header angles are integers in millionths of a degree; 45000000 becomes 45.0.
     */
    private static final double BASE_INT_TO_DEG = 1.0E-6;
    /**
     * Grid lengths in thousandths of a metre; 12000000 becomes 12000.0.
     */
    private static final double BASE_INT_TO_METERS = 0.001;
    private static final double BASE_INT_TO_METERS_TM = 0.01;
    /**
     * Degrees to radians, pi / 180.
     */
    private static final double DTOR = 0.01745329252;

    /**
     * Codes are GRIB-2 grid definition template numbers as read from section 3.
     */
    public enum GridTypes {
        LAT_LON_BASIC(0), LAT_LON_ROTATED(1),
        LAT_LON_STRETCHED(2), LAT_LON_ROT_AND_STRETCHED(3),
        LAT_LON_VARIABLE_RES(4), LAT_LON_VARIABLE_RES_ROTATED(5),
        MERCATOR(10), TRANSVERSE_MERCATOR(12),
        POLAR_STEREOGRAPHIC(20), LAMBERT_CONFORMAL_CONIC(30);
        private final int code;

        GridTypes(int c) {
            this.code = c;
        }

        /**
         * Returns null for codes not listed here.
         */
        public static GridTypes getByCode(int c) {
            for (GridTypes gt : values()) {
                if (gt.getCode() == c) {
                    return gt;
                }
            }
            return null;
        }

        public static GridTypes getByName(String name) {
            for (GridTypes gt : values()) {
                if (gt.name().equals(name)) {
                    return gt;
                }
            }
            return null;
        }

        public int getCode() {
            return this.code;
        }
    }

    /**
     * Keys of gridInfoMap. returnType is the boxed type stored for each key: NX and NY as Integer,
     * SCAN_MODE and PROJ_CTR as Byte, and the rest as Double. The PNG decoding step unboxes by
     * these types.
     */
    public enum GridInfo {
        NX(Integer.class), NY(Integer.class),
        LAT_1(Double.class), LON_1(Double.class),
        LAT_2(Double.class), LON_2(Double.class),
        LAT_D(Double.class), LON_V(Double.class),
        SP_LAT(Double.class), SP_LON(Double.class),
        LAT_IN1(Double.class), LAT_IN2(Double.class),
        LAT_REF(Double.class), LON_REF(Double.class),
        INCR_LAT(Double.class), INCR_LON(Double.class),
        FALSE_E(Double.class), FALSE_N(Double.class),
        ROTATION_ANGLE(Double.class), EARTH_RADIUS(Double.class),
        SCAN_MODE(Byte.class), PROJ_CTR(Byte.class);

        private final Class returnType;

        GridInfo(Class c) {
            this.returnType = c;
        }

        public static GridInfo getByName(String name) {
            for (GridInfo gi : values()) {
                if (gi.name().equals(name)) {
                    return gi;
                }
            }
            return null;
        }

        public Class getReturnType() {
            return this.returnType;
        }
    }

    /**
     * Template-specific fields of the data representation section. A new instance is made for each
     * message, and only the fields of that message's template are set; the rest stay 0.
     */
    protected class Section5Extra {

        public byte groupSplitMethod;
        public byte missingValueMgmt;
        public long missingValueSubs1o;
        public long missingValueSubs2o;
        public long numGroups;
        public byte refValGroupWidth;
        public byte numBitsGroupWidth;
        public long refValGroupLength;
        public byte groupLengthIncr;
        public long trueLengthLastGroup;
        public byte numBitsScaledGroupLength;
        public byte orderSpatialDif;
        public byte numBytesExtraDescriptors;
        public byte fltPtPrecisionCode;
        public byte compressionType;
        public byte compressionRatio;
        public float coefficient;
        public double laplacianScaleFct;
        public long Js;
        public long Ks;
        public long Ms;
        public long Ts;
        public byte precisionUnpacked;
    }
    public static final String LON_GRID_TAG = "GRID_LON_VALUES";
    public static final String LAT_GRID_TAG = "GRID_LAT_VALUES";
    private Grib2Config config;
    private byte[] content;
    /**
     * Null until decodeTheHardWay runs.
     */
    private Map<GridInfo, Number> gridInfoMap;

    /**
     * Set the Grib2Config to use for decoding the specified byte array.
     *
     * @param config Grib2Config that defines the parameter to decode.
     */
    public void setConfig(Grib2Config config) {
        this.config = config;
    }

    /**
     * Set the GRIB-2 file contents we want to decode.
     *
     * @param content the GRIB-2 file as a byte array
     */
    public void setContent(byte[] content) {
        this.content = content;
    }

    /**
     * Set the GRIB-2 file contents we want to decode.
     *
     * @param fullPathAndName the name including directory path of the GRIB-2
     * file to process
     * @throws IOException
     */
    public void setContent(String fullPathAndName) throws IOException {
        // Reads the whole file into memory. content is replaced only after the full read succeeds,
        // so a failed read keeps the previous bytes.
        FileInputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            in = new FileInputStream(new File(fullPathAndName));
            out = new ByteArrayOutputStream();
            int len;
            byte[] b = new byte[1024];
            while ((len = in.read(b)) != -1) {
                out.write(b, 0, len);
            }
            this.content = out.toByteArray();
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Get the byte[] containing the file contents
     *
     * @return
     */
    protected byte[] getContent() {
        return this.content;
    }

    /**
     * Create a RandomAccessFile from GRIB-2 file contents.
     *
     * @param content the GRIB-2 file as a byte array
     * @return RandomAccessFile of GRIB-2 file
     * @throws IOException
     */
    protected RandomAccessFile createRandomAccessFile(byte[] content) throws IOException {
        RandomAccessFile raf = new InMemoryRandomAccessFile(IN_MEMORY_NAME, content);
        // GRIB-2 stores multi-byte numbers big-endian.
        raf.order(RandomAccessFile.BIG_ENDIAN);
        return raf;
    }

    /**
     * Close the specified RandomAccessFile.
     *
     * @param raf RandomAccessFile to close.
     */
    private void closeRandomAccessFile(RandomAccessFile raf) {
        // Close errors are logged rather than thrown, so they never replace an exception from the
        // try block this runs after.
        if (raf != null) {
            try {
                raf.close();
            } catch (Exception exp) {
                LOGGER.log(Level.SEVERE, "Error in closing RandomAccessFile", exp);
            }
        }
    }

    /**
     * Check the configuration version with the input version.
     *
     * @param config Grib2Config to get the accepted GRIB-2 version.
     * @param input Grib2Input to get the GRIB-2 version.
     * @throws IOException If the version are not equal.
     */
    private void checkVersion(Grib2Config config, Grib2Input input) throws IOException {
        if (config.getAcceptVersion() != input.getEdition()) {
            throw new NotSupportedException(String.format("Version mismatch. Config version is '%d' and input version is '%d'",
                    config.getAcceptVersion(),
                    input.getEdition()));
        }
    }

    /**
     * Use the config member variable and content member variable to return the
     * Grib2Record.
     *
     * @return Grip2Record, or null if the Grib2Config is not valid.
     * @throws IOException
     */
    public Grib2Record getRecord() throws IOException {
        return getRecord(this.content, this.config);
    }

    /**
     * Use the config member variable, and input content byte array and return
     * the Grib2Record.
     *
     * @param content the GRIB-2 file as a byte array
     * @return Grip2Record, or null if the Grib2Config is not valid.
     * @throws IOException
     */
    public Grib2Record getRecord(byte[] content) throws IOException {
        return getRecord(content, this.config);
    }

    /**
     * Use the content member variable, and input config and return the
     * Grib2Record.
     *
     * @param config Grib2Config that defines the parameter to decode.
     * @return Grip2Record, or null if the Grib2Config is not valid.
     * @throws IOException
     */
    public Grib2Record getRecord(Grib2Config config) throws IOException {
        return getRecord(this.content, config);
    }

    /**
     * Use the input content byte array and config and return the Grib2Record.
     *
     * @param content the GRIB-2 file as a byte array
     * @param config Grib2Config that defines the parameter to decode.
     * @return Grib2Record, or null if the Grib2Config is not valid.
     * @throws IOException
     */
    public Grib2Record getRecord(byte[] content, Grib2Config config) throws IOException {
        // Returns the first record whose category, number, level type and level value all equal
        // the config; later matches are ignored. The level value must match exactly. The
        // RandomAccessFile is closed on every path.
        RandomAccessFile raf = null;
        try {
            raf = createRandomAccessFile(content);
            Grib2Input input = new Grib2Input(raf);
            // The edition is checked before scanning, so content of another edition is rejected
            // without reading its records.
            checkVersion(config, input);
            // getEdition leaves the file past the first message's header; rewind so scan sees it.
            raf.seek(0);
            input.scan(false, false);
            List<Grib2Record> records = input.getRecords();
            for (Grib2Record record : records) {
                Grib2Pds pds = record.getPDS().getPdsVars();
                if (pds.getParameterCategory() == config.getParameterCategory()
                        && pds.getParameterNumber() == config.getParameterNumber()
                        && pds.getLevelType1() == config.getLayerType()
                        && pds.getLevelValue1() == config.getLayerValue()) {
                    return record;
                }
            }
            return null;
        } finally {
            closeRandomAccessFile(raf);
        }
    }

    /**
     * Use the config member variable and content member variable and return the
     * Grip2Product.
     *
     * @return Grip2Product, or null if the Grib2Config is not valid.
     * @throws IOException
     */
    public Grib2Product getProduct() throws IOException {
        return getProduct(this.content, this.config);
    }

    /**
     * Use the config from member variable and input content byte array and
     * return the Grib2Product.
     *
     * @param content the GRIB-2 file as a byte array
     * @return Grip2Product, or null if the Grib2Config is not valid.
     * @throws IOException
     */
    public Grib2Product getProduct(byte[] content) throws IOException {
        return getProduct(content, this.config);
    }

    /**
     * Use the content from member variable and input config and return the
     * Grib2Product.
     *
     * @param config Grib2Config that defines the parameter to decode.
     * @return Grip2Product, or null if the Grib2Config is not valid.
     * @throws IOException
     */
    public Grib2Product getProduct(Grib2Config config) throws IOException {
        return getProduct(this.content, config);
    }

    /**
     * Use the input content byte array and config and return the Grib2Product.
     *
     * @param content the GRIB-2 file as a byte array
     * @param config Grib2Config that defines the parameter to decode.
     * @return Grip2Product, or null if the Grib2Config is not valid.
     * @throws IOException
     */
    public Grib2Product getProduct(byte[] content, Grib2Config config) throws IOException {
        // Matches on the same four fields as getRecord, but over the product list, and returns the
        // first hit.
        RandomAccessFile raf = null;
        try {
            raf = createRandomAccessFile(content);
            Grib2Input input = new Grib2Input(raf);
            checkVersion(config, input);
            raf.seek(0);
            input.scan(true, false);
            List<Grib2Product> products = input.getProducts();
            for (Grib2Product product : products) {
                Grib2Pds pds = product.getPDS().getPdsVars();
                if (pds.getParameterCategory() == config.getParameterCategory()
                        && pds.getParameterNumber() == config.getParameterNumber()
                        && pds.getLevelType1() == config.getLayerType()
                        && pds.getLevelValue1() == config.getLayerValue()) {
                    return product;
                }
            }
            return null;
        } finally {
            closeRandomAccessFile(raf);
        }
    }

    /**
     * Use the config member variable and content member variable to return the
     * decoded data.
     *
     * @return decoded GRIB-2 file as a float array, or empty array if nothing
     * is found.
     * @throws IOException If the Grib2Config was not correct.
     */
    public float[] getData() throws IOException {
        return getData(this.content, this.config);
    }

    /**
     * Use the config member variable, and input content byte array and return
     * the decoded data.
     *
     * @param content the GRIB-2 file as a byte array
     * @return decoded GRIB-2 file as a float array, or empty array if nothing
     * is found.
     * @throws IOException If the Grib2Config was not correct.
     */
    public float[] getData(byte[] content) throws IOException {
        return getData(content, this.config);
    }

    /**
     * Use the content member variable and input config and return the decoded
     * data.
     *
     * @param config Grib2Config that defines the parameter to decode.
     * @return decoded GRIB-2 file as a float array, or empty array if nothing
     * is found.
     * @throws IOException If the Grib2Config was not correct.
     */
    public float[] getData(Grib2Config config) throws IOException {
        return getData(this.content, config);
    }

    /**
     * Use the input content byte array and config and return the decoded data.
     *
     * @param content the GRIB-2 file as a byte array
     * @param config Grib2Config that defines the parameter to decode.
     * @return decoded GRIB-2 file as a float array, or empty array if nothing
     * is found.
     * @throws IOException If the Grib2Config was not correct.
     */
    public float[] getData(byte[] content, Grib2Config config) throws IOException {
        // Parses content twice, once to find the record and again to decode its values. An empty
        // array means no record matched.
        Grib2Record record = getRecord(content, config);
        if (record != null) {
            return getData(content, record.getGdsOffset(), record.getPdsOffset(), record.getId().getRefTime());
        }

        return new float[0];
    }

    /**
     * Get the grib2 parameter values as a float array. If no data is found then
     * empty array is returned.
     *
     * @param content the GRIB-2 file as a byte array
     * @param gdsOffset offset of GSD variables.
     * @param pdsOffset offset of PDS variables.
     * @param refTime reference time.
     * @return decoded GRIB-2 file as a float array, or empty array if nothing
     * is found.
     * @throws IOException
     */
    public float[] getData(byte[] content, long gdsOffset, long pdsOffset, long refTime) throws IOException {
        // gdsOffset and pdsOffset must come from a record of this same content.
        RandomAccessFile raf = null;
        try {
            raf = createRandomAccessFile(content);
            Grib2Data data = new Grib2Data(raf);
            return data.getData(gdsOffset, pdsOffset, refTime);
        } finally {
            closeRandomAccessFile(raf);
        }
    }

    /**
     * Use the configuration variable and content variable to get the
     * projection.
     *
     * @return the decoded projection or null if nothing found.
     * @throws IOException If the Grib2Config was not correct.
     */
    public ProjectionImpl getProjection() throws IOException {
        Grib2Record record = getRecord();
        if (record != null) {
            return getProjection(record);
        }
        return null;
    }

    /**
     * Get the projection from a grib2 message.
     *
     * @param record
     * @return the decoded projection or null if nothing found.
     * @throws IOException If the Grib2Config was not correct.
     */
    public ProjectionImpl getProjection(Grib2Record record) throws IOException {
        Grib2GDSVariables va = record.getGDS().getGdsVars();
        int projCode = va.getGdtn();

        // Templates without a case below, such as stretched or variable-resolution grids, fall
        // through to default and yield null.
        GridTypes gridType = GridTypes.getByCode(projCode);
        if (gridType == null) {
            return null;
        }
        switch (gridType) {
            case LAT_LON_BASIC:
                return new LatLonProjection("latLonProj", new ProjectionRect(va.getLa1(), va.getLo1(), va.getLa2(), va.getLo2()));
            case LAT_LON_ROTATED:
                return new RotatedLatLon(va.getSpLat(), va.getSpLon(), va.getRotationAngle());
            case MERCATOR:
                return new Mercator(va.getLo1(), (va.getLaD()));
            case TRANSVERSE_MERCATOR:
                return new TransverseMercator(va.getLap(), va.getLop(), (va.getLaD()));
            case POLAR_STEREOGRAPHIC:
                return new Stereographic(va.getLaD(), va.getLo1(), 1);
            case LAMBERT_CONFORMAL_CONIC:
                // The earth radius is scaled by 0.001, as REkm is in the byte-level decoder;
                // 6371229.0 becomes 6371.229.
                return new LambertConformal(va.getLaD(), va.getLoV(), va.getLatin1(), va.getLatin2(), 0, 0, va.getEarthRadius() * 0.001);
            default:
                return null;
        }
    }

    /**
     * Get the decoded parameters as array of map for the projection and the
     * configuration member variables.
     *
     * @param config Grib2Config to use with the GRIB-2 file.
     * @return a map with decoded configuration for the content and config
     * member variables.
     * @throws IOException if something went wrong.
     */
    public Map<String, RealMatrix> getMatrix(Grib2Config config) throws IOException {
        // Uses the content field with the config passed in. Returns an empty map when no record
        // matches or the record decodes to no values. The data matrix is keyed by
        // config.toString().
        if (this.content == null || this.content.length == 0) {
            throw new IOException("byte array not yet defined!!");
        }
        Grib2Record record = getRecord(content, config);
        if (record != null) {
            float[] data = getData(content, record.getGdsOffset(), record.getPdsOffset(), record.getId().getRefTime());
            if (data.length != 0) {
                return getMatrix(record, data, config.toString());
            }
        }

        return new HashMap<String, RealMatrix>();
    }

    /**
     * Get the exact longitude, latitude and data of each grip point. We can
     * then create a matrices for latitudes, longitudes and data of each point.
     *
     * @param key
     * @return A map where the keys are named LON_GRID_TAG, LAT_GRID_TAG and key
     * param, and the values are the matrices of longitudes, latitudes and data.
     */
    private Map<String, RealMatrix> getMatrix(Grib2Record record, float[] data, String key) throws IOException {
        // Builds nx by ny matrices whose row follows x (longitude) and whose column follows y
        // (latitude). data must hold at least nx * ny values in scan order. Without back-and-forth
        // scanning, indices are mirrored when the scan starts at the east or north end, so row 0
        // lies at the western edge and column 0 at the southern edge.
        Map<String, RealMatrix> out = new HashMap<>();
        Grib2GDSVariables va = record.getGDS().getGdsVars();
        float dx = va.getDx(), dy = va.getDy();
        int nx = va.getNx(), ny = va.getNy(), scanMode = va.getScanMode();
        double dxKm = dx, dyKm = dy;
        double x1 = 0.0, y1 = 0.0, lon1, lat1, lon2, lat2;
        boolean mustConvertXY = false;
        // For lat/lon and rotated grids, steps are added to the corner coordinates directly. For
        // Lambert, Mercator and stereographic grids, the first point is projected, steps are added
        // in projection coordinates, and each point is converted back to latitude and longitude.
        ProjectionImpl prj = getProjection(record);
        if (prj instanceof LatLonProjection) {
            lon1 = va.getLo1();
            lat1 = va.getLa1();
            lon2 = va.getLo2();
            lat2 = va.getLa2();

        } else if (prj instanceof LambertConformal || prj instanceof Mercator || prj instanceof ucar.unidata.geoloc.projection.Stereographic) {
            lon1 = va.getLo1();
            lat1 = va.getLa1();
            lon2 = va.getLo2();
            lat2 = va.getLa2();
            double[][] targetLatLon = new double[2][1];// [0 - lat, 1 - lon][point]
            double[][] targetXY = new double[2][1];//[0 - x, 1 - y][point]
            targetLatLon[0][0] = va.getLa1();
            targetLatLon[1][0] = va.getLo1();
            // Folded into the -180 to 180 range before projecting; 260.0 becomes -100.0.
            if (targetLatLon[1][0] > 180.0) {
                targetLatLon[1][0] -= 360.0;
            }
            prj.latLonToProj(targetLatLon, targetXY);
            x1 = targetXY[0][0];
            y1 = targetXY[1][0];
            dxKm = dx / TEN_TO_3;
            dyKm = dy / TEN_TO_3;
            mustConvertXY = true;
        } else if (prj instanceof TransverseMercator) {
            dxKm = va.getAngle() * this.BASE_INT_TO_METERS_TM;
            x1 = va.getNr();
            y1 = va.getXo();
            mustConvertXY = true;
            lon1 = va.getLo1();
            lat1 = va.getLa1();
            lon2 = va.getLo2();
            lat2 = va.getLa2();
        } else if (prj instanceof RotatedLatLon) {
            lon1 = va.getLo1();
            lat1 = va.getLa1();
            lon2 = va.getLo2();
            lat2 = va.getLa2();
        } else {
            lon1 = va.getLo1();
            lat1 = va.getLa1();
            lon2 = va.getLo2();
            lat2 = va.getLa2();
        }
        RealMatrix lonGrid = new Array2DRowRealMatrix(nx, ny);
        RealMatrix latGrid = new Array2DRowRealMatrix(nx, ny);
        RealMatrix matrix = new Array2DRowRealMatrix(nx, ny);
        // Flags come from the high four bits. 16 alternates direction on every other line, 32 makes
        // points along constant longitude adjacent, 64 starts at the south end, and a clear 128
        // starts at the west end. scanMode 0 therefore scans rows of constant latitude west to
        // east, starting in the north.
        boolean backAndForth = ((scanMode >> 4) % 2 != 0),
                adjacentConstLon = ((scanMode >> 5) % 2 != 0),
                startAtSouthEnd = ((scanMode >> 6) % 2 != 0),
                startAtWestEnd = ((scanMode >> 7) % 2 == 0);
        double xVal, yVal;
        int row, col, xIndex, yIndex, xyIndex;
        if (adjacentConstLon) {
            for (xIndex = 0; xIndex < nx; ++xIndex) {
                if (startAtWestEnd) {
                    xVal = mustConvertXY ? (x1 + xIndex * dxKm) : (lon1 + xIndex * dxKm);
                    row = xIndex;
                } else {
                    xVal = mustConvertXY ? (x1 - xIndex * dxKm) : (lon1 - xIndex * dxKm);
                    row = (nx - 1 - xIndex);
                }
                for (yIndex = 0; yIndex < ny; ++yIndex) {
                    // data is in scan order; with ny 4, the point at xIndex 2, yIndex 1 is
                    // data[9].
                    xyIndex = xIndex * ny + yIndex;
                    if (backAndForth) {
                        if (xIndex % 2 != 0) {
                            if (startAtSouthEnd) {
                                yVal = mustConvertXY ? (y1 + yIndex * dyKm) : (lat2 - yIndex * dyKm);
                                col = (ny - 1 - yIndex);
                            } else {
                                yVal = lat1 + yIndex * dyKm;
                                col = yIndex;
                            }
                        } else {
                            if (startAtSouthEnd) {
                                yVal = lat1 + yIndex * dyKm;
                                col = yIndex;
                            } else {
                                yVal = lat2 - yIndex * dyKm;
                                col = (ny - 1 - yIndex);
                            }
                        }
                    } else {
                        if (startAtSouthEnd) {
                            yVal = lat1 + yIndex * dyKm;
                            col = yIndex;
                        } else {
                            yVal = lat1 - yIndex * dyKm;
                            col = (ny - 1 - yIndex);
                        }
                    }
                    double lat = yVal, lon = xVal;
                    // On projected grids xVal and yVal are projection coordinates; lat and lon
                    // hold degrees only after projToLatLon.
                    if (mustConvertXY) {
                        LatLonPoint llp = prj.projToLatLon(xVal, yVal);
                        lat = llp.getLatitude();
                        lon = llp.getLongitude();
                    }
                    lonGrid.setEntry(row, col, lon);
                    latGrid.setEntry(row, col, lat);
                    matrix.setEntry(row, col, data[xyIndex]);
                }
            }
        } else {
            for (yIndex = 0; yIndex < ny; ++yIndex) {
                if (startAtSouthEnd) {
                    yVal = mustConvertXY ? (y1 + yIndex * dyKm) : (lat1 + yIndex * dyKm);
                    col = yIndex;
                } else {
                    yVal = mustConvertXY ? (y1 - yIndex * dyKm) : (lat1 - yIndex * dyKm);
                    col = (ny - 1 - yIndex);
                }
                for (xIndex = 0; xIndex < nx; ++xIndex) {
                    // With nx 3, the point at xIndex 1 on line yIndex 2 is data[7].
                    xyIndex = yIndex * nx + xIndex;
                    if (backAndForth) {
                        if (yIndex % 2 != 0) {
                            if (startAtWestEnd) {
                                xVal = mustConvertXY ? (x1 + (nx - 1 - xIndex) * dxKm) : (lon2 - xIndex * dxKm);
                                row = (nx - 1 - xIndex);
                            } else {
                                xVal = mustConvertXY ? (x1 - (nx - 1 - xIndex) * dxKm) : (lon1 + xIndex * dxKm);
                                row = xIndex;
                            }
                        } else {
                            if (startAtWestEnd) {
                                xVal = mustConvertXY ? (x1 + xIndex * dxKm) : (lon1 + xIndex * dxKm);
                                row = xIndex;
                            } else {
                                xVal = mustConvertXY ? (x1 - xIndex * dxKm) : (lon2 - xIndex * dxKm);
                                row = (nx - 1 - xIndex);
                            }
                        }
                    } else {
                        if (startAtWestEnd) {
                            xVal = mustConvertXY ? (x1 + xIndex * dxKm) : (lon1 + xIndex * dxKm);
                            row = xIndex;
                        } else {
                            xVal = mustConvertXY ? (x1 - xIndex * dxKm) : (lon1 - xIndex * dxKm);
                            row = (nx - 1 - xIndex);
                        }

                    }
                    double lat = yVal, lon = xVal;
                    if (mustConvertXY) {
                        LatLonPoint llp = prj.projToLatLon(xVal, yVal);
                        lat = llp.getLatitude();
                        lon = llp.getLongitude();
                    }
                    lonGrid.setEntry(row, col, lon);
                    latGrid.setEntry(row, col, lat);
                    matrix.setEntry(row, col, data[xyIndex]);
                }
            }
        }
        out.put(LON_GRID_TAG, lonGrid);
        out.put(LAT_GRID_TAG, latGrid);
        out.put(key, matrix);
        return out;
    }

    /**
     * Get all isobaric levels in the content and the corresponding parameters
     * for each level.
     *
     * @return A map where keys are the isobaric levels and values are the
     * corresponding parameters for each level.
     */
    public Map<Integer, List<Parameter>> queryIsobaricLevels() throws IOException {
        // Returns an empty map when no content is set. Keys are level values truncated to int, so
        // 85000.0 and 85000.5 share a key, and each list holds a parameter only once. Scan
        // failures come back as an IOException carrying only the message text.
        Map<Integer, List<Parameter>> parMap = new ConcurrentHashMap<>();
        if (this.content == null) {
            return parMap;
        }
        Grib2Input g2i = null;
        try {
            RandomAccessFile raf = (RandomAccessFile) createRandomAccessFile(this.content);
            g2i = new Grib2Input(raf);
            g2i.scan(false, false);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        int layerType;
        for (Grib2Record r : g2i.getRecords()) {
            layerType = r.getPDS().getPdsVars().getLevelType1();
            if (layerType != Layer.ISOBARIC.getType()) {
                continue;
            }
            int pVal = (int) r.getPDS().getPdsVars().getLevelValue1();
            int cat = r.getPDS().getPdsVars().getParameterCategory();
            int num = r.getPDS().getPdsVars().getParameterNumber();
            Parameter p = Parameter.getByCatAndNumber(cat, num);
            List<Parameter> pList = null;
            Integer matchedKey = 0;
            // The Integer key is unboxed for ==, so this compares values, not references.
            for (Integer k : parMap.keySet()) {
                if (k == pVal) {
                    pList = parMap.get(k);
                    matchedKey = k;
                    break;
                }
            }
            if (pList != null) {
                if (!pList.contains(p)) {
                    pList.add(p);
                }
                parMap.replace(matchedKey, pList);
            } else {
                pList = new ArrayList<>();
                pList.add(p);
                parMap.put(pVal, pList);
            }
        }
        return parMap;
    }

    /**
     * Get the indices of the grid point at the southwest corner of the grid
     * cell that contains the requested point.
     *
     * @param lats matrix containing latitudes
     * @param lons matrix containing longitudes
     * @param latDeg Latitude we want in degrees
     * @param lonDeg Longitude we want in degrees
     * @return Array of two integers, the indices of longitude and latitude, or
     * null if we could not calculate the indices.
     */
    public int[] getSouthwestCornerIndices(RealMatrix lats, RealMatrix lons, double latDeg, double lonDeg) {
        // Expects the layout getMatrix produces: rows along longitude and columns along latitude,
        // in ascending steps taken from the first two entries. Each matrix therefore needs at
        // least two rows and two columns. Returns null when the shapes differ or the point falls
        // outside the grid.
        if (lats.getColumnDimension() != lons.getColumnDimension()
                || lats.getRowDimension() != lons.getRowDimension()) {
            return null;
        }
        int nr = lons.getRowDimension();
        int nc = lons.getColumnDimension();
        double minLon = lons.getEntry(0, 0);
        double maxLon = lons.getEntry(nr - 1, 0);
        double deltaLon = lons.getEntry(1, 0) - minLon;
        double minLat = lats.getEntry(0, 0);
        double maxLat = lats.getEntry(0, nc - 1);
        double deltaLat = lats.getEntry(0, 1) - minLat;

        /*
            the grid uses longitudes in the 0 to 360 degree range while the requested
            longitude is negative: shift it into the grid's range.
         */
        if ((minLon > 180.0 || maxLon > 180.0) && lonDeg < 0.0) {
            lonDeg += 360.0;
        }

        // Truncates toward zero. With minLon 230.0, step 0.5 and lonDeg -120.0 shifted to 240.0,
        // the index is 20. A point less than one step below the first entry also gives index 0.
        int lonIndex = (int) ((lonDeg - minLon) / deltaLon);
        if (lonIndex < 0 || lonIndex >= nr) {
            return null;
        }
        int latIndex = (int) ((latDeg - minLat) / deltaLat);
        if (latIndex < 0 || latIndex >= nc) {
            return null;
        }

        int[] ia = new int[2];
        ia[0] = lonIndex;
        ia[1] = latIndex;
        return ia;
    }

    private DateTime referenceTime;

    public DateTime getReferenceTime(Grib2Config config) throws IOException {
        if (this.content == null || this.content.length == 0) {
            throw new IOException("byte array not yet defined!!");
        }
        Grib2Record record = getRecord(this.content, config);
        // The reference time arrives as milliseconds since the epoch and is read as UTC. Assumes
        // config matches a record in content. The result is also kept in referenceTime.
        long refTimeMs = record.getId().getRefTime();
        referenceTime = new DateTime(refTimeMs, DateTimeZone.UTC);
        return referenceTime;
    }

    /**
     * Months run 1 to 12. Each call overwrites referenceTime.
     */
    public DateTime getReferenceTime(int yr, int mo, int dom, int hr, int mn, int sc) {
        referenceTime = new DateTime(yr, mo, dom, hr, mn, sc, 0, DateTimeZone.UTC);
        return referenceTime;
    }

    /**
     * Null until one of the other two getReferenceTime methods has run.
     */
    public DateTime getReferenceTime() {
        return this.referenceTime;
    }

    /**
     * Get forecast time from grib2 record in hours.
     *
     * @param config
     * @return Forecast hours
     * @throws IOException byte array not yet defined!!
     */
    public int getForecastTimeHours(Grib2Config config) throws IOException {
        if (this.content == null || this.content.length == 0) {
            throw new IOException("byte array not yet defined!!");
        }
        Grib2Record record = getRecord(this.content, config);
        if (record != null) {
            int fcTime = record.getPDS().getPdsVars().getForecastTime();
            int fcTimeUnit = record.getPDS().getPdsVars().getTimeUnit();
            switch (fcTimeUnit) {
                // Integer division truncates; 90 minutes gives 1 hour.
                case 0:
                    //minute
                    return fcTime / 60;
                case 1:
                    //Hour
                    return fcTime;
                case 2:
                    //Day
                    return fcTime * 24;
                case 10:
                    //3Hour
                    return fcTime * 3;
                case 11:
                    //6Hour
                    return fcTime * 6;
                case 12:
                    //12Hour
                    return fcTime * 12;
                // 5400 seconds gives 1 hour.
                case 13:
                    //Second
                    return fcTime / 3600;
                // Unlisted units are returned unchanged as hours.
                default:
                    //return it as hour
                    return fcTime;
            }
        }
        System.err.print(String.format("caught exception in Grib2Reader.getForecastTimeHours()\n"));
        throw new IOException("specified Grib2Config is not valid");
    }

    /**
     * Return whether this is a control run or not.
     *
     * @param config
     * @return
     */
    public boolean isControlRun(Grib2Config config) throws IOException {
        if (this.content == null || this.content.length == 0) {
            throw new IOException("byte array not yet defined!!");
        }
        Grib2Record record = getRecord(this.content, config);
        // Perturbation number 0 marks the control run. Assumes config matches a record in content.
        return (record.getPDS().getPdsVars().getPerturbationNumber() == 0);
    }

    public Map<GridInfo, Number> getGridInfoMap() {
        return this.gridInfoMap;
    }

    /*
     * Decodes the content by walking the GRIB-2 messages and their sections directly.
     * Each message starts with the characters 'GRIB', carries the edition number 2 in
     * its eighth byte and the total message length as a 64-bit value in the next eight bytes.
     */
    public Map<Integer, Map<String, RealMatrix>> decodeTheHardWay() throws IOException {
        if (this.content == null || this.content.length == 0) {
            throw new IOException("byte array not yet defined!!");
        }
        long recordStart, recordLength, totalByteOff = 0L, remainder;
        Integer ik = 0;
        Parameter par;
        byte sectionNumber, gridDefSource, surfaceType1, fcstTimeUnitIndicator;
        int i, j, yr, mo, dom, hr, mn, sc, gridDefTemplate, rvBits, drBinaryScaleFct,
                drDecimalScaleFct, prodDefTemplate, nVerticalLevels, dataRepTemplate, nLon, nLat,
                cBits, bitMapIndicatorCode, originalFieldTypeCode, bitPackingInfo;
        double decimalScale, binaryScale, lat, lon, lat1, lon1, lat2, lon2, dLat, dLon;
        float drRefValue;
        long numDataPts, numDataPtsSec7BitMap, sectionLength, iLaplSF, forecastTime;
        float surfaceValue1;
        byte[] bitMapArray, sec7contents;
        boolean bitMapRequired;
        Section5Extra sec5xtra;
        StringBuilder sb;
        double[] samplesPerPixel;

        RealMatrix latMtx, lonMtx, dataMtx;
        ProjectionImpl proj;
        Map<String, RealMatrix> mtxMap;

        // Keys are message numbers counted from 0 in file order. A message yields LON_GRID_TAG,
        // LAT_GRID_TAG and parameter matrices only when its data uses representation template 41.
        // For every other template its entry is an empty map.
        Map<Integer, Map<String, RealMatrix>> giantMap = new HashMap<>();
        // Replaced on each call and cleared at every grid definition section. After the call it
        // therefore describes only the last message's grid, and getGridInfoMap returns this same
        // map.
        this.gridInfoMap = new HashMap<>();

        /*
         * walk the grib messages
         */
        while (totalByteOff < content.length) {
            /*
             * find the start of the next message
             */
            recordStart = -1L;
            recordLength = -1L;
            gridDefSource = 0;
            numDataPts = 0L;
            gridDefTemplate = 0;
            proj = null;
            prodDefTemplate = 0;
            par = null;
            numDataPtsSec7BitMap = 0L;
            dataRepTemplate = 0;
            drRefValue = 0.0f;
            binaryScale = 0.0;
            decimalScale = 0.0;
            // Per-message state is reset here so that values from one message never leak into the
            // next. bitMapRequired starts true, and only a bit map indicator of 255 clears it.
            sec5xtra = new Section5Extra();
            bitMapRequired = true;
            bitMapArray = null;
            // Searches one byte at a time. Bytes before or between messages, and whole messages of
            // other editions, are passed over without error. Once fewer than 16 bytes remain, the
            // scan ends and no further message is reported.
            while (recordStart == -1L && totalByteOff < content.length) {
                /*
                 * a message header needs at least 16 bytes
                 */
                if (totalByteOff + 16L > content.length) {
                    totalByteOff = content.length;
                    break;
                }
                /*
                 * check for/match on GRIB id string
                 */
                boolean isSection0 = true;
                for (i = 0; i < 4; ++i) {
                    if (content[(int) totalByteOff + i] != SECTION_0_START[i]) {
                        isSection0 = false;
                        break;
                    }
                }
                if (isSection0) {
                    /*
                     * check the edition number
                     */
                    if (content[(int) totalByteOff + 7] == 2) {
                        recordStart = totalByteOff;
                        recordLength = buildLongFromBytes(content, (int) totalByteOff + 8);
                    }
                }

                if (recordStart == -1L) {
                    ++totalByteOff;
                }
            }

            if (recordStart != -1L) {
                // The shortest message is 20 bytes: the 16-byte header plus the 4-byte end marker.
                // A length running past the content is rejected before any section is read.
                if (recordLength < 20L || recordLength > content.length - recordStart) {
                    throw new IOException(String.format("invalid message length %d at offset %d", recordLength, recordStart));
                }
                mtxMap = new HashMap<>();
                // Skips the 16-byte header: four marker bytes, two reserved bytes, discipline,
                // edition and the eight-byte total length.
                totalByteOff += 16L;
                // Stops four bytes short of the message end, so the closing four-byte end marker
                // is never read as a section. The outer loop then steps over those bytes one at a
                // time while searching for the next message.
                while (totalByteOff < (recordStart + recordLength - 4)) {
                    /*
                     * the first four bytes of each section hold its length
                     */
                    sectionLength = buildUnsignedIntFromBytes(content, (int) totalByteOff);
                    // A section holds at least its four length bytes and its number byte, so 5 is
                    // the smallest valid length. A section that would run past the end of its
                    // message stops the whole decode, and messages already decoded are lost with
                    // it.
                    if (sectionLength < 5L || sectionLength > (recordStart + recordLength) - totalByteOff) {
                        throw new IOException(String.format("invalid section length %d at offset %d", sectionLength, totalByteOff));
                    }
                    totalByteOff += 4L;
                    // From here to the end of the switch, totalByteOff plus remainder always
                    // equals the end of the current section. Every case that moves totalByteOff
                    // forward subtracts the same amount from remainder, and the closing
                    // totalByteOff += remainder then lands on the next section's length field.
                    // Reads at totalByteOff + n that do not move the offset leave remainder alone.
                    // Example: a 72-byte section starting at offset 16 gives totalByteOff 20 and
                    // remainder 68 here, and 20 + 68 = 88 is where the next section starts.
                    remainder = sectionLength - 4;
                    sectionNumber = content[(int) totalByteOff];
                    if (sectionNumber < 1 || sectionNumber > 8) {
                        throw new IOException(String.format("invalid section number %d", sectionNumber));
                    }
                    LOGGER.info(String.format("SECTION %d   length = %d  totalByteOff = %d  remainder = %d",
                            sectionNumber, sectionLength, totalByteOff, remainder));
                    switch (sectionNumber) {
                        case 1: //     Identification Section
                            // Offsets count from the section-number byte. The two-byte year sits
                            // at +8, then month, day, hour, minute and second one byte each.
                            // Single bytes are read signed, which holds because these fields stay
                            // below 128. The result is also stored in referenceTime, so after
                            // decoding it holds the last message's reference time.
                            yr = buildUnsignedShortFromBytes(content, (int) totalByteOff + 8);
                            mo = content[(int) totalByteOff + 10];
                            dom = content[(int) totalByteOff + 11];
                            hr = content[(int) totalByteOff + 12];
                            mn = content[(int) totalByteOff + 13];
                            sc = content[(int) totalByteOff + 14];
                            DateTime rt = getReferenceTime(yr, mo, dom, hr, mn, sc);
                            LOGGER.info(String.format("IDENTIFICATION SECTION:\n\treference time = %s  built from %d,%d,%d,%d,%d,%d",
                                    rt, yr, mo, dom, hr, mn, sc));
                            break;
                        case 2: //  Local Use Section
                            break;
                        case 3: //  Grid Definition Section
                            ++totalByteOff;
                            --remainder;
                            gridDefSource = content[(int) totalByteOff];
                            ++totalByteOff;
                            --remainder;
                            numDataPts = buildUnsignedIntFromBytes(content, (int) totalByteOff);
                            totalByteOff += 4L;
                            remainder -= 4L;
                            // Only source 0 is accepted. Any other value aborts the whole decode,
                            // including messages already decoded.
                            if (gridDefSource != 0) {
                                throw new IOException("irregular grid type not supported");
                            }
                            // Cleared before getProjection fills it, so that keys from an earlier
                            // message cannot survive. For example, LAT_2 from a lat/lon grid would
                            // otherwise remain when the next grid is Lambert conformal, which does
                            // not set it.
                            this.gridInfoMap.clear();
                            /*
                            skip the next 2 bytes, then read the 2 bytes identifying the grid definition template
                             */
                            totalByteOff += 2L;
                            remainder -= 2L;
                            gridDefTemplate = buildUnsignedShortFromBytes(content, (int) totalByteOff);
                            totalByteOff += 2L;
                            remainder -= 2L;
                            // Holds the template bytes from section octet 15 to the end of the
                            // section. getProjection counts its offsets from the first of these
                            // bytes.
                            byte[] sec3Remainder = new byte[(int) remainder];
                            for (i = 0; i < (int) (remainder); ++i) {
                                sec3Remainder[i] = content[(int) totalByteOff + i];
                            }
                            proj = getProjection(gridDefTemplate, sec3Remainder, this.gridInfoMap);
                            sb = new StringBuilder();
                            sb = sb.append(String.format("GRID DEFINITION SECTION:  # data pts = %d  template = %d\n",
                                    numDataPts, gridDefTemplate));
                            sb = sb.append("\tGridInfo entries:\n");
                            for (GridInfo gi : this.gridInfoMap.keySet()) {
                                sb = sb.append(String.format("\t\t%s\t", gi.name()));
                                Number n = this.gridInfoMap.get(gi);
                                if (n instanceof Integer) {
                                    sb = sb.append(String.format("%d\n", (Integer) n));
                                } else if (n instanceof Double) {
                                    sb = sb.append(String.format("%.9f\n", (Double) n));
                                } else if (n instanceof Byte) {
                                    sb = sb.append(String.format("%d\n", (Byte) n));
                                }
                            }
                            sb = sb.append("\n");
                            LOGGER.info(sb.toString());
                            break;
                        case 4: //     Product Definition Section
                            // next 2 bytes identify #vertical coordinates -- must be zero
                            ++totalByteOff;
                            --remainder;
                            nVerticalLevels = buildUnsignedShortFromBytes(content, (int) totalByteOff);
                            totalByteOff += 2L;
                            remainder -= 2L;
                            if (nVerticalLevels != 0) {
                                throw new IOException(String.format("# vertical levels %d not supported - should be zero", nVerticalLevels));
                            }
                            // next 2 bytes identify product definition template -- must equal zero
                            prodDefTemplate = buildUnsignedShortFromBytes(content, (int) totalByteOff);
                            if (prodDefTemplate != 0) {
                                throw new IOException(String.format("product definition template %d not supported - should be zero", prodDefTemplate));
                            }
                            totalByteOff += 2L;
                            remainder -= 2L;
                            // Category and number are the two bytes right after the template
                            // number. An unknown pair throws and ends the whole decode rather than
                            // skipping this message.
                            par = Parameter.getByCatAndNumber(content[(int) totalByteOff], content[(int) totalByteOff + 1]);
                            if (par == null) {
                                throw new IOException(String.format("parameter cat %d, num %d unknown",
                                        content[(int) totalByteOff], content[(int) totalByteOff + 1]));
                            }
                            // forecast time unit and forecast time
                            fcstTimeUnitIndicator = content[(int) totalByteOff + 8];
                            forecastTime = buildUnsignedIntFromBytes(content, (int) totalByteOff + 9);
                            // type and value of the first fixed surface
                            surfaceType1 = content[(int) totalByteOff + 13];
                            // The raw four-byte surface value is logged as it stands, so 50000 is
                            // shown as 50000.0.
                            int srfBits = (int) buildUnsignedIntFromBytes(content, (int) totalByteOff + 15);
                            surfaceValue1 = srfBits;
                            sb = new StringBuilder();
                            sb = sb.append(String.format("PRODUCT DEFINITION SECTION:  template = %d\n", prodDefTemplate));
                            sb = sb.append(String.format("\tparameter: %s ; %d ; %d\n", par.name(), par.getCategory(), par.getNumber()));
                            sb = sb.append(String.format("\tsurface:  type = %d  value = %.6f\n", surfaceType1, surfaceValue1));
                            sb = sb.append(String.format("\tfcst time: %d  indicator: %d\n\n", forecastTime, fcstTimeUnitIndicator));
                            LOGGER.info(sb.toString());
                            break;
                        case 5: //     Data Representation Section
                            //next four octets represent the number of data points specified in section 7
                            ++totalByteOff;
                            --remainder;
                            numDataPtsSec7BitMap = buildUnsignedIntFromBytes(content, (int) totalByteOff);
                            totalByteOff += 4L;
                            remainder -= 4L;
                            // next two octets represent the data representation template
                            dataRepTemplate = buildUnsignedShortFromBytes(content, (int) totalByteOff);
                            totalByteOff += 2L;
                            remainder -= 2L;
                            // Templates 1 and 200 stop the whole decode. Every other number is
                            // accepted here, even when no later step uses its data.
                            if (dataRepTemplate == 1) {
                                throw new IOException("data representation template 1 is not supported");
                            } else if (dataRepTemplate == 200) {
                                throw new IOException("data representation template 200 is not supported");
                            }
                            // reference value (IEEE 32-bit float)
                            rvBits = (int) buildUnsignedIntFromBytes(content, (int) totalByteOff);
                            // The (int) cast keeps all 32 bits, so Float.intBitsToFloat sees the
                            // stored pattern; 0x41200000 gives 10.0.
                            drRefValue = Float.intBitsToFloat(rvBits);
                            totalByteOff += 4L;
                            remainder -= 4L;
                            // binary scale factor
                            drBinaryScaleFct = (int) buildUnsignedShortFromBytes(content, (int) totalByteOff);
                            // The top bit is the sign: 0x0003 gives binaryScale 8.0, 0x8003 gives 0.125.
                            if (drBinaryScaleFct > 0x7FFF) drBinaryScaleFct = 0x8000 - drBinaryScaleFct;
                            binaryScale = Math.pow(2.0, drBinaryScaleFct);
                            totalByteOff += 2L;
                            remainder -= 2L;
                            // decimal scale factor
                            drDecimalScaleFct = (int) buildUnsignedShortFromBytes(content, (int) totalByteOff);
                            // Signed the same way; D = 2 gives decimalScale 100.0, by which
                            // decoded values are divided.
                            if (drDecimalScaleFct > 0x7FFF) drDecimalScaleFct = 0x8000 - drDecimalScaleFct;
                            decimalScale = Math.pow(10.0, drDecimalScaleFct);
                            totalByteOff += 2L;
                            remainder -= 2L;
                            // number of bits for representing each number in section 7
                            bitPackingInfo = (int) content[(int) totalByteOff];
                            totalByteOff += 1L;
                            remainder -= 1L;
                            // type of the original field values
                            originalFieldTypeCode = (int) content[(int) totalByteOff];
                            totalByteOff += 1L;
                            remainder -= 1L;

                            sb = new StringBuilder();
                            sb = sb.append(String.format("DATA REPRESENTATION SECTION:  template = %d\n", dataRepTemplate));
                            sb = sb.append(String.format("\tref = %.9f   bin expt = %d   dec expt = %d\n", drRefValue, drBinaryScaleFct, drDecimalScaleFct));
                            sb = sb.append(String.format("\tbitPackingInfo = %d\toriginal field type code = %d\n\n", bitPackingInfo, originalFieldTypeCode));
                            LOGGER.info(sb.toString());

                            // totalByteOff now sits just past the original field type byte, where
                            // the template-specific fields begin. The reads below do not advance
                            // it, so the remainder skip after the switch covers them.
                            switch (dataRepTemplate) {
                                //process section5 template beyond the common bits
                                case 0: // data representation is grid point data with simple packing
                                    break;
                                case 2:
                                case 3:
                                    sec5xtra.groupSplitMethod = (byte) content[(int) totalByteOff];
                                    sec5xtra.missingValueMgmt = (byte) content[(int) totalByteOff + 1];
                                    sec5xtra.missingValueSubs1o = buildUnsignedIntFromBytes(content, (int) totalByteOff + 2);
                                    sec5xtra.missingValueSubs2o = buildUnsignedIntFromBytes(content, (int) totalByteOff + 6);
                                    sec5xtra.numGroups = buildUnsignedIntFromBytes(content, (int) totalByteOff + 10);
                                    sec5xtra.refValGroupWidth = content[(int) totalByteOff + 14];
                                    sec5xtra.refValGroupLength = buildUnsignedIntFromBytes(content, (int) totalByteOff + 15);
                                    sec5xtra.groupLengthIncr = (byte) content[(int) totalByteOff + 19];
                                    sec5xtra.trueLengthLastGroup = buildUnsignedIntFromBytes(content, (int) totalByteOff + 20);
                                    sec5xtra.numBitsScaledGroupLength = (byte) content[(int) totalByteOff + 24];
                                    if (dataRepTemplate == 3) {
                                        sec5xtra.orderSpatialDif = (byte) content[(int) totalByteOff + 25];
                                        sec5xtra.numBytesExtraDescriptors = (byte) content[(int) totalByteOff + 26];
                                    }
                                    break;
                                case 4:
                                    sec5xtra.fltPtPrecisionCode = (byte) content[(int) totalByteOff - 10];
                                    break;
                                case 40:        // JPEG2000
                                    sec5xtra.compressionType = (byte) content[(int) totalByteOff];
                                    sec5xtra.compressionRatio = (byte) content[(int) totalByteOff + 1];
                                    break;
                                case 50:
                                case 61:
                                    // the coefficient is stored as IEEE 32-bit float bits
                                    cBits = (int) buildUnsignedIntFromBytes(content, (int) totalByteOff - 1);
                                    sec5xtra.coefficient = (float) Float.intBitsToFloat(cBits);
                                    break;
                                case 51:
                                    iLaplSF = buildUnsignedIntFromBytes(content, (int) totalByteOff - 1);
                                    sec5xtra.laplacianScaleFct = 0.000001 * iLaplSF;
                                    sec5xtra.Js = buildUnsignedIntFromBytes(content, (int) totalByteOff + 3);
                                    sec5xtra.Ks = buildUnsignedIntFromBytes(content, (int) totalByteOff + 7);
                                    sec5xtra.Ms = buildUnsignedIntFromBytes(content, (int) totalByteOff + 11);
                                    sec5xtra.Ts = buildUnsignedIntFromBytes(content, (int) totalByteOff + 15);
                                    sec5xtra.precisionUnpacked = (byte) content[(int) totalByteOff + 16];
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 6: //  Bit Map Section
                            ++totalByteOff;
                            --remainder;
                            bitMapIndicatorCode = (int) content[(int) totalByteOff];
                            // indicator 255 (read as signed byte -1) means no bit map applies
                            if (bitMapIndicatorCode == -1) {
                                // Only indicator 0 copies a bit map. Any other value besides 255
                                // leaves bitMapRequired true with bitMapArray null, which the log
                                // below reports as no bit map.
                                bitMapRequired = false;
                            } else if (bitMapIndicatorCode == 0) {
                                ++totalByteOff;
                                --remainder;
                                // Copies from the byte after the indicator to the end of the
                                // section.
                                bitMapArray = new byte[(int) remainder];
                                for (i = 0; i < remainder; ++i) {
                                    bitMapArray[i] = content[(int) totalByteOff + i];
                                }
                            }
                            sb = new StringBuilder();
                            sb = sb.append(String.format("BIT MAP SECTION:  bit map required = %s\n", bitMapRequired));
                            if (bitMapRequired && bitMapArray != null) {
                                sb = sb.append("bit map array:\t");
                                for (i = 0; i < bitMapArray.length; ++i) {
                                    sb = sb.append(String.format("%d ", bitMapArray[i]));
                                }
                                sb = sb.append("\n\n");
                            } else {
                                sb = sb.append("\tNO BIT MAP\n\n");
                            }
                            LOGGER.info(sb.toString());

                            break;
                        case 7: //  Data Section
                            ++totalByteOff;
                            --remainder;
                            sec7contents = new byte[(int) remainder];
                            for (i = 0; i < remainder; ++i) {
                                sec7contents[i] = content[(int) totalByteOff + i];
                            }
                            switch (dataRepTemplate) {
                                // Only PNG-packed data is turned into matrices; other templates
                                // leave mtxMap empty for this message.
                                case 41: //PNG in section 7
                                    PNGDecoder pd = new PNGDecoder(new ByteArrayInputStream(sec7contents));
                                    BufferedImage bi = pd.decodeImage();
                                    Raster r = bi.getData();
                                    int nb = r.getNumBands();
                                    samplesPerPixel = new double[nb];
                                    int wd = bi.getWidth(), ht = bi.getHeight();
                                    // These unboxing casts need NX and NY stored as Integer and
                                    // the other six keys as Double, all set by section 3 of this
                                    // message. Only the plain and rotated lat/lon templates store
                                    // all eight keys. For other templates a missing key throws
                                    // NullPointerException.
                                    nLat = (int) this.gridInfoMap.get(GridInfo.NY);
                                    nLon = (int) this.gridInfoMap.get(GridInfo.NX);
                                    lat1 = (double) this.gridInfoMap.get(GridInfo.LAT_1);
                                    lon1 = (double) this.gridInfoMap.get(GridInfo.LON_1);
                                    lat2 = (double) this.gridInfoMap.get(GridInfo.LAT_2);
                                    lon2 = (double) this.gridInfoMap.get(GridInfo.LON_2);
                                    dLat = (double) this.gridInfoMap.get(GridInfo.INCR_LAT);
                                    dLon = (double) this.gridInfoMap.get(GridInfo.INCR_LON);
                                    // Multiplies in long so that large grids cannot overflow:
                                    // 70000 by 70000 is 4.9e9, past the int range. The check keeps
                                    // the loops below from asking for pixels the image does not
                                    // have.
                                    if (nLat <= 0 || nLon <= 0 || (long) nLat * (long) nLon > (long) wd * (long) ht) {
                                        throw new IOException(String.format("grid dimensions %d x %d do not fit image of %d x %d",
                                                nLon, nLat, wd, ht));
                                    }
                                    sb = new StringBuilder();
                                    sb = sb.append(String.format("DATA SECTION:   image width = %d, height = %d\n", wd, ht));
                                    sb = sb.append(String.format("\thow does that compare with nLat, nLon?  %d, %d\n", nLat, nLon));
                                    sb = sb.append(String.format("\tlatitude  parameters from grid: %.6f to %.6f in steps of %.6f\n",
                                            lat1, lat2, dLat));
                                    sb = sb.append(String.format("\tlongitude parameters from grid: %.6f to %.6f in steps of %.6f\n",
                                            lon1, lon2, dLon));
                                    LOGGER.info(sb.toString());
                                    // These matrices are nLat rows by nLon columns, the reverse of
                                    // getMatrix, which puts longitude on rows.
                                    latMtx = new Array2DRowRealMatrix(nLat, nLon);
                                    lonMtx = new Array2DRowRealMatrix(nLat, nLon);
                                    dataMtx = new Array2DRowRealMatrix(nLat, nLon);
                                    double decoded;
                                    int latx;
                                    String valueKey = par.toString();
                                    int[][] data16 = (int[][]) null;
                                    if (pd.is16bit()) {
                                        data16 = pd.get16bitData();
                                    }
                                    // Image row i runs southward from lat1 in steps of dLat. latx
                                    // mirrors it so that matrix row 0 is the southernmost row.
                                    // With lat1 55.0, dLat 0.01 and nLat 3500, image row 0 at 55.0
                                    // lands in matrix row 3499.
                                    for (i = 0; i < nLat; ++i) {
                                        lat = lat1 - i * dLat;
                                        latx = (nLat - 1) - i;
                                        for (j = 0; j < nLon; ++j) {
                                            lon = lon1 + (j * dLon);
                                            // Longitudes above 180 are folded into the -180 to 180
                                            // range; 230.0 becomes -130.0.
                                            if (lon > 180.0) {
                                                lon -= 360.0;
                                            }
                                            latMtx.setEntry(latx, j, lat);
                                            lonMtx.setEntry(latx, j, lon);
                                            decoded = 0.0;
                                            if (data16 != (int[][]) null) {
                                                // Value = (R + X * 2^E) / 10^D. With R 0, X 250, E 0
                                                // and D 1 this gives 25.0. The 16-bit samples are
                                                // read as data16[j][i], x first.
                                                decoded = (drRefValue + (data16[j][i] * binaryScale)) / decimalScale;
                                                if (decoded > 0) {
                                                    LOGGER.fine(String.format("...from 16-bit data: %d at i,j = %d,%d  lat,lon = %.4f,%.4f  decoded value: %.6f",
                                                            data16[j][i], i, j, lat, lon, decoded));
                                                } else {
                                                    // Negative raw samples are forced to 0 and logged.
                                                    // Zero or negative decoded values from nonnegative
                                                    // samples are kept as they are.
                                                    if (data16[j][i] < 0) {
                                                        decoded = 0.00;
                                                        LOGGER.warning(String.format("...NEGATIVE at i,j = %d,%d  lat,lon = %.4f,%.4f  value = %d", i, j, lat, lon, data16[j][i]));
                                                    }
                                                }
                                            } else {
                                                // use the 8-bit data
                                                samplesPerPixel = r.getPixel(j, i, samplesPerPixel);
                                                // Only band 0 is used, and a negative sample is made
                                                // positive before scaling.
                                                if (samplesPerPixel[0] < 0.0) {
                                                    samplesPerPixel[0] *= -1.0;
                                                }

                                                // Value = (R + X * 2^E) / 10^D, as for the 16-bit
                                                // samples: with R 0, sample 9, E 0 and D 0 this gives
                                                // 9.0. Negative results are clamped to 0 below.
                                                decoded = (drRefValue + (samplesPerPixel[0] * binaryScale)) / decimalScale;
                                                if (decoded < 0.0) {
                                                    decoded = 0.0;
                                                }
                                                if (decoded > 0.0) {
                                                    LOGGER.fine(String.format("...from 8-bit data: %.1f at i,j = %d,%d  lat,lon = %.4f,%.4f  decoded value: %.6f",
                                                            samplesPerPixel[0],
                                                            i, j, lat, lon, decoded));
                                                }
                                            }
                                            dataMtx.setEntry(latx, j, decoded);
                                        }
                                    }
                                    // Swapped so that LAT_1 is the latitude of matrix row 0 and
                                    // LAT_2 that of the last row, given lat2 equals lat1 - (nLat -
                                    // 1) * dLat.
                                    this.gridInfoMap.put(GridInfo.LAT_1, lat2);
                                    this.gridInfoMap.put(GridInfo.LAT_2, lat1);
                                    mtxMap.put(LON_GRID_TAG, lonMtx);
                                    mtxMap.put(LAT_GRID_TAG, latMtx);
                                    mtxMap.put(valueKey, dataMtx);

                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    // move on to the next section
                    totalByteOff += remainder;
                }
                if (giantMap.containsKey(ik)) {
                    LOGGER.info(String.format("giant matrix map already contains %d", ik));
                } else {
                    giantMap.put(ik, mtxMap);
                }
                // Advances for every message found, including those that produced no matrices, so
                // keys follow message order in the file.
                ++ik;
            } else {
                LOGGER.fine("no records found!");
            }
        }
        return giantMap;
    }

    /**
     * Reads eight bytes big-endian from startAt and throws NumberFormatException when fewer than
     * eight remain. Example: 00 00 00 00 00 00 04 D2 gives 1234.
     */
    protected long buildLongFromBytes(byte[] arr, int startAt) throws NumberFormatException {
        if (startAt + 8 > arr.length) {
            throw new NumberFormatException(String.format("cannot build long from array of %d bytes starting at position %d",
                    arr.length, startAt));
        }
        long out = 0L;
        int i, iShift, leftShiftBy;
        long ul;
        iShift = 0;
        for (i = startAt; i < (startAt + 8); ++i) {
            leftShiftBy = 7 * 8 - (iShift * 8);
            if (arr[i] < 0) {
                ul = (0x07F & arr[i]);
                out |= (ul << leftShiftBy);
                if (i != startAt) {
                    out |= (1 << (leftShiftBy + 7));
                }
            } else {
                out |= (arr[i] << leftShiftBy);
            }
            ++iShift;
        }
        return out;
    }

    /**
     * Reads four bytes big-endian into a long, so the full range 0 to 4294967295 stays positive:
     * 00 00 01 F4 gives 500, and FF FF FF FF gives 4294967295. Throws NumberFormatException when
     * fewer than four bytes remain. Callers needing float bits cast the result to int, which keeps
     * the 32-bit pattern.
     */
    protected long buildUnsignedIntFromBytes(byte[] arr, int startAt) throws NumberFormatException {
        if (startAt + 4 > arr.length) {
            throw new NumberFormatException(String.format("cannot build long from array of %d bytes starting at position %d",
                    arr.length, startAt));
        }
        long out = 0L;
        int i, iShift, leftShiftBy;
        long ul;
        iShift = 0;
        for (i = startAt; i < (startAt + 4); ++i) {
            leftShiftBy = 3 * 8 - (iShift * 8);
            // Java bytes are signed, so a byte with its top bit set is split into its low seven
            // bits plus a separately set top bit; 0xF4 contributes 116 + 128 = 244.
            if (arr[i] < 0) {
                ul = (0x07F & arr[i]);
                out |= (ul << leftShiftBy);
                out |= (1L << (leftShiftBy + 7));
            } else {
                out |= (arr[i] << leftShiftBy);
            }
            ++iShift;
        }
        return out;
    }

    /**
     * Reads two bytes big-endian into the range 0 to 65535: 07 E1 gives 2017, and FF FF gives
     * 65535. Throws NumberFormatException when fewer than two bytes remain.
     */
    protected int buildUnsignedShortFromBytes(byte[] arr, int startAt) throws NumberFormatException {
        if (startAt + 2 > arr.length) {
            throw new NumberFormatException(String.format("cannot build long from array of %d bytes starting at position %d",
                    arr.length, startAt));
        }
        int out = 0;
        int i, iShift, leftShiftBy;
        int ui;

        iShift = 0;
        for (i = startAt; i < (startAt + 2); ++i) {
            leftShiftBy = 8 - (iShift * 8);
            if (arr[i] < 0) {
                ui = 0x07F & (int) arr[i];
                out |= (ui << leftShiftBy);
                out |= (1 << (leftShiftBy + 7));
            } else {
                out |= (arr[i] << leftShiftBy);
            }
            ++iShift;
        }
        return out;
    }

    /**
     * assume byte array is positioned to be read
     *
     * @param template grid definition template number
     * @param rmdr remaining bytes of the grid definition section
     * @param gridInfoMap map to fill with the grid information
     * @return
     * @throws IOException
     */
    protected ProjectionImpl getProjection(int template, byte[] rmdr, Map<GridInfo, Number> gridInfoMap) throws IOException {
        // Fills gridInfoMap with the keys its template provides and returns the matching
        // projection. Offsets into rmdr count from section 3 octet 15, so offset 16, read as nLon,
        // is octet 31. Throws IOException for a null map or an unknown template. Known templates
        // without a case below, such as stretched or variable-resolution lat/lon, return null.
        if (gridInfoMap == null) {
            throw new IOException("grid information map must not be null");
        }
        double lat1, lon1, lat2, lon2, scale, latR, lonR, latin1, latin2, Rsph, A, B1, K, latDrad, cosLatGC, d, REkm;
        int nLon, nLat, iref;
        GridTypes gridType = GridTypes.getByCode(template);
        if (gridType == null) {
            throw new IOException(String.format("grid template %d not understood", template));
        }
        switch (gridType) {
            case LAT_LON_BASIC:
                nLon = (int) buildUnsignedIntFromBytes(rmdr, 16);
                nLat = (int) buildUnsignedIntFromBytes(rmdr, 20);
                gridInfoMap.put(GridInfo.NX, nLon);
                gridInfoMap.put(GridInfo.NY, nLat);

                lat1 = BASE_INT_TO_DEG * buildSignMagnitudeIntFromBytes(rmdr, 32);
                lon1 = BASE_INT_TO_DEG * buildSignMagnitudeIntFromBytes(rmdr, 36);
                gridInfoMap.put(GridInfo.LAT_1, lat1);
                gridInfoMap.put(GridInfo.LON_1, lon1);

                lat2 = BASE_INT_TO_DEG * buildSignMagnitudeIntFromBytes(rmdr, 41);
                lon2 = BASE_INT_TO_DEG * buildSignMagnitudeIntFromBytes(rmdr, 45);
                gridInfoMap.put(GridInfo.LAT_2, lat2);
                gridInfoMap.put(GridInfo.LON_2, lon2);

                double dLon = BASE_INT_TO_DEG * buildUnsignedIntFromBytes(rmdr, 49);
                double dLat = BASE_INT_TO_DEG * buildUnsignedIntFromBytes(rmdr, 53);
                gridInfoMap.put(GridInfo.INCR_LAT, dLat);
                gridInfoMap.put(GridInfo.INCR_LON, dLon);
                // Stored as a signed Byte, so flag values of 128 and above appear negative.
                gridInfoMap.put(GridInfo.SCAN_MODE, rmdr[57]);
                return new LatLonProjection("latLonProj", new ProjectionRect(lat1, lon1, lat2, lon2));

            case LAT_LON_ROTATED:
                nLon = (int) buildUnsignedIntFromBytes(rmdr, 16);
                nLat = (int) buildUnsignedIntFromBytes(rmdr, 20);
                gridInfoMap.put(GridInfo.NX, nLon);
                gridInfoMap.put(GridInfo.NY, nLat);

                lat1 = BASE_INT_TO_DEG * buildUnsignedIntFromBytes(rmdr, 32);
                lon1 = BASE_INT_TO_DEG * buildUnsignedIntFromBytes(rmdr, 36);
                gridInfoMap.put(GridInfo.LAT_1, lat1);
                gridInfoMap.put(GridInfo.LON_1, lon1);

                lat2 = BASE_INT_TO_DEG * buildUnsignedIntFromBytes(rmdr, 41);
                lon2 = BASE_INT_TO_DEG * buildUnsignedIntFromBytes(rmdr, 45);
                gridInfoMap.put(GridInfo.LAT_2, lat2);
                gridInfoMap.put(GridInfo.LON_2, lon2);

                dLon = BASE_INT_TO_DEG * buildUnsignedIntFromBytes(rmdr, 49);
                dLat = BASE_INT_TO_DEG * buildUnsignedIntFromBytes(rmdr, 53);
                gridInfoMap.put(GridInfo.INCR_LAT, dLat);
                gridInfoMap.put(GridInfo.INCR_LON, dLon);
                gridInfoMap.put(GridInfo.SCAN_MODE, rmdr[57]);

                double latSP = BASE_INT_TO_DEG * buildUnsignedIntFromBytes(rmdr, 58); // Latitude of the southern pole of projection
                double lonSP = BASE_INT_TO_DEG * buildUnsignedIntFromBytes(rmdr, 62); // Longitude of the southern pole of projection
                double ra = BASE_INT_TO_DEG * buildUnsignedIntFromBytes(rmdr, 66);    // Angle of rotation of projection
                return new RotatedLatLon(latSP, lonSP, ra);

            case MERCATOR:

                nLon = (int) buildUnsignedIntFromBytes(rmdr, 16);
                nLat = (int) buildUnsignedIntFromBytes(rmdr, 20);
                gridInfoMap.put(GridInfo.NX, nLon);
                gridInfoMap.put(GridInfo.NY, nLat);

                lat1 = BASE_INT_TO_DEG * buildUnsignedIntFromBytes(rmdr, 24);
                lon1 = BASE_INT_TO_DEG * buildUnsignedIntFromBytes(rmdr, 28);
                gridInfoMap.put(GridInfo.LAT_1, lat1);
                gridInfoMap.put(GridInfo.LON_1, lon1);

                lat2 = BASE_INT_TO_DEG * buildUnsignedIntFromBytes(rmdr, 37);
                lon2 = BASE_INT_TO_DEG * buildUnsignedIntFromBytes(rmdr, 41);
                gridInfoMap.put(GridInfo.LAT_2, lat2);
                gridInfoMap.put(GridInfo.LON_2, lon2);

                gridInfoMap.put(GridInfo.SCAN_MODE, rmdr[45]);

                // Mercator increments come in thousandths of a metre; a raw 12000000 gives
                // 12000.0.
                double dLonMeters = BASE_INT_TO_METERS * buildUnsignedIntFromBytes(rmdr, 50);
                double dLatMeters = BASE_INT_TO_METERS * buildUnsignedIntFromBytes(rmdr, 54);
                gridInfoMap.put(GridInfo.INCR_LAT, dLatMeters);
                gridInfoMap.put(GridInfo.INCR_LON, dLonMeters);

                double latD = BASE_INT_TO_DEG * buildUnsignedIntFromBytes(rmdr, 33);
                gridInfoMap.put(GridInfo.LAT_D, latD);

                return new Mercator(lon1, latD);

            case TRANSVERSE_MERCATOR:

                nLon = (int) buildUnsignedIntFromBytes(rmdr, 16);
                nLat = (int) buildUnsignedIntFromBytes(rmdr, 20);
                gridInfoMap.put(GridInfo.NX, nLon);
                gridInfoMap.put(GridInfo.NY, nLat);

                latR = BASE_INT_TO_DEG * buildUnsignedIntFromBytes(rmdr, 24);
                lonR = BASE_INT_TO_DEG * buildUnsignedIntFromBytes(rmdr, 28);
                gridInfoMap.put(GridInfo.LAT_REF, latR);
                gridInfoMap.put(GridInfo.LON_REF, lonR);

                gridInfoMap.put(GridInfo.SCAN_MODE, rmdr[45]);

                // Transverse Mercator lengths use hundredths of a metre instead; a raw 250000
                // gives 2500.0.
                dLonMeters = BASE_INT_TO_METERS_TM * buildUnsignedIntFromBytes(rmdr, 46);
                dLatMeters = BASE_INT_TO_METERS_TM * buildUnsignedIntFromBytes(rmdr, 50);
                gridInfoMap.put(GridInfo.INCR_LAT, dLatMeters);
                gridInfoMap.put(GridInfo.INCR_LON, dLonMeters);

                double falseE = BASE_INT_TO_METERS_TM * buildUnsignedIntFromBytes(rmdr, 37);
                double falseN = BASE_INT_TO_METERS_TM * buildUnsignedIntFromBytes(rmdr, 41);
                gridInfoMap.put(GridInfo.FALSE_E, falseE);
                gridInfoMap.put(GridInfo.FALSE_N, falseN);

                // scale factor is stored as IEEE 32-bit float bits
                iref = (int) buildUnsignedIntFromBytes(rmdr, 33);
                scale = (double) Float.intBitsToFloat(iref);
                return new TransverseMercator(latR, lonR, scale);

            case POLAR_STEREOGRAPHIC:
                nLon = (int) buildUnsignedIntFromBytes(rmdr, 16);
                nLat = (int) buildUnsignedIntFromBytes(rmdr, 20);
                gridInfoMap.put(GridInfo.NX, nLon);
                gridInfoMap.put(GridInfo.NY, nLat);

                lat1 = BASE_INT_TO_DEG * buildUnsignedIntFromBytes(rmdr, 24);
                lon1 = BASE_INT_TO_DEG * buildUnsignedIntFromBytes(rmdr, 28);
                gridInfoMap.put(GridInfo.LAT_1, lat1);
                gridInfoMap.put(GridInfo.LON_1, lon1);

                latD = BASE_INT_TO_DEG * buildUnsignedIntFromBytes(rmdr, 33);
                gridInfoMap.put(GridInfo.LAT_D, latD);

                double lonV = BASE_INT_TO_DEG * buildUnsignedIntFromBytes(rmdr, 37);
                gridInfoMap.put(GridInfo.LON_V, lonV);

                gridInfoMap.put(GridInfo.SCAN_MODE, rmdr[50]);
                gridInfoMap.put(GridInfo.PROJ_CTR, rmdr[49]);

                dLonMeters = BASE_INT_TO_METERS * buildUnsignedIntFromBytes(rmdr, 41);
                dLatMeters = BASE_INT_TO_METERS * buildUnsignedIntFromBytes(rmdr, 45);
                gridInfoMap.put(GridInfo.INCR_LAT, dLatMeters);
                gridInfoMap.put(GridInfo.INCR_LON, dLonMeters);

                return new Stereographic(latD, lonV, 1.0);

            case LAMBERT_CONFORMAL_CONIC:
                nLon = (int) buildUnsignedIntFromBytes(rmdr, 16);
                nLat = (int) buildUnsignedIntFromBytes(rmdr, 20);
                gridInfoMap.put(GridInfo.NX, nLon);
                gridInfoMap.put(GridInfo.NY, nLat);

                // location of the first grid point
                lat1 = BASE_INT_TO_DEG * buildUnsignedIntFromBytes(rmdr, 24);
                lon1 = BASE_INT_TO_DEG * buildUnsignedIntFromBytes(rmdr, 28);
                gridInfoMap.put(GridInfo.LAT_1, lat1);
                gridInfoMap.put(GridInfo.LON_1, lon1);

                latD = BASE_INT_TO_DEG * buildUnsignedIntFromBytes(rmdr, 33);
                gridInfoMap.put(GridInfo.LAT_D, latD);

                lonV = BASE_INT_TO_DEG * buildUnsignedIntFromBytes(rmdr, 37);
                gridInfoMap.put(GridInfo.LON_V, lonV);

                gridInfoMap.put(GridInfo.SCAN_MODE, rmdr[50]);
                gridInfoMap.put(GridInfo.PROJ_CTR, rmdr[49]);

                dLonMeters = BASE_INT_TO_METERS * buildUnsignedIntFromBytes(rmdr, 41);
                dLatMeters = BASE_INT_TO_METERS * buildUnsignedIntFromBytes(rmdr, 45);
                gridInfoMap.put(GridInfo.INCR_LAT, dLatMeters);
                gridInfoMap.put(GridInfo.INCR_LON, dLonMeters);

                latin1 = BASE_INT_TO_DEG * buildUnsignedIntFromBytes(rmdr, 51);
                gridInfoMap.put(GridInfo.LAT_IN1, latin1);

                latin2 = BASE_INT_TO_DEG * buildUnsignedIntFromBytes(rmdr, 55);
                gridInfoMap.put(GridInfo.LAT_IN2, latin2);

                // earth radius and axes are stored as scaled integers, each after its one-byte scale factor
                Rsph = buildUnsignedIntFromBytes(rmdr, 2) / Math.pow(10.0, rmdr[1] & 0xFF);
                A = buildUnsignedIntFromBytes(rmdr, 7) / Math.pow(10.0, rmdr[6] & 0xFF);
                B1 = buildUnsignedIntFromBytes(rmdr, 12) / Math.pow(10.0, rmdr[11] & 0xFF);
                // In kilometres: a radius of 6371229.0 gives 6371.229, which the LambertConformal
                // constructor below takes as the earth radius.
                REkm = 0.001 * Rsph;
                // for oblate spheroid earth shapes use the radius at latitude latD
                if (rmdr[0] == 2 || rmdr[0] == 3 || rmdr[0] == 4 || rmdr[0] == 5 || rmdr[0] == 7 || rmdr[0] == 9) {
                    // For the listed shapes, the radius is the distance from the earth's centre to
                    // the ellipse at latD, using geocentric latitude atan(K^2 tan latD) with K =
                    // B1 / A. At latD 0 with A 6378137.0 and B1 6356752.3, d equals K and REkm is
                    // 6378.137.
                    K = B1 / A;
                    latDrad = latD * DTOR;
                    cosLatGC = Math.cos(Math.atan(K * K * Math.tan(latDrad)));
                    d = Math.sqrt(1.0 + cosLatGC * cosLatGC * ((K * K) - 1.0));
                    REkm = 0.001 * B1 / d;
                }
                gridInfoMap.put(GridInfo.EARTH_RADIUS, REkm);

                return new LambertConformal(latD, lonV, latin1, latin2, 0, 0, REkm);
        }
        // Reached only for GridTypes codes that have no case above.
        return null;
    }

    /**
     * Reads four bytes big-endian whose top bit is the sign and the other 31 bits the magnitude.
     */
    private long buildSignMagnitudeIntFromBytes(byte[] arr, int startAt) {
        long raw = buildUnsignedIntFromBytes(arr, startAt);
        return (raw & 0x80000000L) != 0L ? -(raw & 0x7FFFFFFFL) : raw;
    }

    private static final String g2name = "c:\\Users\\user\\MRMS_VII_00.50_20170207-223632.grib2";

    public static void main(String[] args) {
        System.out.print("\n\n********* decodeTheHardWay: START ***********\n");
        Grib2Reader reader = new Grib2Reader();
        try {
            // If the file cannot be read, content stays null, and decodeTheHardWay then throws its
            // own IOException, which is logged too. The decoded map is not kept.
            reader.setContent(args.length > 0 ? args[0] : g2name);
        } catch (Exception e) {
            LOGGER.severe("\n********* decodeTheHardWay: END WITH EXCEPTION ***********\n\n");
            LOGGER.severe(e.getMessage());
        }
        try {
            reader.decodeTheHardWay();
        } catch (Exception e) {
            LOGGER.severe("\n********* decodeTheHardWay: END WITH EXCEPTION ***********\n\n");
            LOGGER.severe(e.getMessage());
        }
        System.out.print("\n********* decodeTheHardWay: END ***********\n\n");
    }
}
