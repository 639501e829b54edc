package com.landetia.lightning.geo.datastore;

import com.landetia.circularcache.AbstractCacheFilter;
import com.landetia.circularcache.TimeSpan;

import org.locationtech.jts.geom.Geometry;

/**
 * Filters by time, location, and excluded classification.
 *
 */
public final class CacheFilterTimeGeomType extends AbstractCacheFilter<LtgFeature>
{
    /** distinguishes the classification to exclude */
    private final char excludeClassification;

    /**
     * Public c'tor
     *
     * @param timeSpan specifies acceptable time range
     * @param region specifies region of interest
     * @param excludeClassification the classification to <u>exclude</u>
     */
    public CacheFilterTimeGeomType(TimeSpan timeSpan, Geometry region,
        char excludeClassification)
    {
        super(timeSpan, region);
        this.excludeClassification = excludeClassification;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean matchesFilter(LtgFeature ltg)
    {
        // A feature passes unless its classification equals the excluded character. Ground flashes
        // are classified '+' or '-' (LtgUtils), so excluding 'G' keeps only cloud ('C') flashes.
        return (excludeClassification == 'G' ? ltg.getClassification() == 'C'
            : ltg.getClassification() != excludeClassification);
    }
}
