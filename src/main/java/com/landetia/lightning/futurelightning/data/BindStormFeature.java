package com.landetia.lightning.futurelightning.data;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKBConstants;
import org.locationtech.jts.io.WKBWriter;
import org.opengis.feature.simple.SimpleFeature;
import org.skife.jdbi.v2.SQLStatement;
import org.skife.jdbi.v2.sqlobject.Binder;
import org.skife.jdbi.v2.sqlobject.BinderFactory;
import org.skife.jdbi.v2.sqlobject.BindingAnnotation;

/**
 * annotate a dbi interface method param with @BindStormFeature
 */
@BindingAnnotation(BindStormFeature.SFBinderFactory.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface BindStormFeature {

  public static class SFBinderFactory implements BinderFactory {
    @SuppressWarnings("rawtypes")
    @Override
    public SFBinder build(Annotation annotation) {
      // The annotated parameter is bound with every column, as ThunderstormDaoDbi does for all
      // tables but storm_risk.
      SFBinder binder = new SFBinder();
      binder.initializeFeatureArray(FeatureColumn.values());
      return binder;
    }
  }

  public static class SFBinder implements Binder<BindStormFeature, SimpleFeature> {
    // For utilizing PostGIS's default techniques, we use a "extended WKB
    // format," or EWKB.

    private final WKBWriter ewkbWriter = new WKBWriter(2, WKBConstants.wkbNDR, true);

    private FeatureColumn[] featureArray;

    /**
     * Copies the entries so later changes to the caller's array do not change which columns get
     * bound.
     */
    public void initializeFeatureArray(FeatureColumn[] fa) {
      featureArray = new FeatureColumn[fa.length];
      for (int i = 0; i < fa.length; i++)
        featureArray[i] = fa[i];
    }

    @Override
    public void bind(SQLStatement<?> q, BindStormFeature bind, SimpleFeature sf) {
      // Special handling for geometry
      Geometry geom = (Geometry) sf.getAttribute("the_geom");
      byte[] ewkb = null;
      if (geom != null) {
        ewkb = ewkbWriter.write(geom);
      }
      // The geometry is always bound as EWKB under the_geom, whether or not the column list holds
      // it; a missing geometry binds SQL NULL.
      q.bind(FeatureColumn.THE_GEOM.getName(), ewkb);

      // Bind the rest of feature attributes
      for (int i = 0; i < featureArray.length; i++) {
        FeatureColumn fc = featureArray[i];
        // The geometry was already bound above.
        if (!fc.isGeom()) {
          q.dynamicBind(fc.getClassType(), fc.getName(), sf.getAttribute(fc.getName()));
        }
      }
    }
  }

}
