/*
 * Lets GeoTools discover and create the lightning data store through the DataStoreFactorySpi
 * interface. It accepts any parameter map containing the "Cached Lightning" key, which is the key
 * of its single optional parameter. Each createDataStore call returns a fresh LtgDataStore, while
 * the other parameter values are only logged.
 */
package com.landetia.lightning.geo.datastore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.geotools.data.DataAccessFactory;
import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFactorySpi;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LtgDataStoreFactory implements DataStoreFactorySpi {

	/** Logger */
	private static final Logger logger = LoggerFactory.getLogger(LtgDataStoreFactory.class);

	/** Parameter identifying the cached lightning store */
	private static final DataAccessFactory.Param ID_PARAM = new DataAccessFactory.Param("Cached Lightning",
			String.class, "Cached Lightning", false, "Cached Lightning");

	public static final String DATASTORE_NAME = "Lightning DataStore";
	public static final String DATASTORE_DESC = "Cached Lightning DataStore";

	/**
	 * Filled once in the constructor with the single parameter and converted to an array on each
	 * getParametersInfo call.
	 */
	private final List<DataAccessFactory.Param> parameters = new ArrayList<DataAccessFactory.Param>();

	public LtgDataStoreFactory() {
		logger.debug("Creates LtgDataStoreFactory");
		parameters.add(ID_PARAM);
	}

	@Override
	public String getDisplayName() {
		return DATASTORE_NAME;
	}

	@Override
	public String getDescription() {
		return DATASTORE_DESC;
	}

	@Override
	public DataStore createDataStore(Map<String, ?> params) throws IOException {
		logger.info("Creates createDataStore: {}", params);
		// The parameter values are not used, so every store created is the same.
		return new LtgDataStore();
	}

	/**
	 * Creating a new data store is not supported.
	 */
	@Override
	public DataStore createNewDataStore(Map<String, ?> params) throws IOException {
		logger.info("Creates createNewDataStore: {}", params);
		// Callers receive null instead of a store.
		return null;
	}

	@Override
	public DataAccessFactory.Param[] getParametersInfo() {
		return parameters.toArray(new DataAccessFactory.Param[0]);
	}

	@Override
	public boolean canProcess(Map<String, ?> params) {
		// Only the presence of the key is checked; its value, even null, does not matter.
		return params.containsKey("Cached Lightning");
	}

	@Override
	public boolean isAvailable() {
		// The factory has no external dependency to check, so it is always reported as available.
		return true;
	}
}
