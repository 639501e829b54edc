/*
 * Lists each storm feature column as a pair of SQL column name and Java attribute class, in a
 * fixed declaration order that the list helpers rely on. The helpers cut values() to a prefix or
 * pick a subset, then join the names into delimited lists for insert statements. The binder and
 * the feature type builder walk the same constants, so column names line up across the SQL, the
 * bound parameters and the schema.
 */
package com.landetia.lightning.futurelightning.data;

import java.util.Arrays;
import java.util.Date;

import org.locationtech.jts.geom.Geometry;

/**
 * Enum of the columns in the feature insert statements.
 *
 */
public enum FeatureColumn {

  // Geometry
  THE_GEOM("the_geom", Geometry.class),

  // Storm table columns
  STORM_ID("storm_id", Integer.class),
  COARSE_TIME("coarse_time", Date.class),
  FINE_TIME("fine_time", Date.class),

  FC_COARSE_TIME("fc_coarse_time", Date.class),
  FC_FINE_TIME("fc_fine_time", Date.class),

  FEATURE_TYPE("feature_type", String.class),
  STRIKE_COUNT("strike_count", Integer.class),

  AGE_IN_MIN("age_in_min", Integer.class), VEL_X("vel_x", Float.class), VEL_Y("vel_y", Float.class),

  DISCHG_LAST_TIME_STEP("dischg_last_time_step", Integer.class),
  NEGCG_LAST_TIME_STEP("negcg_last_time_step", Integer.class),
  POSCG_LAST_TIME_STEP("poscg_last_time_step", Integer.class),
  NEGIC_LAST_TIME_STEP("negic_last_time_step", Integer.class),
  POSIC_LAST_TIME_STEP("posic_last_time_step", Integer.class),

  MAX_HORIZON_MINUTES("max_horizon_minutes", Integer.class),

  VELOCITY_RELIABILITY("velocity_reliability", Integer.class),

  CTR_LAT("ctr_lat", Float.class), CTR_LON("ctr_lon", Float.class),

  NEG_CG_STROKES_LAST_TIMESTEP("negcg_strokes_last_timestep", Integer.class),
  POS_CG_STROKES_LAST_TIMESTEP("poscg_storkes_last_timestep", Integer.class),
  NEG_IC_PULSES_LAST_TIMESTEP("negic_pulses_last_timestep", Integer.class),
  POS_IC_PULSES_LAST_TIMESTEP("posic_pulses_last_timestep", Integer.class),
  NEG_ICP_PUREIC_LAST_TIMESTEP("negicp_pureic_last_timestep", Integer.class),
  POS_ICP_PUREIC_LAST_TIMESTEP("posicp_pureic_last_timestep", Integer.class),

  /**
   * These are the last three constants, and stormCentroidList drops exactly three from the end, so
   * appending or reordering constants changes what every prefix list holds.
   */
  ORIGIN_OF_DATA("origin", Integer.class), IS_SEVERE("is_severe", Boolean.class), PROBABILITY_LEVEL("probability", Float.class);



  public final String n;
  public final Class c;

  private FeatureColumn(String name_, Class cls) {
    n = name_;
    c = cls;
  }

  /**
   * Only THE_GEOM answers true; callers bind and type the geometry separately and skip it in their
   * column loops.
   */
  public boolean isGeom() {
    return this == THE_GEOM;
  }

  public String getName() {
    return n;
  }

  public Class getClassType() {
    return c;
  }

  // Helper functions to create lists of features
  public static String stormCentroidList(String delim, String colPrefix) {
    FeatureColumn[] cols = FeatureColumn.values();
    // Of the 29 constants this keeps the first 26, everything up to POS_ICP_PUREIC_LAST_TIMESTEP.
    return featureColumnsToList(Arrays.copyOf(cols, cols.length - 3), delim, colPrefix);
  }

  public static String nonStormCentroidList(String delim, String colPrefix) {
    FeatureColumn[] cols = FeatureColumn.values();
    // Keeps the first 20 constants, ending at CTR_LON, so the six stroke and pulse counts and the
    // last three columns are left out.
    return featureColumnsToList(Arrays.copyOf(cols, cols.length - 9), delim, colPrefix);
  }

  public static String stormRiskList(String delim, String colPrefix) {
    return featureColumnsToList(stormRiskSelectedColumns(), delim, colPrefix);
  }

  public static FeatureColumn[] stormRiskSelectedColumns() {
    // The first 20 constants plus the last three, skipping the six stroke and pulse counts, for 23
    // columns in all.
    FeatureColumn[] selectCols =
        {THE_GEOM, STORM_ID, COARSE_TIME, FINE_TIME, FC_COARSE_TIME, FC_FINE_TIME, FEATURE_TYPE, STRIKE_COUNT, AGE_IN_MIN, VEL_X, VEL_Y, DISCHG_LAST_TIME_STEP, NEGCG_LAST_TIME_STEP, POSCG_LAST_TIME_STEP, NEGIC_LAST_TIME_STEP, POSIC_LAST_TIME_STEP, MAX_HORIZON_MINUTES, VELOCITY_RELIABILITY, CTR_LAT, CTR_LON, ORIGIN_OF_DATA, IS_SEVERE, PROBABILITY_LEVEL};
    return selectCols;
  }

  private static String featureColumnsToList(FeatureColumn[] fcs, String delim, String colPrefix) {
    StringBuilder sb = new StringBuilder(256);
    final int n = fcs.length;
    for (int i = 0; i < n; i++) {
      // The delimiter goes before every name but the first, so "," with prefix ":" gives
      // ":the_geom,:storm_id,..." with no trailing comma; an empty array gives an empty string.
      if (i > 0)
        sb.append(delim);
      sb.append(colPrefix).append(fcs[i].n);
    }
    return sb.toString();
  }
}
