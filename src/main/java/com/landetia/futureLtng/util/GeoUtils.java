package com.landetia.futureLtng.util;

import com.landetia.circularcache.util.JtsGeo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.TopologyException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers only; the private constructor blocks instantiation.
 */
public class GeoUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(GeoUtils.class);
    private static final GeometryFactory GEOM_FACT = JtsGeo.GEOM_FACT;
    /**
     * Minimum number of points permissible in a valid polygon: 4
     */
    private static final int MIN_POLY_POINTS = 4;

    private GeoUtils() {
    }

    /**
     * Finds intersecting polygons in the specified collection of
     * polygons, performs a dissolve operation each cluster of
     * intersecting polygons, and outputs a list of the end results
     * (non-intersecting polygons).
     *
     * @param polygons collection of polygons to be processed.
     * @return multi polygon that is a merger of the original inputs.
     */
    public static MultiPolygon intersectAndDissolvePolygons(Collection<Polygon> polygons) {
        // Null or empty input throws, but input whose polygons are all invalid yields an empty
        // MultiPolygon.
        if (null == polygons || polygons.isEmpty()) {
            throw new IllegalArgumentException("missing input");
        }
        // first, trawl through the collection, detecting overlapping
        // polygons and merge them into lists...
        List<IntersectingPolys> listOfIntersecting = new ArrayList<>();

        for (Polygon poly : polygons) {
            // A JTS ring needs at least 4 coordinates, the last repeating the first, so smaller
            // polygons are skipped with a warning.
            if (isInvalid(poly)) {
                LOGGER.warn("INVALID_POLY: {}", null == poly ? null : poly.toText());
                continue;
            }
            // check may also merge several existing clusters when this polygon bridges them.
            if (!check(listOfIntersecting, poly)) {
                listOfIntersecting.add(new IntersectingPolys(poly));
            }
        }
        // second, take the clusters of intersecting polygons and
        // produce one dissolved poly (or non-intersecting poly). The result
        // is a list of non-intersecting polygons, which is then
        // transformed into a single multipoly object...
        List<Polygon> islands = new ArrayList<>(listOfIntersecting.size());
        for (IntersectingPolys interPolys : listOfIntersecting) {
            interPolys.combineTo(islands);
        }
        LOGGER.trace("INTER_DISSOLVE inNum={} outNum={}", listOfIntersecting.size(), islands.size());

        MultiPolygon mp = GEOM_FACT.createMultiPolygon(GeometryFactory.toPolygonArray(islands));
        // The output is always tagged 4326 whatever SRID the inputs carry.
        mp.setSRID(4326);

        return mp;
    }

    private static boolean isInvalid(final Polygon poly) {
        return null == poly || poly.isEmpty() || (poly.getNumPoints() < MIN_POLY_POINTS);
    }

    private static boolean isValid(final Polygon poly) {
        return !isInvalid(poly);
    }

    /**
     * Performs an intersection check of a polygon against a list of
     * islands. Should any (one or more) of the islands in the list
     * intersect the input polygon, said islands are merged into their
     * own island with the input polygon also added.
     *
     * @param islands islands to be modified.
     * @param poly polygon to be tested.
     * @return true if the specified polygon intersects any of the islands.
     */
    private static boolean check(List<IntersectingPolys> islands, Polygon poly) {
        // Every cluster whose check returns true has already appended poly, so join must drop the
        // duplicate copies.
        IntersectingPolys added = null;
        for (Iterator<IntersectingPolys> it = islands.iterator(); it.hasNext();) {
            IntersectingPolys cur = it.next();
            if (cur.check(poly)) {
                // intersects one or more of the polygons in the current island
                // BBOX and poly are already merged ..
                if (null == added) {
                    // first (and possibly only) overlap...
                    added = cur;
                } else {
                    // more than one overlapping island: merge them into one!
                    added.join(cur, poly);
                    // Removing through the iterator avoids ConcurrentModificationException on the
                    // list being walked.
                    it.remove();
                }
            }
        }
        return (null != added);
    }

    public static final class IntersectingPolys {

        /**
         * simple attempt to resolve union failures. Buffer by 1.11m
         */
        private static final double BUFFER_DISTANCE = 0.00001;

        private final List<Polygon> polys = new ArrayList<>();
        private final Envelope bbox;

        public IntersectingPolys(Polygon first) {
            // Copied because getEnvelopeInternal returns the polygon's own cached envelope, which
            // expandToInclude would otherwise mutate.
            bbox = new Envelope(first.getEnvelopeInternal());
            polys.add(first);
        }

        public int size() {
            return polys.size();
        }

        /**
         * Verifies whether the specified polygon intersects this instance,
         * adding it if so.
         *
         * @param poly polygon to be tested against this instance.
         * @return true if 'poly' intersects one or more of this instance's `polys`.
         */
        public boolean check(Polygon poly) {
            boolean added = false;
            final Envelope penv = poly.getEnvelopeInternal();
            // The envelope test is a cheap filter run before the exact per-polygon intersects
            // test.
            if (this.bbox.intersects(penv) && intersectsAny(poly)) {
                polys.add(poly);
                bbox.expandToInclude(penv);
                added = true;
            }
            return added;
        }

        /**
         * Merges this instance in place with another intersecting collection.
         *
         * @param toMerge collection whose polygons are moved into this instance.
         * @param poly polygon shared by both collections, kept only once.
         * @return number of polygons joined.
         */
        public int join(final IntersectingPolys toMerge, Polygon poly) {
            // poly sits in both lists, so it is removed from both and added back once. If toMerge
            // held [a, poly], the result is 2.
            int cnt = 0;
            toMerge.polys.remove(poly);
            polys.remove(poly);
            cnt += toMerge.polys.size();
            polys.addAll(toMerge.polys);
            bbox.expandToInclude(toMerge.bbox);
            cnt++;
            polys.add(poly);
            return cnt;
        }

        private boolean intersectsAny(Polygon poly) {
            int np = polys.size();
            boolean found = false;
            for (int i = 0; i < np; ++i) {
                if (polys.get(i).intersects(poly)) {
                    found = true;
                    break;
                }
            }
            return found;
        }

        private MultiPolygon toMultiPolygon() {
            Polygon[] arr = GeometryFactory.toPolygonArray(polys);
            return GEOM_FACT.createMultiPolygon(arr);
        }

        /**
         * Attempts to union all the polygons managed by this
         * instance.
         *
         * @param dest target to which all valid polys will be added.
         * @return number of added polygons.
         */
        public int combineTo(final Collection<Polygon> dest) {
            int cnt = 0;
            // A single polygon skips the union but is still validated.
            if (size() == 1) {
                // if all that's available is one poly, transfer it...
                cnt += addIfValidPoly(dest, polys.get(0));
            } else {
                try {
                    // union may return a Polygon or a MultiPolygon. addIfValidMultiPoly handles
                    // both through getNumGeometries.
                    cnt += addIfValidMultiPoly(dest, toMultiPolygon().union());
                } catch (TopologyException ue) {
                    // UNION failed, try again with a buffer...
                    try {
                        // Distance is in degrees. 0.00001 degree is about 1.11 m of latitude, so
                        // the fallback output grows slightly.
                        cnt += addIfValidMultiPoly(dest, toMultiPolygon().buffer(IntersectingPolys.BUFFER_DISTANCE));
                    } catch (TopologyException be) {
                        // BUFFER FAILED, Bail
                        LOGGER.warn("UNION_FAILED nPolys={} error={}", polys.size(), be);
                    }
                }
            }
            return cnt;
        }

        private int addIfValidPoly(Collection<Polygon> dest, Geometry geom) {
            Polygon poly;
            int cnt = 0;
            // Lines, points or collections left over from union or buffer are discarded.
            if (geom instanceof Polygon) {
                poly = (Polygon) geom;
                if (isValid(poly)) {
                    dest.add(poly);
                    cnt++;
                }
            }
            return cnt;
        }

        private int addIfValidMultiPoly(Collection<Polygon> dest, Geometry geom) {
            int cnt = 0;
            for (int i = 0; i < geom.getNumGeometries(); i++) {
                cnt += addIfValidPoly(dest, geom.getGeometryN(i));
            }
            return cnt;
        }
    }
}
