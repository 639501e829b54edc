package com.landetia.lightning.geo.datastore;

import com.landetia.circularcache.AbstractCacheFilter;
import com.landetia.lightning.geo.datastore.utils.DSUtils;
import com.landetia.lightning.geo.datastore.utils.LtgFilterVisitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.geotools.data.Query;
import org.geotools.data.store.ContentEntry;
import org.locationtech.jts.geom.Geometry;

/**
 * A feature source backed by the shared cache of all {@link LtgFeature}s
 */
public class LtgFeatureSource extends AbstractLtgSource<LtgFeature>
{
    public LtgFeatureSource(ContentEntry e, Query q)
    {
        super(LtgFeature.LTG_FEATURE_TYPE, e, q);
    }

    /**
     * Window length in minutes, read from the "age" property; 15 when it is absent.
     */
    @Override
    protected final int defaultCacheTimePeriod(Map<String, String> props)
    {
        // default cache time window = 15 minutes
        return DSUtils.getIntParam(props, "age", 15);
    }

    @Override
    protected ListFeatureReader<LtgFeature> getReaderInternal(Query query)
    {
        // Start time for the duration reported to the cache metrics and the trace log.
        final long t1 = System.nanoTime();
        final LtgFilterVisitor qVisitor = applyVisitor(query); // decode given query
        final Map<String, String> props = qVisitor.getProperties(); // get properties

        final Geometry bounds = qVisitor.getBboxesAsGeometry(); // compute combined geometry to search
                                                                // within
        final List<LtgFeature> ltgs;

        // A query with no bounding boxes yields an empty reader without touching the cache or its
        // metrics.
        if (bounds == null)
            ltgs = new ArrayList<>(0); // no actual bounds searched? then return no ltgs
        else
        {
            // The mask can only shrink the search area; an absent or whole-world mask leaves the
            // bounds as they are.
            final Geometry bounds2 = LtgUtils.applyMask(bounds, props.get("mask"));
            final AbstractCacheFilter<LtgFeature> qfilter = toCacheFilter(props, bounds2);

            ltgs = LtgCacheHolder.getCache().select(qfilter); // SELECT from shared cache
            // NOTE: adjust age of all returned ltgs,
            // NOTE: relative to end of time query, not latest time in cache
            for (LtgFeature ltg : ltgs)
                ltg.calcAge(qfilter.getTimeSpan().getEndMillis()); 
            // The duration covers decoding, masking, the cache select and the age adjustment.
            final long durNanos = System.nanoTime() - t1;

            LtgCacheHolder.updateMetrics(durNanos);
            if (log.isTraceEnabled())
                log.trace("LtgCache Query timeSpan={} bounds={} count={} durNanos={}", qfilter.getTimeSpan(), bounds2, ltgs.size(), durNanos);
        }
        return new ListFeatureReader<>(LtgFeature.LTG_FEATURE_TYPE, ltgs);
    }
}
