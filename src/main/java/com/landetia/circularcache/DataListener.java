package com.landetia.circularcache;

/**
 * Simple callback for data as it is received either syncronously or
 * asynchronously.
 */
public interface DataListener<T> {

   /**
    * Callback with data as it becomes available.
    * <p>
    * @param ptPair
    */
   void onData( T ptPair );

   /**
    * Default behaviour just to ignore the event. This method may be implemented
    * to receive mostly empty events during times when no data is received.
    * <p>
    * @param time
    */
   default void onTime( long time ) {
   }

}
