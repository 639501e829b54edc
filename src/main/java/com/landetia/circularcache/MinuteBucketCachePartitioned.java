package com.landetia.circularcache;

import com.landetia.circularcache.util.Calc;
import com.landetia.circularcache.util.JtsGeo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.locationtech.jts.geom.Envelope;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Circular, populated in order of added, filtered by one, and only one vertex
 * of the {@link PtTime}, fixed time span with 1 minute buckets.
 * <p>
 * This class is concurrent.
 * <p>
 * @param <T>
 */
public final class MinuteBucketCachePartitioned<T extends PtTime> implements MinuteBucketCache<T> {

   private static final Logger LOG = LoggerFactory.getLogger( MinuteBucketCachePartitioned.class );

   /**
    * First-level [geo]hash on integer. From first 5 bits of geohash
    * into integer. Does not increase partitioning. Rather, this makes it easy
    * to access array index globally corresponding to the header part of
    * geohash. Speeds up select when partition[x] box is completely within query
    * box.
    * <p>
    * The 0-31 count to specify these are in binary 00000 to 11111.
    */
   private static final int[] BITS = {16, 8, 4, 2, 1};

   /**
    * Geohash alphabet truncated at 32 symbols (5 bits) per character.
    * <p>
    * Symbols are ordered by bit-sequence and correspond to the first-level
    * [geo]hash. The first symbol is 0, next 1 and second last is y, last one is
    * z.
    */
   static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

   /**
    * BITS and BASE32 cover exactly five bits, so partitionBits must not exceed 5; 5 bits give 32
    * partitions, one per single geohash character.
    */
   static final int DEFAULT_PARTITION_BITS = 5; // result has max 32 partitions based on bits being partitioned
   static final int INIT_EST_SIZE = 1000;

   private final int capacityMins;
   private final int partitionBits;
   private final int numPartitions;
   private final AtomicLong lastTime;
   private final AtomicInteger lastMin;
   private final MinuteBucketCacheImpl<T>[] caches;
   private final TimedCounter counter;
   private final Envelope[] boxes;

   public MinuteBucketCachePartitioned( int capacityMins ) {
      this( DEFAULT_PARTITION_BITS, capacityMins );
   }

   /**
    * 
    * @param partitionBits there will be (2^<tt>partitionBits</tt>) partitions
    * @param capacityMins
    */
   private MinuteBucketCachePartitioned( int partitionBits, int capacityMins ) {
      this.capacityMins = capacityMins;
      this.partitionBits = partitionBits;
      // Example: 5 bits give 1 << 5 = 32 partitions.
      this.numPartitions = (1 << partitionBits);
      this.lastTime = new AtomicLong( -1L ); // specifies that no data is loaded
      this.lastMin = new AtomicInteger( -1 );
      this.caches = newArray( numPartitions );
      this.boxes = new Envelope[numPartitions];
      this.counter = new TimedCounter( capacityMins );
      for ( int i = 0; i < numPartitions; i++ ) {
         caches[i] = new MinuteBucketCacheImpl<>( capacityMins );
         // Partition i's box is the geohash cell of BASE32[i], the same index firstLevelHash
         // returns for points inside it; index 0 is "0", the south-west cell.
         String hash = BASE32.substring( i, i + 1 ); // single char hash of partition i
         boxes[i] = JtsGeo.newGeoRectFromHash( hash ).getEnvelopeInternal();
      }
   }

   @Override
   public void clear() {
      for (int i = 0; i < numPartitions; i++) {
         caches[i].clear();
      }
      lastTime.set( -1L );
      lastMin.set( -1 );
      counter.clear();
   }

   @Override
   public int getCapacityMins() {
      return capacityMins;
   }

   @Override
   public TimeSpan getTimeSpan() {
      int lastMin = getLastMinuteId();
      TimeSpan span = null;
      // -1 means nothing loaded yet, giving null.
      if ( lastMin > 0 ) {
         // Example: lastMin 2000 and capacity 1440 give the start of minute 561 up to the start of
         // minute 2001.
         long startTs = Calc.startTimestampForMinute( lastMin - capacityMins + 1 );
         long endDs = Calc.startTimestampForMinute( lastMin + 1 ); // end of current value
         span = new TimeSpan( startTs, endDs ); // start inclusive, end exclusive
      }
      return span;
   }

