package com.landetia.circularcache.util;

import com.github.davidmoten.geo.Coverage;
import com.github.davidmoten.geo.GeoHash;
import com.github.davidmoten.geo.LatLong;
import com.github.davidmoten.grumpy.core.Position;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.CoordinateSequenceFactory;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.PrecisionModel;
import org.locationtech.jts.geom.impl.CoordinateArraySequenceFactory;
import org.locationtech.jts.util.GeometricShapeFactory;

/**
 * Library of utility methods for dealing with geographic or geometric
 * data based on the JTS library.
 */
public final class JtsGeo {
    /** GeoHash lengths by approximate cell size */
    final static int HASH_LEN_APPROX_30M = 8;
    final static int HASH_LEN_APPROX_200M = 7;
    final static int HASH_LEN_APPROX_1KM = 6;
    final static int HASH_LEN_APPROX_5KM = 5;

    /**
     * Every geometry built through GEOM_FACT carries this single-precision model.
     */
    public static final PrecisionModel PREC_MODEL = new PrecisionModel (PrecisionModel.FLOATING_SINGLE);
    public static final CoordinateSequenceFactory COORD_FACT = CoordinateArraySequenceFactory.instance();
    /** EPSG SRID of WGS 84 lat/lon coordinates. */
    public static final int SRID = 4326;
    /**
     * Results still get setSRID explicitly below, so every returned geometry reports 4326.
     */
    public static final GeometryFactory GEOM_FACT = new GeometryFactory (PREC_MODEL, SRID, COORD_FACT);
    /** Defines map region of world, not allowing dateline crossing. */
    public static final Polygon WHOLE_WORLD = newGeoRect (-90, -180, 90, 180);
    /**
     * Approximate EARTH_RADIUS as sphere used for computing surface distance.
     */
    static final double RADIUS_EARTH_KM = 6371.01;

    /** Utility class - no instantiation allowed */
    private JtsGeo () {}

    /**
     * @param minLat
     * @param minLon
     * @param maxLat
     * @param maxLon
     * @return The rectangular boundary polygon, dateline crossing not allowed
     */
    public static Polygon newGeoRect (final double minLat, final double minLon, final double maxLat, final double maxLon) {
        // Reorders the latitude-first arguments into the array order minLon, minLat, maxLon,
        // maxLat.
        return newGeoRect (new double[]{minLon, minLat, maxLon, maxLat});
    }

    /**
     * @param minLat
     * @param minLon
     * @param maxLat
     * @param maxLon
     * @return A Polygon, or a MultiPolygon if the rectangle crosses the dateline
     */
    public static Geometry newGeoRectAllowCross (final double minLat, final double minLon, final double maxLat, final double maxLon) {
        return newGeoRectAllowCross (new double[]{minLon, minLat, maxLon, maxLat});
    }

    /**
     * @param bbox  The bounding box array with values in order: minLon, minLat, maxLon, maxLat
     * @return The rectangular boundary polygon of a bounding box definition limited to
     *  lon = [-180, 180), lat = [-90, 90]. If either argument is not within that
     *  range, it will be truncated to the range boundary. If minLon > maxLon, bbox will be
     *  given mininum area interpretation for BboxCrossDateLine = Disallow.
     */
    public static Polygon newGeoRect (double[] bbox) throws IllegalArgumentException {
        Polygon poly = null;
        if (bbox != null) {
            bbox = Bbox.applyLimits (bbox, DateLineRule.DISALLOW_CROSS);
            // NOTE: coordinate order is lon, lat (not lat,lon)
            poly = toPolygonAfterLimits (bbox[1], bbox[0], bbox[3], bbox[2]);
        }
        // A null bbox yields null rather than an exception.
        return poly;
    }

    /**
     * @param bbox  The bounding box array with values in order: minLon, minLat, maxLon, maxLat
     * @return If bbox is null, null is returned. Otherwise, either a Polygon or a MultiPolygon
     *  is returned according to bbox properties. If bbox doesn't cross the dateline (as determined
     *  by Bbox.crossesDateLine()), a Polygon is returned with the boundary described by the given values.
     *  "Left/right" parts of the bbox (with respect to the +-180 dateline), i.e. (-180, maxLon) and
     *  (minLon, 180), become the left and right Polygons of a MultiPolygon that is returned, and the
     *  center portion of the bounding box, if any, is not returned.
     */
    public static Geometry newGeoRectAllowCross (double[] bbox) throws IllegalArgumentException {
        Geometry geom = null;
        if (bbox != null) {
            bbox = Bbox.applyLimits (bbox, DateLineRule.ALLOW_CROSS);
            // toMultiPolygonAfterLimits throws unless minLon >= maxLon, so this branch depends on
            // crossesDateLine reporting true only for such boxes.
            if (Bbox.crossesDateLine (bbox)) {
                geom = toMultiPolygonAfterLimits (bbox[1], bbox[0], bbox[3], bbox[2]);
            } else {
                geom = toPolygonAfterLimits (bbox[1], bbox[0], bbox[3], bbox[2]);
            }
        }
        return geom;
    }


