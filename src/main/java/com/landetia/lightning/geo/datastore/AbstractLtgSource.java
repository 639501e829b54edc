package com.landetia.lightning.geo.datastore;

import com.landetia.circularcache.AbstractCacheFilter;
import com.landetia.circularcache.CacheFilterTimeGeom;
import com.landetia.circularcache.TimeSpan;
import com.landetia.circularcache.util.Bbox;
import com.landetia.circularcache.util.DateLineRule;
import com.landetia.circularcache.util.JtsGeo;
import com.landetia.circularcache.util.LongBitHash;
import com.landetia.lightning.geo.datastore.utils.DSUtils;
import com.landetia.lightning.geo.datastore.utils.LtgFilterVisitor;

import java.io.IOException;
import java.text.ParseException;
import java.util.Map;

import org.geotools.data.Query;
import org.geotools.data.store.ContentEntry;
import org.geotools.data.store.ContentFeatureSource;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract class that knows how to return the bounds of a given query; the
 * default implementation gets features via '<code>getReaderInternal()</code>' and
 * iterates them to take the union of their individual bounds. Subclasses need
 * only to implement that method in an efficient manner.
 *
 */
public abstract class AbstractLtgSource<T extends SimpleFeature> extends ContentFeatureSource
{
    /** SLF4J logger. */
    protected final Logger log = LoggerFactory.getLogger(this.getClass());

    /** The single (constant) underlying schema. */
    protected final SimpleFeatureType featureType;

