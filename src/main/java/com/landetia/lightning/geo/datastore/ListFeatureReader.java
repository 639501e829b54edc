package com.landetia.lightning.geo.datastore;

import java.util.List;

import org.geotools.data.FeatureReader;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Iterator used to extract the individual records from the view of the list of
 * data returned by the list database cache.
 *
 *
 * @param <T> The type of item the reader iterates over.
 */
public class ListFeatureReader<T extends SimpleFeature>
    implements FeatureReader<SimpleFeatureType, SimpleFeature>
{
    /** schema */
    private final SimpleFeatureType featureType;

    /** List of features returned from query */
    private final List<T> list;

    /** index of the next feature to return */
    private int next = 0;

    /**
     * C'tor assigns the list from the view of the underlying wrapped cache.
     *
     * @param featureType the schema of the features
     * @param list query result
     */
    public ListFeatureReader(SimpleFeatureType featureType, List<T> list)
    {
        this.featureType = featureType;
        // The list is kept as given, without a copy, so close() empties the caller's list too.
        this.list = list;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close()
    {
        // After close, hasNext is false and getSize returns 0.
        list.clear();
    }

    /**
     * Returns the size of the underlying list.
     *
     * @return size
     */
    public int getSize()
    {
        // This is the total list size, not the number of features still to read.
        return list == null ? 0 : list.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasNext()
    {
        return (list.isEmpty() ? false : (next < list.size()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SimpleFeature next()
    {
        // There is no bounds check. Calling past the end throws IndexOutOfBoundsException from
        // List.get.
        return list.get(next++);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SimpleFeatureType getFeatureType()
    {
        return featureType;
    }
}