   /**
    * Adds data to the partition of its location and updates the last time,
    * last minute and minute counts.
    * <p>
    * @param dataToCache
    */
   @Override
   public void onData( T dataToCache ) {
      // Each item is stored in exactly one partition, chosen by its point.
      int idx = firstLevelHash( dataToCache.getLatDeg(), 
                                dataToCache.getLonDeg(), 
                                partitionBits);
      caches[idx].onData( dataToCache );
      
      long dataTime = dataToCache.getTimeMillis();
      updateLastTimeAndMinute(dataTime, Calc.toMinute(dataTime));
      counter.incrForTimestampAndGetTotal( dataTime );
   }

   /**
    * Calls
    * {@link #loadMinute(int, java.util.Collection) } for each partition of
    * data.
    * <p>
    * @param minuteId minute ID of epoch
    * @param dataToLoad data must be in supplied minute
    * <p>
    * @return total number of items loaded, mostly same as
    *         {@link Collection#size() dataToLoad.size()}, except if loading
    *         data outside of constructor's <tt>capacityMins</tt> value.
    */
   @Override
   public int loadMinute( int minuteId, Collection<T> dataToLoad ) {
      // Grouping first lets each partition take its share with a single addAll under one lock.
      Map<Integer, List<T>> dataParted = new TreeMap<>();
      long lastDataTs = -1L;
      for ( T data : dataToLoad ) {
         Integer idx = firstLevelHash(data.getLatDeg(), data.getLonDeg(), partitionBits);
         List<T> list = dataParted.get(idx);
         if ( list == null ) {
            list = new ArrayList<>();
            dataParted.put( idx, list );
         }
         list.add( data );
         
         long dataTs = data.getTimeMillis();
         if ( dataTs > lastDataTs ) {
            lastDataTs = dataTs;
         }
      }

      int cnt = 0;
      for ( Map.Entry<Integer, List<T>> ent : dataParted.entrySet() ) {
         MinuteBucketCacheImpl<T> cache = caches[ent.getKey()];
         cnt += cache.loadMinute( minuteId, ent.getValue() );
      }
      // check if this is last minute
      long lastTs = Calc.startTimestampForMinute( minuteId );
      // The last time recorded is the start of minuteId, not the latest item time.
      updateLastTimeAndMinute( lastTs, minuteId );
      // Counts only items actually loaded; items outside minuteId are refused and not counted.
      counter.incrForTimestampAndGetTotal( lastTs, cnt );

      return cnt;
   }

   @Override
   public TreeMap<Integer, Integer> getMinuteCounts() {
      TreeMap<Integer, Integer> res = new TreeMap<>();
      long lastTs = lastTime.get();
      // -1 means nothing loaded, so the result is empty.
      if ( lastTs > 0 ) {
         for ( TimedCounter.Minute min : counter.getCountsAsOfTime( lastTs ) ) {
            res.put( min.getMinute(), min.getCount() );
         }
      }
      return res;
   }

   @Override
   public List<T> select( AbstractCacheFilter<T> cacheFilter ) {
      // TODO return by iterator? Call for count(*) giving results more quickly?
      DataListenerList<T> list = new DataListenerList<>( INIT_EST_SIZE );
      selectInto( cacheFilter, list );
      return list;
   }

    /**
    * Selects and sends data down to listener.
    * <p>
    * @param cacheFilter
    * @param destination
    */
    @Override
    public void selectInto(AbstractCacheFilter<T> cacheFilter, DataListener<T> destination) {
        int p1 = firstLevelHash(cacheFilter.getMinLat(),
                                cacheFilter.getMinLon(), 
                                partitionBits);
        int p2 = firstLevelHash(cacheFilter.getMaxLat(), 
                                cacheFilter.getMaxLon(), 
                                partitionBits);

        // p1 comes from the south-west corner and p2 from the north-east one; geohash cells are
        // rectangles, so the whole box then lies in that one cell.
        if ( p1 == p2 ) { // both corners lie in the same partition
            caches[p1].selectInto(cacheFilter, destination);
            return; // end here
        }

        // partitions which interesect or are inbetween
        int numToSel = 0;
        boolean[] toSel = new boolean[numPartitions];
        
        Envelope box = cacheFilter.getBounds();
        for ( int i = 0; i < numPartitions; i++ ) { 
            // Envelope.intersects is true for boxes that only touch, so neighbouring cells sharing
            // an edge are visited too; p1 and p2 are always included.
            if ( i == p1 || i == p2 || box.intersects(boxes[i]) ) {
                numToSel++;
                toSel[i] = true;
            } else {
               toSel[i] = false;
            }
        }
        int[] idxsToSel = new int[numToSel];
        // j starts at -1 so ++j fills from index 0, in ascending partition order.
        for ( int i = 0, j = -1; i < numPartitions; i++ ) {
            if ( toSel[i] ) {
                idxsToSel[++j] = i;
            }
        }

        if ( destination instanceof ArrayList ) {
            // Example: three partitions to visit give 3 x 1000 = 3000.
            int estSize = estimateResultSize( cacheFilter, idxsToSel );
            ((ArrayList<T>) destination).ensureCapacity( estSize );
        }
        selectInto( cacheFilter, destination, idxsToSel );
    }
    
