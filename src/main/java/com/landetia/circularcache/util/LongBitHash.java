package com.landetia.circularcache.util;

import java.io.Serializable;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

/**
 * Encode/decode lat,lon <--> long hash. Hash holds alternating longitude and
 * latitude bits, one bit per depth level, with cell sizes from 360 degrees
 * down at depth 1.
 */
public final class LongBitHash implements Serializable, Comparable<LongBitHash> {
    /**
     * Depth bounds follow the division tables: at depth 30 there are 1073741824 longitude
     * divisions, which still fits an int position.
     */
    public static final int MIN_DEPTH = 1;
    /**
     * At depth 30 the highest hash bit used is bit 58, so hashes from encodeHash are never
     * negative. valueOf relies on this to reject negative values.
     */
    public static final int MAX_DEPTH = 30;

    /**
     * the index of this is the depth.
     */
    private final static int[] LON_DIVS_FOR_DEPTH = {0, 2, 4, 8, 16, 32, 64,
        128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 131072,
        262144, 524288, 1048576, 2097152, 4194304, 8388608, 16777216, 33554432,
        67108864, 134217728, 268435456, 536870912, 1073741824};

    /**
     * the index of this is the depth, half as many lat divs as lon.
     */
    private final static int[] LAT_DIVS_FOR_DEPTH = {0, 1, 2, 4, 8, 16, 32, 64,
        128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 131072,
        262144, 524288, 1048576, 2097152, 4194304, 8388608, 16777216, 33554432,
        67108864, 134217728, 268435456, 536870912};

    /**
     * the index of this is the depth.
     */
    private static final double[] DEG_SIZE_FOR_DEPTH
            = new double[MAX_DEPTH + 1];
    private static final double[] HALF_SIZE_FOR_DEPTH
            = new double[MAX_DEPTH + 1];

    /**
     * The highest latitude (90.0) and longitude (180.0) use this fractional
     * multiplier instead of 1.0 so they still fall into the last division for
     * the current depth.
     */
    private static final double MAX_FRAC = 0.99999999906867742538;

    static {
        // Index 0 is a placeholder so that the tables can be indexed directly by depth, which
        // starts at 1.
        DEG_SIZE_FOR_DEPTH[0] = 0;
        HALF_SIZE_FOR_DEPTH[0] = 0;
        for (int i = 1; i < DEG_SIZE_FOR_DEPTH.length; i++) {
            // Cells are square. At depth 3, 360/8 gives 45 degrees of longitude, and 180 degrees
            // over 4 latitude divisions is also 45.
            DEG_SIZE_FOR_DEPTH[i] = 360D / LON_DIVS_FOR_DEPTH[i];
            HALF_SIZE_FOR_DEPTH[i] = 0.5D * DEG_SIZE_FOR_DEPTH[i];
        }
    }

    private final long hash;
    private final int depth;

    private LongBitHash(long hash, int depth) {
        this.hash = hash;
        this.depth = depth;
    }

    public long getHash() {
        return hash;
    }

    public int getDepth() {
        return depth;
    }

    /**
     * @param depth logical level of hash from 1 to 30
     * @return degree size (simple square) at this depth
     */
    public static double degSizeForDepth(int depth) {
        // Assertions run only with -ea. Without it, depth 0 returns 0 and other out-of-range
        // depths throw ArrayIndexOutOfBoundsException.
        assert depth >= MIN_DEPTH && depth <= MAX_DEPTH;
        return DEG_SIZE_FOR_DEPTH[depth];
    }

    /**
     * Given a square degree size, this returns the nearest depth level where we
     * have at least one cell per search square, up to depth = 30.
     *
     * @param degSize degree size which should be greater than the size of a
     * depth of 30.
     * @return depth w/ at least one cell per square.
     */
    public static int depthForDegSize(double degSize) {
        assert degSize > 0 && degSize <= 360D;

        // Above 180 degrees no depth has a cell that large, so the coarsest depth is used.
        if (degSize > DEG_SIZE_FOR_DEPTH[MIN_DEPTH]) {
            return MIN_DEPTH;
        }

        if (degSize <= DEG_SIZE_FOR_DEPTH[MAX_DEPTH]) {
            return MAX_DEPTH;
        }

        // Returns the deepest depth whose cell is still at least degSize across. For example, 50
        // fits under 180 and 90 but not 45, giving depth 2; an exact 90 also gives depth 2.
        int prevDepth = 0;
        for (int depth = MIN_DEPTH; depth <= MAX_DEPTH; depth++) {
            if (DEG_SIZE_FOR_DEPTH[depth] < degSize) {
                return prevDepth;
            }
            prevDepth = depth;
        }
        return prevDepth;
    }

