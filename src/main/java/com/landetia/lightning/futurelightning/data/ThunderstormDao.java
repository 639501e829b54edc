package com.landetia.lightning.futurelightning.data;

import com.landetia.futureLtng.gravitational.StormIdGen;

import java.util.List;

import org.joda.time.DateTime;
import org.opengis.feature.simple.SimpleFeature;

/**
 * ThunderstormDao defines the Data Access layer for Geotools SimpleFeatures
 */
public interface ThunderstormDao extends StormIdGen {

  /**
   *
   * Insert the storm features in a single transaction with read committed isolation level.
   * 
   */
  Integer insertInTransaction(FeatureTable featName, List<SimpleFeature> stormFeatures);

  /**
   * 
   * Run the configured SQL after the features have been entered.
   * 
   */
  Integer executeAfterFeatures(DateTime eventTime);

}
