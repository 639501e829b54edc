package com.landetia.circularcache;

/**
 * Data structure holding geospatial points and their time of measurement.
 */
public interface PtTime {

   long getTimeMillis();

   /**
    * Orders items inside a minute bucket; getTimeMillis chooses the bucket.
    */
   long getTimeNanos();

   double getLatDeg();

   double getLonDeg();

}