    /**
     * Low lat position from [0 to LAT_DIVS_FOR_DEPTH[depth]-1]
     *
     * @param latitude degs from -90.0 to +90
     * @param depth logical depth 1 to 30
     * @return low lat position from [0 to LAT_DIVS_FOR_DEPTH[depth]-1]
     */
    static int latPos(double latitude, int depth) {
        double frac;

        if (latitude >= 90.0) {
            frac = MAX_FRAC;
        } else if (latitude < -90.0) {
            // cut slack for overflow
            frac = 0;
        } else {
            frac = (latitude + 90.0) / 180.0;
        }

        // Truncation picks the lower cell. Depth 3 has 4 latitude divisions, so 10 degrees gives
        // 100/180 * 4 = 2.22, which is position 2.
        return (int) (frac * LAT_DIVS_FOR_DEPTH[depth]);
    }

    /**
     * Low lon position from [0 to LON_DIVS_FOR_DEPTH[depth]-1]
     *
     * @param longitude degs from -180.0 to 180.0
     * @param depth logical depth 1 to 30
     * @return Low lon position from [0 to LON_DIVS_FOR_DEPTH[depth]-1]
     */
    static int lonPos(double longitude, int depth) {
        longitude = Bbox.lonLimit(longitude);

        double frac;
        // Anything still at or past either edge is clamped to the last or first division rather
        // than wrapped.
        if (longitude >= 180) {
            frac = MAX_FRAC;

        } else if (longitude <= -180) {
            // cut some slack for overflow
            frac = 0;
        } else {
            frac = (longitude + 180) / 360D;
        }

        // Depth 3 has 8 divisions, so 10 degrees gives 190/360 * 8 = 4.22, which is position 4.
        return (int) (frac * LON_DIVS_FOR_DEPTH[depth]);
    }

    /**
     * @param latitude degs from -90.0 to +90
     * @param longitude degs from -180.0 to 180.0
     * @param depth logical depth 1 to 30
     * @return hash
     */
    public static long encodeHash(double latitude, double longitude,
            int depth) {
        assert depth > 0 && depth < MAX_DEPTH + 1;

        int latPos = latPos(latitude, depth);
        int lonPos = lonPos(longitude, depth);

        // Longitude bit i goes to hash bit 2i and latitude bit i to bit 2i+1; latitude has one bit
        // fewer because it has half the divisions. At depth 2, the point 10,10 has lonPos 2, which
        // sets bit 2, and latPos 1, which sets bit 1, giving hash 6.
        long hash = 0;

        for (int i = 0; i < depth; i++) {
            // Shift binds tighter than &, so this is (1 << i) & lonPos. The result is widened to
            // long before the next shift, so bits up to 58 fit.
            long bit = 1 << i & lonPos;

            hash |= bit << i;
        }
        int max = depth - 1;
        for (int i = 0; i < max; i++) {
            long bit = 1 << i & latPos;

            hash |= bit << (i + 1);
        }

        return hash;
    }

    public static LongBitHash encodeToObject(double latitude, double longitude,
            int depth) {
        return new LongBitHash(encodeHash(latitude, longitude, depth), depth);
    }

    /**
     * Point is the middle of the hash part.
     */
    public static double[] decodeToLatLon(long hash, int depth) {

        // The order is latitude then longitude, the reverse of decodeToBbox. Hash 6 at depth 2 has
        // lower corner 0,0, plus half of 90, giving 45,45.
        return new double[]{
            decodeToLowerLat(hash, depth) + HALF_SIZE_FOR_DEPTH[depth],
            decodeToLowerLon(hash, depth) + HALF_SIZE_FOR_DEPTH[depth]
        };
    }

    public static Point decodeToPoint(long hash, int depth) {
        return JtsGeo.newPoint(decodeToLowerLat(hash, depth)
                + HALF_SIZE_FOR_DEPTH[depth],
                decodeToLowerLon(hash, depth)
                + HALF_SIZE_FOR_DEPTH[depth]);
    }

    /**
     * @param hash hash coding an area
     * @param depth depth
     * @return double[] XMin,YMin,XMax,YMax,
     */
    public static double[] decodeToBbox(long hash, int depth) {
        final double llat = decodeToLowerLat(hash, depth);
        final double llon = decodeToLowerLon(hash, depth);

        // Longitude comes first (x before y), unlike decodeToLatLon.
        return new double[]{llon, llat, llon + DEG_SIZE_FOR_DEPTH[depth],
            llat + DEG_SIZE_FOR_DEPTH[depth]};
    }

    public static Envelope decodeToEnvelope(long hash, int depth) {
        final double llat = decodeToLowerLat(hash, depth);
        final double llon = decodeToLowerLon(hash, depth);

        // The JTS Envelope constructor takes x1, x2, y1, y2, so the longitude bounds come before
        // the latitude bounds.
        return new Envelope(llon, llon + DEG_SIZE_FOR_DEPTH[depth],
                llat, llat + DEG_SIZE_FOR_DEPTH[depth]);
    }

    public static Polygon decodeToPolygon(long hash, int depth) {
        final double llat = decodeToLowerLat(hash, depth);
        final double llon = decodeToLowerLon(hash, depth);

        return JtsGeo.newGeoRect(llat, llon,
                llat + DEG_SIZE_FOR_DEPTH[depth],
                llon + DEG_SIZE_FOR_DEPTH[depth]);
    }

