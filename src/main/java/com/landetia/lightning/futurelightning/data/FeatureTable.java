/*
 * Names the five storm tables, each with the geometry class its rows carry, and builds a GeoTools
 * feature type in WGS84 for each one once, when the enum initialises. The attributes come from
 * FeatureColumn: the geometry first with the table's own class, then the remaining columns, either
 * the storm-risk subset or the full set.
 */
package com.landetia.lightning.futurelightning.data;

import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Container for enumerating the storm feature tables and constructing the SimpleFeatureTypes
 * corresponding to their Postgis counterparts.
 */
public enum FeatureTable {
  STORM_CENTROID("storm_centroid", Point.class), STORM_PERIMETER("storm_perimeter", MultiPolygon.class), STORM_RISK("storm_risk", Polygon.class), STORM_STRIKES("storm_strikes", MultiPoint.class), STORM_VECTOR("storm_vector", LineString.class);

  private final String tableName;
  private final Class<? extends Geometry> geometryClass;
  private final SimpleFeatureType featureType;

  FeatureTable(String tableName, Class<? extends Geometry> geometryClass) {
    this.tableName = tableName;
    this.geometryClass = geometryClass;
    // Built in the constructor, so getFeatureType returns the same instance on every call.
    this.featureType = FeatureTable.buildFeatureType(tableName, geometryClass);
  }

  public String getTableName() {
    return tableName;
  }

  public Class<? extends Geometry> getGeometryClass() {
    return geometryClass;
  }

  public SimpleFeatureType getFeatureType() {
    return featureType;
  }

  /**
   * Build a SimpleFeatureType from the defined constants.
   */
  private static SimpleFeatureType buildFeatureType(String tableName, Class<? extends Geometry> geometryClass) {
    SimpleFeatureTypeBuilder featureTypeBuilder = new SimpleFeatureTypeBuilder();
    featureTypeBuilder.setName(tableName);
    featureTypeBuilder.setCRS(DefaultGeographicCRS.WGS84);

    // Add the geometry field with specified geometry type
    featureTypeBuilder.add(FeatureColumn.THE_GEOM.getName(), geometryClass);

    // Of the five table names only storm_risk matches, giving it the 22 non-geometry columns of
    // stormRiskSelectedColumns; the other tables get all 28.
    if (tableName.startsWith("storm_risk")) {
      FeatureColumn[] stormRiskSelectCol = FeatureColumn.stormRiskSelectedColumns();
      for (int i = 0; i < stormRiskSelectCol.length; i++) {
        FeatureColumn fc = stormRiskSelectCol[i];
        if (!fc.isGeom())
          featureTypeBuilder.add(fc.getName(), fc.getClassType());
      }
    } else {
      // Add the rest
      for (FeatureColumn fc : FeatureColumn.values()) {
        // THE_GEOM was already added above, so it is skipped here to avoid a duplicate attribute
        // name.
        if (!fc.isGeom())
          featureTypeBuilder.add(fc.getName(), fc.getClassType());
      }
    }

    return featureTypeBuilder.buildFeatureType();
  }



}
