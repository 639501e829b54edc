package com.landetia.circularcache;

import java.util.Collection;
import java.util.List;
import java.util.SortedMap;

/**
 * A fixed number of one-minute buckets; being a DataListener, it can be fed directly as the sink
 * of a data source.
 */
public interface MinuteBucketCache<T extends PtTime> extends DataListener<T> {

   /**
    * 1440 one-minute buckets hold one day.
    */
   public static final int DEFAULT_CAPACITY = 1440;

   /**
    * Removes all data from this instance.
    */
   void clear();

   /**
    * @return capacity as defined at construction time
    */
   int getCapacityMins();

   /**
    * @return startMillis and endMillis of this cache instance
    */
   TimeSpan getTimeSpan();

   /**
    * Concurrent method that can add data in any order and will automatically
    * add in correct date-time order.
    *
    * @param dataToCache
    */
   @Override
   void onData( T dataToCache );

   /**
    * Use only when ptPairs presented are all within one minute.
    *
    * @param minuteId please {@link com.landetia.circularcache.util.Calc#toMinute(long) compute minute}
    * @param dataToLoad to load into an existing minute bucket
    * <p>
    * @return number of data actually loaded.
    */
   int loadMinute( int minuteId, Collection<T> dataToLoad );

   /**
    * @return a list of all data which passes a given filter.
    */
   List<T> select( AbstractCacheFilter<T> cacheFilter );

   /**
    * Selects and sends data down to listener.
    * <p>
    * @param cacheFilter
    * @param destination
    */
   void selectInto( AbstractCacheFilter<T> cacheFilter, DataListener<T> destination );

   /**
    * Gets the size stats but for ONLY the minutes where data exist.
    *
    * @return TreeMap minute keys of the time span available, values are the
    *         data count corresponding to the minute.
    */
   SortedMap<Integer, Integer> getMinuteCounts();

}
