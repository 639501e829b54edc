package com.landetia.circularcache;

import com.landetia.circularcache.util.JtsGeo;

/**
 * Uses {@link TimeSpan#ALL_TIME ALL_TIME } and 
 * {@link JtsGeo#WHOLE_WORLD whole earth} to select all data.
 */
public final class CacheFilterNoop<T extends PtTime> extends AbstractCacheFilter<T> {

   /**
    * Select all data
    */
   public CacheFilterNoop() {
      // Every item inside the whole-world bounds at any time passes; matchesFilter adds no
      // restriction.
      super(TimeSpan.ALL_TIME, JtsGeo.WHOLE_WORLD);
   }

   @Override
   public boolean matchesFilter( T ptTime ) {
      return true;
   }

}
