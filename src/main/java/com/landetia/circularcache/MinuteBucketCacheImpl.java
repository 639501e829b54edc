/*
 * Keeps a ring of per-minute buckets covering the most recent capacityMins minutes of data. onData
 * and loadMinute go through ensureBucketForMinute, which, under the cache write lock, builds the
 * ring on first use or rolls it forward over the oldest buckets. Items then go into the returned
 * bucket under that bucket's own lock. Reads walk the filter's minutes one at a time through
 * findBucketForMinute and let each bucket stream its matches to a listener, so results come out in
 * ascending time.
 */
package com.landetia.circularcache;

import com.landetia.circularcache.util.Calc;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MinuteBucketCacheImpl<T extends PtTime> implements MinuteBucketCache<T> {

   private static final Logger LOG = LoggerFactory.getLogger( MinuteBucketCacheImpl.class );

   private final int capacityMins;
   private final MinuteBucket<T>[] buckets;
   /**
    * Guards only the slot array and head/tail; the contents of each bucket are guarded by that
    * bucket's own lock.
    */
   private final ReadWriteLock rwLock;
   /**
    * tail is the slot of the newest minute and head the slot of the oldest; both are -1 while the
    * ring is empty.
    */
   private int tail;
   private int head;

   public MinuteBucketCacheImpl() {
      this(1440);
   }

   public MinuteBucketCacheImpl( int capacityMins ) {
      this.capacityMins = capacityMins;
      // All slots start null and are filled only on the first ensureBucketForMinute call.
      this.buckets = newArray( capacityMins );
      this.rwLock = new ReentrantReadWriteLock( false );
      this.tail = -1;
      this.head = -1;
   }

   @Override
   public void clear() {
      rwLock.writeLock().lock();
      try {
         for ( int i = 0; i < capacityMins; i++ ) {
            buckets[i] = null; // garbage collecting
         }
         tail = -1;
         head = -1;
      }
      finally {
         rwLock.writeLock().unlock();
      }
   }

   @Override
   public int getCapacityMins() {
      return capacityMins;
   }

   @Override
   public TimeSpan getTimeSpan() {
      TimeSpan span = null;
      rwLock.readLock().lock();
      try {
         // An empty cache gives a null span. Example: head minute 561 and tail minute 2000 give
         // the start of minute 561 up to the start of minute 2001.
         if ( tail > -1 ) {
            int maxMinute = buckets[tail].getMinute();
            long upper = Calc.startTimestampForMinute( maxMinute + 1 ); // end of current value
            long lower = Calc.startTimestampForMinute( buckets[head].getMinute() );
            span = new TimeSpan( lower, upper ); // start inclusive, end exclusive
         }
      }
      finally {
         rwLock.readLock().unlock();
      }
      return span;
   }

   /**
    * May be called asynchronously and concurrently with other add methods.
    * <p>
    * @param dataToCache
    */
   @Override
   public void onData( T dataToCache ) {
      long millis = dataToCache.getTimeMillis();
      int min = Calc.toMinute(millis);
      MinuteBucket<T> bucket = ensureBucketForMinute( min );
      // A null bucket means the minute is older than head's minute, so the item is dropped and
      // only logged.
      if ( bucket == null ) {
         LOG.debug( "Given time {} is before cache minimum {}", 
            new Timestamp( millis ), new Timestamp( getTimeSpan().getStartMillis() ) );
      }
      else {
         bucket.add( dataToCache );
      }
   }

   /**
    * May be called asynchronously and concurrently with other add methods.
    * <p>
    * @param dataToLoad to load into an existing minute bucket
    */
   @Override
   public int loadMinute( int minuteId, Collection<T> dataToLoad ) {
      MinuteBucket<T> bucket = ensureBucketForMinute(minuteId);
      int cnt = 0;
      if ( bucket == null ) {
         LOG.debug( "Given time {} is before cache minimum {}", 
            new Timestamp( Calc.startTimestampForMinute(minuteId) ), 
            new Timestamp( getTimeSpan().getStartMillis() ) );
      }
      else {
         // addAll skips items outside minuteId, so the count can be below the size of dataToLoad.
         cnt = bucket.addAll( dataToLoad );
      }
      return cnt;
   }

   @Override
   public TreeMap<Integer, Integer> getMinuteCounts() {
      TreeMap<Integer, Integer> res = new TreeMap<>();
      rwLock.readLock().lock();
      try {
         // After the first insert every slot holds a bucket, so minutes with a count of 0 are
         // included too.
         for ( int i = 0; i < capacityMins; i++ ) {
            if ( buckets[i] != null ) {
               res.put( buckets[i].getMinute(), buckets[i].size() );
            }
         }
      }
      finally {
         rwLock.readLock().unlock();
      }
      return res;
   }

   /**
    * Data is filtered and returned in ascending time order.
    * <p>
    * @param cacheFilter
    * <p>
    * @return a list of all data which passes a given time and bounding box
    *         filter.
    */
   @Override
   public List<T> select( AbstractCacheFilter<T> cacheFilter ) {
      int estSize = estimateResultSize( cacheFilter );
      DataListenerList<T> list = new DataListenerList<>( estSize );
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
   public void selectInto( AbstractCacheFilter<T> cacheFilter, DataListener<T> destination ) {
      TimeSpan span = cacheFilter.getTimeSpan();
      int endMinute = Calc.toMinute( span.getEndMillis() );
      int curMinute = Calc.toMinute( span.getStartMillis() );
      // The end minute is inclusive; the filter's own time check drops items past the span's end.
      // Each lookup takes the read lock separately, so a concurrent roll-forward can replace
      // minutes during the walk.
      for ( ; curMinute <= endMinute; curMinute++ ) {
         MinuteBucket<T> bucket = findBucketForMinute( curMinute );
         if ( bucket != null ) {
            bucket.selectInto( cacheFilter, destination );
         }
      }
   }

   MinuteBucket<T> findBucketForMinute( int minute ) {
      MinuteBucket<T> bucket = null;
      rwLock.readLock().lock();
      try {
         int bucketIdx = indexFor( minute );
         // Slot arithmetic alone can land on a slot that holds another minute, such as one newer
         // than tail, so the stored minute must match.
         if ( bucketIdx > -1 && minute == buckets[bucketIdx].getMinute() ) {
            bucket = buckets[bucketIdx];
         }
      }
      finally {
         rwLock.readLock().unlock();
      }
      return bucket;
   }

   MinuteBucket<T> ensureBucketForMinute( int minute ) {
      MinuteBucket<T> bucket = null;
      rwLock.writeLock().lock();
      try {
         // The write lock is needed because the lookup may create or roll buckets.
         int bucketIdx = findOrCreateBucketIndex( minute );
         if ( bucketIdx > -1 ) {
            bucket = buckets[bucketIdx];
         }
      }
      finally {
         rwLock.writeLock().unlock();
      }
      return bucket;
   }

   private int findOrCreateBucketIndex( int minute ) {
      // The first minute seen becomes the newest, and the ring is filled backwards from it.
      if ( this.tail == -1 ) { // very first bucket
         fillBucketsBackFrom( minute );
      }

      int minuteIdx;
      int tailMinute = buckets[this.tail].getMinute();
      if ( minute == tailMinute ) { // found
         minuteIdx = this.tail;
      }
      else if ( minute > tailMinute ) {
         // increment tail with time, if minutes are greater
         while ( minute > tailMinute ) {
            // Each pass moves one minute forward. Both indices move together, so the new bucket
            // replaces the oldest one. Example: capacity 3, head slot 0 minute 8, tail slot 2
            // minute 10, and minute 12 arrives. Tail moves to slot 0 (minute 11), then to slot 1
            // (minute 12), and head ends at slot 2 with minute 10.
            tailMinute++;
            this.tail = (this.tail + 1) % capacityMins;
            this.head = (this.head + 1) % capacityMins;
            buckets[this.tail] = new MinuteBucket<>( tailMinute );
         }
         minuteIdx = this.tail;
      }
      else { // minute between tail and head
         // indexFor gives -1 for minutes older than head's, which yields a null bucket.
         minuteIdx = indexFor( minute );
      }
      return minuteIdx;
   }

   private void fillBucketsBackFrom( int minute ) { // TODO unit test head of cache
      // Example: capacity 1440 and minute 2000 put minute 2000 in slot 1439 and minute 561 in slot
      // 0.
      this.tail = capacityMins - 1; // starting with latest
      this.head = 0; // first minute

      // fill buckets with minutes going back from latest
      int idxMinute = minute;
      for ( int i = tail; i >= head; i-- ) {
         buckets[i] = new MinuteBucket<>( idxMinute-- );
      }
   }

   private int indexFor( int minute ) {
      int resultIdx = -1;
      if ( head > -1 ) {
         int headMinute = buckets[head].getMinute();
         int minsDifference = minute - headMinute; // given - min = head offset
         // The offset from head's minute is wrapped by capacity. Example: head slot 2 with minute
         // 10 and capacity 3; minute 12 has offset 2, giving slot (2+2)%3 = 1. A negative offset
         // gives -1.
         if ( minsDifference > -1 && minsDifference <= capacityMins ) {
            resultIdx = (head + minsDifference) % capacityMins;
         }
      }
      return resultIdx;
   }

   @SafeVarargs
   private static <E extends PtTime> MinuteBucket<E>[] newArray( int size, MinuteBucket<E>... args ) {
      // Copying the empty varargs array yields a typed array of nulls of the requested length,
      // which avoids creating a generic array directly.
      return Arrays.copyOf( args, size );
   }

   int estimateResultSize( AbstractCacheFilter<T> cacheFilter ) {
      // A fixed guess, used only as the initial capacity of the list in select.
      return 1000;
   }

}
