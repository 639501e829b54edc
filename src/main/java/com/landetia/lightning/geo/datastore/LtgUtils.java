package com.landetia.lightning.geo.datastore;

import com.landetia.circularcache.util.Bbox;
import com.landetia.circularcache.util.DateLineRule;
import com.landetia.circularcache.util.JtsGeo;
import com.landetia.lightning.ld.LD;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.geotools.factory.CommonFactoryFinder;
import org.locationtech.jts.geom.Geometry;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.identity.FeatureId;

/**
 * Utility methods for dealing with LTG and GIS related stuff
 */
public final class LtgUtils
{
    private LtgUtils()
    {}

    /**
     * Seeded from the wall clock, so a fresh process starts above the values an earlier run
     * issued, unless that run issued more IDs than milliseconds have since passed.
     */
    private static final AtomicLong ID_SEQ = new AtomicLong(System.currentTimeMillis());
    private static final FilterFactory2 ff2 = CommonFactoryFinder.getFilterFactory2(null);

    /**
     * Create a new LTG feature with a unique feature ID
     * 
     * @param ld
     *            LTG to wrap
     * @return the new feature
     */
    public static LtgFeature createFeature(LD ld)
    {
        // IDs are unique within the process; e.g. a sequence value of 255 gives "ltg-ff".
        final FeatureId id = ff2.featureId("ltg-" + Long.toHexString(ID_SEQ.incrementAndGet()));
        return new LtgFeature(id, ld);
    }

    /**
     * Classify lightning strike into a C / + / -
     * 
     * @param ld
     *            lightning data
     * @return the classification C (cloud), + (positive), - (negative)
     */
    public static char getClassification(LD ld)
    {
        // Cloud strikes are 'C' whatever their polarity; a ground strike with exactly 0 kA counts
        // as '-'.
        char classification = ld.isCloud() ? 'C' : ((ld.getSignalKA() > 0.00) ? '+' : '-');
        return classification;
    }

    /**
     * WARNING: ONLY good for lat/lon (degrees), assumes NO box wrap around
     * 
     * @param lon
     *            longitude (degrees)
     * @param lat
     *            latitude (degrees)
     * @param minLon
     * @param minLat
     * @param maxLon
     * @param maxLat
     * @return true if coordinate is contained when min <= value <= max
     */
    public static boolean ptWithinBounds(double lon, double lat, double minLon, double minLat, double maxLon, double maxLat)
    {
        // All four edges are inclusive, so a point lying exactly on minLon or maxLat is inside.
        return (lon >= minLon && lon <= maxLon && lat >= minLat && lat <= maxLat);
    }

    /**
     * Intersect a geometry with a mask rectangle
     * 
     * @param geom
     *            initial bbox region
     * @param maskStr
     *            mask boundary region (degrees) or NULL for unmasked
     * @return new intersected GEOM, OR the original unmasked GEOM if there is no mask specified or the mask
     *         covers the whole world
     */
    public static Geometry applyMask(Geometry geom, String maskStr)
    {
        final double[] maskArr = Bbox.fromString(maskStr, DateLineRule.ALLOW_CROSS);
        // A whole-world mask is skipped because intersecting with it would change nothing; the
        // caller gets the same geometry instance back.
        if (maskArr == null || isWorld(maskArr))
            return geom; // no mask needed
        else
        {
            final Geometry macro = JtsGeo.newGeoRectAllowCross(maskArr); // create intersection masking rectangle

            // INTERSECT the existing geometry
            final Geometry geom2 = geom.intersection(macro);
            // Empty when the mask and the bounds do not overlap.
            return geom2;
        }
    }

    /**
     * Check if a given bbox covers the whole world; nulls are also considered to be the entire
     * world
     * 
     * @param box
     * @return true if bbox which represents the whole world (-180 -90 180 90)
     */
    public static boolean isWorld(double[] box)
    {
        // Order is minLon, minLat, maxLon, maxLat; only a box reaching all four world limits
        // counts, e.g. {-180, -90, 180, 90} is the world but {-179, -90, 180, 90} is not.
        if (box == null)
            return true;
        else
            return !(box[0] > -180 || box[1] > -90 || box[2] < 180 || box[3] < 90);
    }

    /**
     * @param props
     * @param keysToTry
     *            keys to try in order
     * @return first non null result found
     */
    public static String tnFirstMatch(Map<String, String> props, String... keysToTry)
    {
        // Null when no keys are given or every key is missing or blank; earlier keys take
        // priority.
        String res = null;
        for (String key : keysToTry)
        {
            res = tn(props, key);
            if (res != null)
                break;
        }
        return res;
    }

    /**
     * convenience method
     * 
     * @param props
     * @param key
     * @return Trimmed Non Null string, or NULL if no value found (= null OR blank / all whitespace)
     */
    public static String tn(Map<String, String> props, String key)
    {
        // A null map behaves like an empty one.
        String res = props == null ? null : props.get(key);
        if (res != null)
        {
            res = res.trim();
            // Whitespace-only values count as absent, e.g. "  " gives null and " 5 " gives "5".
            if (res.length() == 0)
                res = null;
        }
        return res;
    }

}
