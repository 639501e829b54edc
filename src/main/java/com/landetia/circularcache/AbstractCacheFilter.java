package com.landetia.circularcache;

import com.landetia.circularcache.util.Bbox;
import com.landetia.circularcache.util.DateLineRule;
import com.landetia.circularcache.util.JtsGeo;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

/**
 * Filters data by {@link #matchesFilter(com.landetia.circularcache.PtTime) } and
 * whether data is within region and time span.
 * <p>
 * @param <T> data type to hold
 */
public abstract class AbstractCacheFilter<T extends PtTime> {

   private final Geometry region;
   private final TimeSpan timeSpan;
   private final Envelope bounds;
   private final double minLat;
   private final double minLon;
   private final double maxLat;
   private final double maxLon;
   private final boolean regionIsBox;

   protected AbstractCacheFilter( TimeSpan timeSpan, Geometry region ) {
      this.region = region;
      this.timeSpan = timeSpan;
      
      // The array is read as minLon, minLat, maxLon, maxLat: indices 0 and 2 are longitudes, 1 and
      // 3 latitudes.
      double[] bb = Bbox.fromEnvelope(region.getEnvelopeInternal(), 
         DateLineRule.DISALLOW_CROSS);
      this.minLat = bb[1];
      this.minLon = bb[0];
      this.maxLat = bb[3];
      this.maxLon = bb[2];
      
      Geometry boundsAsPoly = JtsGeo.newGeoRect(bb);
      // If the region is exactly its bounding rectangle, the envelope test alone decides a match
      // and the costlier covers() test is skipped.
      regionIsBox = region.equalsNorm( boundsAsPoly );
      // Envelope takes x1, x2, y1, y2, so longitudes come first.
      bounds = new Envelope( minLon, maxLon, minLat, maxLat );
   }

   public final Geometry getRegion() {
      return region;
   }

   public final Envelope getBounds() {
      return bounds;
   }

   public final TimeSpan getTimeSpan() {
      return timeSpan;
   }

   public final double getMinLat() {
      return minLat;
   }

   public final double getMinLon() {
      return minLon;
   }

   public final double getMaxLat() {
      return maxLat;
   }

   public final double getMaxLon() {
      return maxLon;
   }

   public final boolean isRegionIsBox() {
      return regionIsBox;
   }

   /**
    * @return true if data item is within filtered bounds of region and time,
    * as well as any user-defined filters.
    */
   public final boolean matches( T ptTime ) {
      // Short-circuit order means matchesFilter only ever sees items already inside the time span
      // and region.
      return matchesTimeAndGeometry( ptTime ) && matchesFilter( ptTime );
   }

   protected final boolean matchesTimeAndGeometry( PtTime ptTime ) { // TODO consider raw lookup?
      boolean match = false;
      // Cheapest test first: time, then the envelope, then the full geometry only when the region
      // is not a box.
      if ( timeSpan.contains(ptTime.getTimeMillis()) ) {
         double lat = ptTime.getLatDeg();
         double lon = ptTime.getLonDeg();
         if ( withinEnvelope( lat, lon ) ) {
            match = regionIsBox ? true : withinComplexGeometry( lat, lon );
         }
      }
      return match;
   }

   /**
    * Override to implement user-defined filter.
    * <p>
    * @param ptTime
    * <p>
    * @return true if ptTime matches filter.
    */
   protected abstract boolean matchesFilter( T ptTime );

   /**
    * Lower bounds are inclusive and upper bounds exclusive, so a point exactly on maxLat or maxLon
    * never matches.
    */
   final boolean withinEnvelope( double latDeg, double lonDeg ) {
      return latDeg >= minLat && lonDeg >= minLon
             && latDeg < maxLat && lonDeg < maxLon;
   }

   final boolean withinComplexGeometry( double latDeg, double lonDeg ) {
      // covers() also accepts points lying on the region's boundary.
      return region.covers( JtsGeo.newPoint(latDeg, lonDeg) );
   }

}