    /**
     * Protected c'tor.
     *
     * @param featureType the one-and-only underlying schema
     * @param entry the feature type entry is the {@link ContentFeatureSource}
     * @param query the underlying query
     */
    protected AbstractLtgSource(SimpleFeatureType featureType, ContentEntry entry, Query query)
    {
        super(entry, query);
        this.featureType = featureType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final LtgDataStore getDataStore()
    {
        // This cast throws ClassCastException if the entry's store is not an LtgDataStore.
        return (LtgDataStore)super.getDataStore();
    }

    /**
     * Abstract method subclass must override, which knows how to query the
     * underlying data source.
     *
     * @param query the underlying query
     * @return feature store iterator
     */
    @Override
    protected abstract ListFeatureReader<T> getReaderInternal(Query query);

    /**
     * Applies the query to the visitor to apply the OGC filters to the query.
     *
     * @param query the underlying query
     * @return visitor
     */
    protected final LtgFilterVisitor applyVisitor(Query query)
    {
        final LtgFilterVisitor filter = new LtgFilterVisitor();
        // The visitor gathers the query parameters while it walks the OGC filter tree. Callers
        // read them from the returned visitor.
        query.getFilter().accept(filter, null);
        return filter;
    }

    /**
     * Converts the map of given arguments to a {@link AbstractCacheFilter} used
     * to search the data store.
     *
     * @param props arguments
     * @param region geometry
     * @return cache filter based on arguments
     */
    protected final AbstractCacheFilter<LtgFeature> toCacheFilter(Map<String, String> props,
        Geometry region)
    {
        // A missing startTime or endTime reaches DSUtils.calcTimeSpan as null, and
        // defaultCacheTimePeriod supplies the fallback period.
        final TimeSpan timeSpan = toTimeSpan(props);
        // A missing classification reads as the empty string, which matches neither case below.
        final String classFilter = DSUtils.getStrParam(props, "classification", "");
        final AbstractCacheFilter<LtgFeature> cacheFilter;
        // Only the exact single letters "C" or "G" (case-sensitive) turn on classification
        // filtering. The letter becomes the classification to exclude, not the one to keep.
        if (classFilter.equals("C") || classFilter.equals("G"))
        {
            cacheFilter = new CacheFilterTimeGeomType(timeSpan, region,
                classFilter.charAt(0)/* 'C' or 'G' */);
        }
        else
        {
            // Any other value, including lowercase letters, filters by time and region only.
            cacheFilter = new CacheFilterTimeGeom<>(timeSpan, region);
        }
        return cacheFilter;
    }

    /**
     * Constructs the time span from the map of query arguments.
     *
     * @param props query arguments
     * @return time span
     * @throws IllegalArgumentException on errors (i.e. invalid format)
     */
    protected final TimeSpan toTimeSpan(Map<String, String> props)
        throws IllegalArgumentException
    {
        final String startTime = props.get("startTime");
        final String endTime = props.get("endTime");
        final int defaultCacheTimePeriod = defaultCacheTimePeriod(props);
        try
        {
            // ParseException is checked, so it is rewrapped as IllegalArgumentException to keep
            // this method's signature unchecked.
            return DSUtils.calcTimeSpan(startTime, endTime, defaultCacheTimePeriod);
        }
        catch (ParseException pe)
        {
            // Make into an illegal argument exception
            throw new IllegalArgumentException(pe);
        }
    }

    /**
     * Returns the default time period to use if not specified. Returns 0 on
     * this base class. Subclasses may override.
     *
     * @param props query parameters
     * @return default time period; 0 on this base class
     */
    protected int defaultCacheTimePeriod(Map<String, String> props)
    {
        return 0;
    }

    /**
     * Returns the polygon representing the exact 'outside rim' of the hash boxes
     * at the given <code>precision</code> from the lower-left corner
     * to the upper right corner
     *
     * @param bounds of interest (i.e. all lightning within this envelope)
     * @param precision hash precision
     * @return the outer rim polygon
     */
    protected final Polygon outerEnvelope(Geometry bounds, int precision)
    {
        // Bbox arrays are ordered minLon, minLat, maxLon, maxLat. Crossing the date line is
        // disallowed, so min stays below max.
        double[] bbox = Bbox.fromEnvelope(
            bounds.getEnvelopeInternal(), DateLineRule.DISALLOW_CROSS);
        double minLon = bbox[0];
        double minLat = bbox[1];
        double maxLon = bbox[2];
        double maxLat = bbox[3];
        // encodeHash and newGeoRect take latitude first, unlike the bbox array.
        final long lowLeftHash  = LongBitHash.encodeHash(minLat, minLon, precision);
        // Snaps the lower-left corner outward to the lower-left of the hash cell that contains it.
        bbox = LongBitHash.decodeToBbox(lowLeftHash, precision);
        minLon = bbox[0];
        minLat = bbox[1];
        final long upRightHash = LongBitHash.encodeHash(maxLat, maxLon, precision);
        // Snaps the upper-right corner outward to that cell's upper-right, so the result always
        // covers the input bounds.
        bbox = LongBitHash.decodeToBbox(upRightHash, precision);
        maxLon = bbox[2];
        maxLat = bbox[3];
        return JtsGeo.newGeoRect(minLat, minLon, maxLat, maxLon);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean canFilter()
    {
        // Tells the base class that readers already apply the query filter, so it does not filter
        // a second time.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean canRetype()
    {
        // Tells the base class that readers handle attribute retyping themselves.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final ReferencedEnvelope getBoundsInternal(Query query)
    {
        // With no features, this stays an empty envelope in the schema's CRS.
        final ReferencedEnvelope bounds = new ReferencedEnvelope(
            getSchema().getCoordinateReferenceSystem());
        // try-with-resources closes the reader, which also clears its backing list.
        try (ListFeatureReader<T> featureReader = getReaderInternal(query))
        {
            while (featureReader.hasNext())
            {
                final SimpleFeature feature = featureReader.next();
                bounds.include(feature.getBounds());
            }
        }
        return bounds;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final int getCountInternal(Query query) throws IOException
    {
        // The count is the full list size, read without iterating the features.
        final ListFeatureReader<?> reader = getReaderInternal(query);
        return reader.getSize();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final SimpleFeatureType buildFeatureType()
    {
        // Always the fixed schema given to the constructor, whatever entry or query is passed.
        return featureType;
    }
}