    private static Polygon toPolygonAfterLimits (final double minLat, final double minLon, final double maxLat, final double maxLon) {
        // The ring is in x,y = lon,lat order and is closed by repeating the first corner, as JTS
        // requires of a LinearRing.
        final Polygon poly = GEOM_FACT.createPolygon (GEOM_FACT.createLinearRing (new Coordinate[]{
                new Coordinate (minLon, minLat),
                new Coordinate (minLon, maxLat),
                new Coordinate (maxLon,  maxLat),
                new Coordinate (maxLon, minLat),
                new Coordinate (minLon, minLat)}), null);
        poly.setSRID (SRID);
        return poly;
    }


    private static MultiPolygon toMultiPolygonAfterLimits (final double minLat, final double minLon, final double maxLat, final double maxLon) {
        // Equal longitudes pass and give two halves covering the full width. Example: minLon 170,
        // maxLon -170 give left [-180, -170] and right [170, 180].
        if (minLon < maxLon) {
            throw new IllegalArgumentException ("Cannot create left/right multipolygon - minLon ("
                    + minLon + ") must be > maxLon (" + maxLon + ")");
        }
        final Polygon left = JtsGeo.toPolygonAfterLimits (minLat, -180, maxLat, maxLon);
        final Polygon right = JtsGeo.toPolygonAfterLimits (minLat, minLon, maxLat, 180);
        final MultiPolygon mult = new MultiPolygon (new Polygon[]{left, right}, GEOM_FACT);
        mult.setSRID (SRID);
        return mult;
    }


    /**
     * @param latDeg
     * @param lonDeg
     * @return A Point at the degree location with the correct SRID set. Latitude
     *  range [-90, 90] and longitude range [-180, 180) are accepted and values
     *  exceeding those ranges will be truncated.
     */
    public static Point newPoint (final double latDeg, final double lonDeg) {
        final Coordinate coord = new Coordinate (Bbox.lonLimit (lonDeg), Bbox.latLimit (latDeg));
        final Point point = JtsGeo.GEOM_FACT.createPoint (coord);
        point.setSRID (SRID);
        return point;
    }

    /**
     * @param centerLat
     * @param centerLon
     * @param radiusKm
     * @param segments
     * @return Composes an approximate circle into a Polygon, the JTS way. The inbound
     *  range for lat is [-90, 90] and lon is [-180, 180) - values exceeding those will
     *  be truncated at the boundaries.
     */
    public static Polygon newApproximateCircle (final double centerLat, final double centerLon,
                final double radiusKm, final int segments) {
        final Position ctr = new Position (Bbox.latLimit (centerLat), Bbox.lonLimit (centerLon));
        // Corners of the square enclosing the circle lie radius times sqrt(2) away along the
        // diagonals; bearing 225 is south-west and 45 is north-east. Example: a 10 km radius gives
        // 14.14 km.
        final double distToCorner = radiusKm * Math.sqrt (2);
        final Position botLeft = ctr.predict (distToCorner, 225);
        final Position topRight = ctr.predict (distToCorner, 45);
        // The box is in degrees, so away from the equator it spans more longitude than latitude,
        // and createCircle then yields an ellipse in degree space approximating a ground circle.
        final Envelope box = new Envelope (botLeft.getLon(), topRight.getLon(), botLeft.getLat(), topRight.getLat());
        final GeometricShapeFactory sf = new GeometricShapeFactory (JtsGeo.GEOM_FACT);
        sf.setEnvelope (box);
        // JTS takes this as the total number of points of the outline.
        sf.setNumPoints (segments);
        final Polygon poly = sf.createCircle();
        poly.setSRID (JtsGeo.SRID);
        return poly;
    }

    /**
     * @param point (X, Y)
     * @return  6 character (approx. 1km) GeoHash for the point location
     */
    public static String geoHash1km (final Point point) {
        // JTS points hold x = longitude and y = latitude.
        return geoHash1km (point.getY(), point.getX());
    }

    /**
     * @param lat
     * @param lon
     * @return  6 character (approx. 1km) GeoHash for the lat/lon location
     */
    public static String geoHash1km (final double lat, final double lon) {
        final String hash = GeoHash.encodeHash (lat, lon, HASH_LEN_APPROX_1KM);
        return hash;
    }


