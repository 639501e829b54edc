/*
 * A checked exception that the grid constructors throw, either with their own message or wrapping
 * a validation failure.
 */
package com.landetia.futureltng.futureltnggriddefinition;

public class GridDefCfgException extends Exception {

	   public GridDefCfgException(Exception cause) {
	      super(cause);
	   }
	   public GridDefCfgException(String message, Exception cause) {
	      super(message, cause);
	   }
	   public GridDefCfgException(String message) {
	      super(message);
	   }

	}
