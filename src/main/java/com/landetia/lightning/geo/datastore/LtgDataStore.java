/*
 * A GeoTools data store that publishes three fixed feature types and builds a matching feature
 * source for each on request. createTypeNames supplies the names, and createFeatureSource maps
 * each name back to a source class, so the two lists must use identical strings. Every source is
 * created with Query.ALL. A static FilterCapabilities set declares which filter kinds are
 * supported.
 */
package com.landetia.lightning.geo.datastore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.geotools.data.Query;
import org.geotools.data.store.ContentDataStore;
import org.geotools.data.store.ContentEntry;
import org.geotools.feature.NameImpl;
import org.geotools.filter.FilterCapabilities;
import org.opengis.feature.type.Name;
import org.opengis.filter.And;
import org.opengis.filter.ExcludeFilter;
import org.opengis.filter.IncludeFilter;
import org.opengis.filter.PropertyIsLike;
import org.opengis.filter.spatial.BBOX;
import org.opengis.filter.spatial.Intersects;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LtgDataStore extends ContentDataStore {

	/** Logger */
	private static final Logger logger = LoggerFactory.getLogger(LtgDataStore.class);

	public LtgDataStore() {
		super();
		logger.debug("Creates LtgDataStore");
	}

	/**
	 * Package-visible and built once in the static block; it lists simple comparisons, AND, BBOX,
	 * Intersects, include/exclude and LIKE filters.
	 */
	static final FilterCapabilities FILTER_CAPABILITIES = new FilterCapabilities();

	static {
		// all simple compares
		FILTER_CAPABILITIES.addAll(FilterCapabilities.SIMPLE_COMPARISONS_OPENGIS);

		// add the AND Filter
		FILTER_CAPABILITIES.addType(And.class);

		// add the BBOX Filter
		FILTER_CAPABILITIES.addType(BBOX.class);
		FILTER_CAPABILITIES.addType(Intersects.class);

		// add the include and exclude filters
		FILTER_CAPABILITIES.addType(IncludeFilter.class);
		FILTER_CAPABILITIES.addType(ExcludeFilter.class);

		FILTER_CAPABILITIES.addType(PropertyIsLike.class);
	}

	/**
	 * Constructs the various feature types names for their corresponding type
	 */
	@Override
	protected List<Name> createTypeNames() {
		// These strings are matched exactly in createFeatureSource; renaming one here without
		// changing the switch makes that type throw.
		final Name typeName1 = new NameImpl("Cached Lightning");
        final Name typeName2 = new NameImpl("Cached Lightning Agg");
        final Name typeName3 = new NameImpl("Ltg Area Mask");

		final List<Name> typeNames = new ArrayList<Name>();
		typeNames.add(typeName1);
        typeNames.add(typeName2);
        typeNames.add(typeName3);

		return typeNames;
	}

	/**
	 * Returns the appropriate feature source based on the type name
	 * 
	 */
	@Override
	protected AbstractLtgSource createFeatureSource(ContentEntry entry) throws IOException {
	    entry.getTypeName();
	    final AbstractLtgSource featureSource;

	    // Any name outside the three published ones is logged and rejected with
	    // IllegalArgumentException rather than returning null.
	    switch (entry.getTypeName()) {
	    case "Cached Lightning":
	        featureSource = new LtgFeatureSource(entry, Query.ALL);
	        break;

	    case "Cached Lightning Agg":
	        featureSource = new LtgFeatureAggSource(entry, Query.ALL);
	        break;

	    case "Ltg Area Mask":
            featureSource = new LtgAreaMaskSource(entry, Query.ALL);
            break;

	    default:
            logger.warn("Unexpected type name: {}", entry.getTypeName());
	        throw new IllegalArgumentException("Unexpected type name: " + entry.getTypeName());
	    }

        return featureSource;
	}
}