    /**
     * @return lat degs from -90.0 to +90
     */
    static double decodeToLowerLat(long hash, int depth) {
        // Position 1 of the 2 latitude divisions at depth 2 gives frac 0.5 and a lower edge of 0
        // degrees.
        double frac = 1.0 * decodeToLatPos(hash, depth)
                / LAT_DIVS_FOR_DEPTH[depth];
        return 180 * frac - 90;
    }

    /**
     * @return lon degs from -180.0 to 180.0
     */
    static double decodeToLowerLon(long hash, int depth) {
        double frac = 1.0 * decodeToLonPos(hash, depth)
                / LON_DIVS_FOR_DEPTH[depth];

        return 360 * frac - 180D;
    }

    /**
     * @return low pos from [0 to LAT_DIVS_FOR_DEPTH[depth]-1]
     */
    static int decodeToLatPos(long hash, int depth) {
        int latPos = 0;
        int max = depth - 1;
        // Reads only the odd bits, depth-1 of them, mirroring encodeHash. Hash bits beyond the
        // depth are ignored.
        for (int i = 0; i < max; i++) {
            long bit = 1L << (2 * i + 1);

            if ((hash & bit) == bit) {
                latPos |= 1 << i;
            }
        }
        return latPos;
    }

    /**
     * @return low pos from [0 to LON_DIVS_FOR_DEPTH[depth]-1]
     */
    static int decodeToLonPos(long hash, int depth) {
        int lonPos = 0;
        // The even bits 0, 2, ... 2(depth-1) carry longitude.
        for (int i = 0; i < depth; i++) {
            long bit = 1L << (2 * i);

            if ((hash & bit) == bit) {
                lonPos |= 1 << i;
            }
        }
        return lonPos;
    }

      /**
     * Point is the middle of the hash part.
     */
    public double[] toLatLon() {

        return decodeToLatLon(hash,depth);
    }

    public Point toPoint() {
        return decodeToPoint(hash,depth);

    }

    /**
     * @return double[] XMin,YMin,XMax,YMax,
     */
    public double[] toBbox() {
       return decodeToBbox(hash,depth);
    }

    public Envelope toEnvelope() {
        return decodeToEnvelope(hash,depth);
    }

    public Polygon toPolygon() {
        return decodeToPolygon(hash,depth);
   }

    /**
     * First depth then hash
     */
    @Override
    public int compareTo(LongBitHash brh) {
        // Greater depth sorts first; within one depth the order is ascending hash. The result is 0
        // exactly when equals is true, so the ordering is consistent with equals.
        int res;
        if (hash == brh.hash && depth == brh.depth) {
            res = 0;
        } else if (depth > brh.depth) {
            res = -1;
        } else if (depth < brh.depth) {
            res = 1;
        } else if (hash < brh.hash) {
            res = -1;
        } else {
            res = 1;
        }

        return res;
    }

    /**
     * 32 bit hash code formed by folding together the long hash and the depth
     */
    @Override
    public int hashCode() {
        int hc = 7;
        // Folds the high 32 bits onto the low ones so that bits above 31 still affect the result.
        hc = 97 * hc + (int) (this.hash ^ (this.hash >>> 32));
        hc = 97 * hc + this.depth;
        return hc;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final LongBitHash other = (LongBitHash) obj;
        return this.hash == other.hash && this.depth == other.depth;
    }

    @Override
    public String toString() {
        // Hex without leading zeros, for example "6/2" for hash 6 at depth 2. valueOf reads this
        // form back.
        return Long.toHexString(hash) + '/' + depth;
    }

    /**
     *
     * @param hexHashSlashDepth string formatted as hex hash + '/' + decimal
     * depth, as produced by {@link #toString()}
     * @return LongBitHash, or null for a null or blank string
     * @throws IllegalArgumentException bad input
     */
    public static LongBitHash valueOf(String hexHashSlashDepth)
            throws IllegalArgumentException {

        // Surrounding whitespace is trimmed first, and a blank string gives null rather than an
        // exception.
        if (hexHashSlashDepth == null
                || (hexHashSlashDepth = hexHashSlashDepth.trim()).length() == 0) {
            return null;
        }
        final int idx = hexHashSlashDepth.indexOf('/');
        if (idx == -1) {
            throw new IllegalArgumentException("Invalid string must be hexHash/depth");
        }

        // A NumberFormatException from parsing is itself an IllegalArgumentException. The depth is
        // checked before the hash is parsed.
        final int depth = Integer.parseInt(hexHashSlashDepth.substring(idx + 1), 10);
        if(depth<MIN_DEPTH||depth>MAX_DEPTH){
            throw new IllegalArgumentException("Invalid depth "+ depth) ;
        }

        final long hash = Long.parseLong(hexHashSlashDepth.substring(0, idx), 16);
        // Long.parseLong accepts a leading minus sign, but no depth can produce a negative hash.
        if(hash<0){
           throw new IllegalArgumentException("Invalid hash "+ hash) ;
        }

        return new LongBitHash(hash, depth);
    }

}
