package com.landetia.circularcache;

import org.locationtech.jts.geom.Geometry;

/**
 * Filters by time span and region only; matchesFilter accepts whatever passes those checks.
 */
public final class CacheFilterTimeGeom<T extends PtTime> extends AbstractCacheFilter<T> {

   public CacheFilterTimeGeom( TimeSpan timeSpan, Geometry region ) {
      super( timeSpan, region );
   }

   /**
    * This default implementation keeps all time-geometry bounded items.
    * <p>
    * @param ptTime
    * <p>
    * @return true
    */
   @Override
   public boolean matchesFilter( T ptTime ) {
      return true;
   }

}
