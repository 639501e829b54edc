package com.landetia.circularcache.util;

import org.locationtech.jts.geom.Envelope;

/**
 * Utility methods for bounding box arrays in degrees, ordered minLon, minLat, maxLon, maxLat.
 * Longitudes are limited to [-180, 180] and latitudes to [-90, 90]; the upper longitude 180 is
 * kept so that the whole world stays (-180, -90, 180, 90).
 */
public final class Bbox {

    /** Utility class - no instantiation allowed */
    private Bbox () {}

    /**
     * @param env   Envelope with x = longitude and y = latitude
     * @param rule  Date line rule applied to the result
     * @return The limited bounding box array of the envelope
     */
    public static double[] fromEnvelope (final Envelope env, final DateLineRule rule) {
        return applyLimits (new double[]{env.getMinX(), env.getMinY(), env.getMaxX(), env.getMaxY()}, rule);
    }

    /**
     * @param str   Four numbers "minLon,minLat,maxLon,maxLat" in degrees, separated by commas
     *  and/or whitespace, e.g. "-110,25,-80,50" (or "170,-10,-170,10" crossing the date line)
     * @param rule  Date line rule applied to the result
     * @return The limited bounding box array, or null if str is null or blank
     * @throws IllegalArgumentException if str does not hold exactly four numbers
     */
    public static double[] fromString (final String str, final DateLineRule rule) throws IllegalArgumentException {
        if (str == null || str.trim().isEmpty()) {
            return null;
        }
        final String[] parts = str.trim().split ("[,\\s]+");
        if (parts.length != 4) {
            throw new IllegalArgumentException ("Bounding box needs minLon,minLat,maxLon,maxLat: " + str);
        }
        final double[] bbox = new double[4];
        for (int i = 0; i < 4; i++) {
            // NumberFormatException is an IllegalArgumentException.
            bbox[i] = Double.parseDouble (parts[i]);
        }
        return applyLimits (bbox, rule);
    }

    /**
     * @param bbox  The bounding box array with values in order: minLon, minLat, maxLon, maxLat
     * @param rule  With DISALLOW_CROSS, minLon > maxLon is given the minimum area reading of a box
     *  between the two longitudes (they are swapped); with ALLOW_CROSS it is kept and means the
     *  box crosses the date line.
     * @return A new array with longitudes limited to [-180, 180] and latitudes to [-90, 90], and
     *  minLat <= maxLat; null if bbox is null
     */
    public static double[] applyLimits (final double[] bbox, final DateLineRule rule) {
        if (bbox == null) {
            return null;
        }
        double minLon = lonLimit (bbox[0]);
        double maxLon = lonLimit (bbox[2]);
        if (rule == DateLineRule.DISALLOW_CROSS && minLon > maxLon) {
            final double tmp = minLon;
            minLon = maxLon;
            maxLon = tmp;
        }
        final double lat1 = latLimit (bbox[1]);
        final double lat2 = latLimit (bbox[3]);
        return new double[]{minLon, Math.min (lat1, lat2), maxLon, Math.max (lat1, lat2)};
    }

    /**
     * @param bbox  The bounding box array with values in order: minLon, minLat, maxLon, maxLat
     * @return true if minLon > maxLon, i.e. the box runs east from minLon across the date line
     *  to maxLon
     */
    public static boolean crossesDateLine (final double[] bbox) {
        return bbox[0] > bbox[2];
    }

    /**
     * @param lonDeg
     * @return Longitude truncated to the range [-180, 180]
     */
    public static double lonLimit (final double lonDeg) {
        return Math.max (-180.0, Math.min (180.0, lonDeg));
    }

    /**
     * @param latDeg
     * @return Latitude truncated to the range [-90, 90]
     */
    public static double latLimit (final double latDeg) {
        return Math.max (-90.0, Math.min (90.0, latDeg));
    }

    /**
     * @param bbox  The bounding box array with values in order: minLon, minLat, maxLon, maxLat
     * @param rule  Date line rule applied to bbox first
     * @return The surface area of the box in square kilometers on the spherical earth:
     *  R^2 * (width in radians) * (sin(maxLat) - sin(minLat))
     */
    public static double areaSqKm (final double[] bbox, final DateLineRule rule) {
        final double[] box = applyLimits (bbox, rule);
        double widthDeg = box[2] - box[0];
        if (crossesDateLine (box)) {
            widthDeg += 360.0;
        }
        final double bandSin = Math.sin (Math.toRadians (box[3])) - Math.sin (Math.toRadians (box[1]));
        return JtsGeo.RADIUS_EARTH_KM * JtsGeo.RADIUS_EARTH_KM * Math.toRadians (widthDeg) * bandSin;
    }
}