    /**
     * @param boundary   A Polygon or MultiPolygon coverage (defined in "latitude (y), longitude (x)"
     *  order) for which relevant GeoHashes are found
     * @param includePoly   If true, the Polygon with coordinates for the hash
     *  is included, otherwise the map's value will be null
     * @return A map containing all 1km geoHashes which intersect the given polygon/multipolygon.
     *  Each map key is the String 1km GeoHash and each associated value is the Polygon described
     *  by the hash, or null if includePoly was set to false. For consistency, a MultiPolygon
     *  is never returned - the geometry for each hash key will always be a Polygon.
     */
    public static Map<String, Polygon> geoHashIntersects1km (final Geometry boundary, final boolean includePoly) {
        // TreeMap keeps the hashes in sorted string order.
        final Map<String, Polygon> hashes = new TreeMap<>();
        final Envelope box = boundary.getEnvelopeInternal();

        // Arguments are the top-left lat/lon, then the bottom-right lat/lon. The cover fills the
        // whole envelope, so cells are filtered below. A dateline-crossing MultiPolygon's envelope
        // spans all longitudes and so covers its full latitude band.
        final Coverage hashCov = GeoHash.coverBoundingBox (box.getMaxY(), box.getMinX(), box.getMinY(), box.getMaxX(), HASH_LEN_APPROX_1KM);
        for (final String hash: hashCov.getHashes()) {
            final Polygon hashBox = newGeoRectFromHash (hash);
            // Drops cells that lie in the envelope but outside the actual boundary.
            if (hashBox.intersects(boundary)) {
                // With includePoly false the cell box is still built for the intersection test,
                // only not kept.
                hashes.put (hash, (includePoly ? hashBox : null));
            }
        } // for
        return hashes;
    }

    /**
     * @param geoHash
     * @return The rectangular Polygon of the cell described by the hash
     */
    public static Polygon newGeoRectFromHash (final String geoHash) {
        final LatLong ll = GeoHash.decodeHash (geoHash);
        final double cellWidthDeg = GeoHash.widthDegrees (geoHash.length());
        final double cellHeightDeg = GeoHash.heightDegrees (geoHash.length());
        final double[] bbox = new double[4];
        // decodeHash returns the cell centre, so half the cell size is taken on each side.
        bbox[0] = ll.getLon() - (cellWidthDeg / 2);
        bbox[1] = ll.getLat() - (cellHeightDeg / 2);
        bbox[2] = ll.getLon() + (cellWidthDeg / 2);
        bbox[3] = ll.getLat() + (cellHeightDeg / 2);
        // Goes through the limiting path, so cells at the world edge are clamped to the valid
        // range.
        return newGeoRect (bbox);
    }


    /**
     * @param overlappingPolys One Polygon or more Polygons that overlap or intersect given by a collection
     * @return The effective union Polygon of the given collection, or null if it is null or empty.
     */
    public static Polygon newUnionPolygon (final Collection<Polygon> overlappingPolys) {
        if (overlappingPolys == null || overlappingPolys.isEmpty()) {
            return null;
        }
        final Polygon[] rectArr = overlappingPolys.toArray (new Polygon[overlappingPolys.size()]);
        // Inputs must union into one connected shape. A disjoint set unions to a MultiPolygon, and
        // the cast then throws ClassCastException.
        final Polygon poly = (Polygon) new GeometryCollection (rectArr, JtsGeo.GEOM_FACT).union();
        poly.setSRID (SRID);
        return poly;
    }


    /**
     * Calculates the great-circle distance between two points in kilometers
     * using the Haversine formula.
     *
     * @param lat1
     * @param lon1
     * @param lat2
     * @param lon2
     * @return  The great-circle distance between two points in kilometers.
     */
    public static double greatCircleDistKm (double lat1, double lon1, double lat2, double lon2) {

        lat1 = Math.toRadians(lat1);
        lat2 = Math.toRadians(lat2);
        lon1 = Math.toRadians(lon1);
        lon2 = Math.toRadians(lon2);

        final double dlon = lon2 - lon1;
        final double dlat = lat2 - lat1;
        // a is the haversine of the central angle, and c is that angle in radians. Example: 1
        // degree of latitude gives about 111.2 km.
        final double a    = sqr (Math.sin (dlat/2)) + Math.cos (lat1) * Math.cos (lat2) * sqr (Math.sin (dlon/2));
        final double c    = 2 * Math.atan2 (Math.sqrt(a), Math.sqrt (1 - a));
        return RADIUS_EARTH_KM * c;
    }

    private static double sqr (final double val) {
        return val * val;
    }
}
