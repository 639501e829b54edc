package com.landetia.circularcache;

import java.util.ArrayList;

/**
 * A list that collects the data sent to it as a DataListener.
 */
public class DataListenerList<T> extends ArrayList<T> implements DataListener<T> {

   private static final long serialVersionUID = 1L;

   public DataListenerList( int initialCapacity ) {
      super( initialCapacity );
   }

   @Override
   public void onData( T ptPair ) {
      add( ptPair );
   }

}
