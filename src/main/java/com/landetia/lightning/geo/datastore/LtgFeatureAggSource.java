/*
 * Answers gridded lightning queries from the in-memory lightning cache. getReaderInternal
 * decomposes the query with a filter visitor into bounds, depth, an optional mask and time
 * properties. With no bounds it returns an empty reader. Otherwise it searches the cache over an
 * envelope around the bounds and streams each matching flash into an LtgAggDataListener. The
 * listener buckets flashes by location hash into LtgFeatureAgg tiles, and getFeatureList then
 * keeps only tiles touching the masked bounds.
 */
package com.landetia.lightning.geo.datastore;

import com.landetia.circularcache.AbstractCacheFilter;
import com.landetia.circularcache.DataListener;
import com.landetia.circularcache.util.LongBitHash;
import com.landetia.lightning.geo.datastore.utils.DSUtils;
import com.landetia.lightning.geo.datastore.utils.LtgFilterVisitor;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geotools.data.Query;
import org.geotools.data.store.ContentEntry;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 'realtime' Aggregated Lightning feature Source support. The query filter is decomposed into its
 * LtgCache query parts, from which a cache filter is built and the matching lightning is aggregated
 * into grid tiles.
 */
public class LtgFeatureAggSource extends AbstractLtgSource<LtgFeatureAgg> {

    private static final Logger LOG = LoggerFactory.getLogger(LtgFeatureAggSource.class);

    public LtgFeatureAggSource(final ContentEntry entry, final Query query) {
        super(LtgFeatureAgg.LTG_FEATURE_TYPE, entry, query);
    }

    @Override
    protected ListFeatureReader<LtgFeatureAgg> getReaderInternal(final Query query) {
        final long t1 = System.nanoTime();
        final LtgFilterVisitor qVisitor = applyVisitor(query);
        final Map<String, String> props = qVisitor.getProperties();

        Geometry bounds = qVisitor.getBboxesAsGeometry();
        final List<LtgFeatureAgg> featureList;
        // A query with no bbox parts produces no tiles, and the cache is not touched.
        if (bounds == null) {
            featureList = new ArrayList<>(0);
        } else {
            final int depth = DSUtils.getIntParam(props, "depth", LtgFeatureAgg.DEPTH_DEFAULT);
            // The optional "mask" property narrows the requested bounds before any tiling.
            bounds = LtgUtils.applyMask(bounds, props.get("mask"));

            // The cache is searched over this envelope, which is built from bounds and depth,
            // while final output is tested against the narrower bounds in getFeatureList.
            final Polygon outerBox = outerEnvelope(bounds, depth);

            final AbstractCacheFilter<LtgFeature> cacheFilter = toCacheFilter(qVisitor.getProperties(), outerBox);
            final LtgAggDataListener dest = new LtgAggDataListener(bounds, depth,
                    cacheFilter.getTimeSpan().getEndMillis(), defaultCacheTimePeriod(props));
            LtgCacheHolder.getCache().selectInto(cacheFilter, dest);
            featureList = dest.getFeatureList();
            final long durNanos = System.nanoTime() - t1;
            LtgCacheHolder.updateMetrics(durNanos);
            if (log.isTraceEnabled()) {
                log.trace("LtgCache Gridded Query timeSpan={} bounds={} count={} durNanos={}", cacheFilter.getTimeSpan(),
                        bounds, featureList.size(), durNanos);
            }
        }
        return new ListFeatureReader<>(LtgFeatureAgg.LTG_FEATURE_TYPE, featureList);
    }
    @Override
    protected final int defaultCacheTimePeriod(final Map<String, String> props) {
        // The maxAge query property, default 15 minutes, sets the cache time window and also each
        // tile's duration for density.
        return DSUtils.getIntParam(props, LtgFeatureAgg.STR_MAX_AGE, LtgFeatureAgg.AGE_FILTER_DEFAULT);
    }

    public static final class LtgAggDataListener implements DataListener<LtgFeature> {

        private final Geometry outputIntersects;
        private final int depth;
        private final long endTime;
        private final Timestamp endTimestamp;
        private final int durationMinutes;
        /**
         * One tile per location hash at this listener's depth. The first flash in a hash creates
         * the tile and later flashes call update().
         */
        Map<LongBitHash, LtgFeatureAgg> map;

        public LtgAggDataListener(Geometry outputIntersects, int depth, long endTime, int durationMinutes) {
            this.outputIntersects = outputIntersects;
            this.depth = depth;
            this.endTime = endTime;
            this.endTimestamp = new Timestamp(endTime);
            this.durationMinutes = durationMinutes;
            this.map = new HashMap<>();
        }

        @Override
        public void onData(LtgFeature ltg) {
            // Depth sets the hash length and therefore the tile size that flashes are grouped
            // into.
            final LongBitHash lbh = LongBitHash.encodeToObject(ltg.getLatDeg(), ltg.getLonDeg(), depth);
            // Age of the flash relative to endTime, later fed into the tile's min/max age.
            final int age = DSUtils.calcLtgAge(ltg.getTimeNanos(), endTime);
            LtgFeatureAgg ltgAgg = map.get(lbh);
            if (ltgAgg == null) {
                ltgAgg = new LtgFeatureAgg(age, lbh, endTimestamp, durationMinutes);
                map.put(lbh, ltgAgg);
            } else {
                ltgAgg.update(age);
            }
        }

        public List<LtgFeatureAgg> getFeatureList() {
            final List<LtgFeatureAgg> res = new ArrayList<>(map.size());
            for (final LtgFeatureAgg feat : map.values()) {
                // Tiles filled from the wider search envelope may lie outside the requested
                // bounds, so only those whose polygon intersects them are returned.
                if (outputIntersects.intersects(feat.getPolygon())) {
                    res.add(feat);
                }
            }
            return res;
        }
    }
}
