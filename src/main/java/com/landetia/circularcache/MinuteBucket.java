package com.landetia.circularcache;

import com.landetia.circularcache.util.Calc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ListIterator;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Holds the data of one minute in ascending time order, guarded by a
 * read-write lock.
 * <p>
 * @param <T> type of data to hold.
 */
public final class MinuteBucket<T extends PtTime> {

   private final int minute;
   private final ArrayList<T> queue;
   private final ReadWriteLock rwLock;
   private long oldest;
   private long newest;
   private int size;

   public MinuteBucket( int minute ) {
      this.minute = minute;
      this.queue = new ArrayList<>();
      this.rwLock = new ReentrantReadWriteLock( false );
      // -1 marks an empty bucket; append and prepend test for it so the first item sets both
      // oldest and newest.
      this.oldest = -1; // epoch nanos are always greater
      this.newest = -1; // epoch nanos are always greater
      this.size = 0;
   }

   /**
    * @return minute of epoch when queued data belongs to.
    */
   public int getMinute() {
      return minute;
   }

   public int size() {
      rwLock.readLock().lock();
      try {
         return size;
      }
      finally {
         rwLock.readLock().unlock();
      }
   }

   /**
    * Select data matching supplied filter and send in ascending time order to
    * supplied listener.
    */
   public void selectInto( AbstractCacheFilter<T> cacheFilter, DataListener<T> dl ) {
      rwLock.readLock().lock();
      try {
         for ( T item : queue ) { // natural ascending order
            if ( cacheFilter.matches(item) ) {
               dl.onData(item);
            }
         }
      }
      finally {
         rwLock.readLock().unlock();
      }
   }

   /**
    * Concurrent method that can add data in any order and will automatically
    * add in correct date-time order.
    * <p>
    * Note that this method returns false if the given data falls outside the
    * minute of this bucket.
    * <p>
    * @param dataToAdd
    * <p>
    * @return true if successfully added to the queue
    */
   public boolean add( T dataToAdd ) {
      long millis = dataToAdd.getTimeMillis();
      // Checked before locking; an item from another minute is refused with false and not counted.
      if ( Calc.toMinute( millis ) != minute ) {
         return false;
      }

      long ldNanos = dataToAdd.getTimeNanos();
      rwLock.writeLock().lock();
      try {
         // Using >= here means equal timestamps keep arrival order, and an empty bucket (newest
         // -1) always takes the append path.
         if ( ldNanos >= newest ) {
            append( dataToAdd, ldNanos );
         }
         else if ( ldNanos < oldest ) {
            prepend( dataToAdd, ldNanos );
         }
         else {
            insert( dataToAdd, ldNanos );
         }
         size++;
      }
      finally {
         rwLock.writeLock().unlock();
      }
      return true;
   }

   /**
    * Concurrent method that can add data in any order and will automatically
    * add in correct date-time order.
    * <p>
    * @param dataToAdd
    * <p>
    * @return number of items successfully added.
    */
   public int addAll( Collection<T> dataToAdd ) {
      int cnt = 0;
      // The write lock is reentrant, so each nested add() can take it again; holding it across the
      // loop keeps other writers out until the whole collection is in.
      rwLock.writeLock().lock();
      try {
         for ( T data : dataToAdd ) {
            if ( add( data ) ) {
               cnt++;
            }
         }
      }
      finally {
         rwLock.writeLock().unlock();
      }
      return cnt;
   }

   // ----------------- Private Methods for inserting in correct order -----------------
   private void append( T dataToAdd, long ldNanos ) {
      queue.add( dataToAdd );
      newest = ldNanos;
      if ( oldest == -1 ) {
         oldest = ldNanos;
      }
   }

   private void prepend( T dataToAdd, long dataNanos ) {
      queue.add( 0, dataToAdd );
      oldest = dataNanos;
      if ( newest == -1 ) {
         newest = dataNanos;
      }
   }

   /**
    * Linear scan, so each out-of-order item costs time proportional to the bucket size.
    */
   private void insert( T dataToAdd, long dataNanos ) {
      long lastChkTs = -1;
      boolean inserted = false;
      for ( ListIterator<T> it = queue.listIterator(); it.hasNext(); ) {
         T curChk = it.next();
         long curChkTs = curChk.getTimeNanos();
         // Places the item before the first element with a later timestamp, so items of equal time
         // stay in arrival order.
         if ( lastChkTs <= dataNanos && curChkTs > dataNanos ) {
            // Step back so add() inserts before curChk rather than after it.
            it.previous();
            it.add( dataToAdd );
            inserted = true;
            break;
         }
         lastChkTs = curChkTs;
      }
      // No later element was found, so the item belongs at the end.
      if ( !inserted ) {
         append( dataToAdd, dataNanos );
      }
   }

}