   /**
    * Selects and sends date down to listener and prunes
    * partitions based on supplied list.
    * <p>
    * @param filter
    * @param dest
    * @param partitionsToVisit
    */
   void selectInto( AbstractCacheFilter<T> filter, 
                    DataListener<T> dest, 
                    int[] partitionsToVisit ) {
      TimeSpan span = filter.getTimeSpan();
      final int endMinute = Calc.toMinute( span.getEndMillis() );
      int curMinute = Calc.toMinute( span.getStartMillis() );
      int cntToVisit = partitionsToVisit.length;
      // Minute-major order: output is in ascending minutes, but within one minute items follow
      // partition order, not time order.
      for ( ; curMinute <= endMinute; curMinute++ ) {
         for ( int pvi = 0; pvi < cntToVisit; pvi++) {
            int partition = partitionsToVisit[pvi];
            // Null when the minute lies outside that partition's ring.
            MinuteBucket<T> bucket = caches[partition].findBucketForMinute( curMinute );
            if ( bucket != null ) {
               bucket.selectInto( filter, dest );
            }
         }
      }
   }

   @SafeVarargs
   private static <E extends PtTime> MinuteBucketCacheImpl<E>[] newArray( int size, MinuteBucketCacheImpl<E>... args ) {
      return Arrays.copyOf( args, size );
   }

   /**
    * Determines result size based on which caches will be visited, based on
    * cacheFilter's geometry.
    * <p>
    * @param cacheFilter
    * @param partitionsToVisit
    * <p>
    * @return estimated capcacity
    */
   int estimateResultSize( AbstractCacheFilter<T> cacheFilter, int[] partitionsToVisit ) {
      int capacity = 0;
      for (int i = 0; i < partitionsToVisit.length; i++) {
         int partition = partitionsToVisit[i];
         capacity += caches[partition].estimateResultSize( cacheFilter );
      }
      return capacity;
   }

   long getLastTimestamp() {
      return lastTime.get();
   }

   void updateLastTimeAndMinute( long dataTime, final int minuteId ) {
      // Only a later timestamp moves lastTime forward, and lastMin only ever grows.
      if ( dataTime > lastTime.get() ) {
         lastTime.set( dataTime );
         if ( minuteId > lastMin.get() ) {
            lastMin.set( minuteId );
            for ( int i = 0; i < numPartitions; i++ ) {
               // Advancing every partition, even those without data this minute, keeps all rings
               // on the same tail minute, so old minutes drop out together.
               caches[i].ensureBucketForMinute( minuteId ); // only updates head and tail of cache, not middle
            }
         }
      }
   }

   int getLastMinuteId() {
      return lastMin.get();
   }

   /**
    * Performs the first-level lookup so that data belonging to given point is
    * selected.
    * <p>
    * @param latitude
    * @param longitude
    * @param maxBits number of bits to compute
    * @return partition index 0 to 2^maxBits - 1
    */
   static int firstLevelHash( double latitude, double longitude, int maxBits ) {
      // Geohash bits alternate longitude then latitude, each set when the value is in the upper
      // half. Example: lat 0, lon 0 gives 16 + 8 = 24, BASE32 "s".
      boolean isEven = true;

      double lat0 = -90.0;
      double lat1 = 90.0;
      double lon0 = -180.0;
      double lon1 = 180.0;

      // even bits correspond to longitude, odd bits to latitude
      int ch = 0;
      // maxBits beyond the five entries of BITS would index past its end.
      for ( int bit = 0; bit < maxBits; bit++ ) {
         if ( isEven ) {   // longitude
            double mid = (lon0 + lon1) / 2.0;
            // >= puts a value exactly on a midpoint in the upper half, so lon 0 sets the first
            // bit.
            if ( longitude >= mid ) {
               ch |= BITS[bit];  // if the longitide is in higher half 
               lon0 = mid;
            }
            else {
               lon1 = mid;
            }
         }
         else {            // latitude
            double mid = (lat0 + lat1) / 2.0;
            if ( latitude >= mid ) {
               ch |= BITS[bit];
               lat0 = mid;
            }
            else {
               lat1 = mid;
            }
         }
         isEven = !isEven; // alternate between even and odd bits
      }

      return ch;
   }
}
