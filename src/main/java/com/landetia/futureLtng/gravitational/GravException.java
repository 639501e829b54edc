/*
 * Checked exception for this package, built from a message, a wrapped cause, or both.
 */
package com.landetia.futureLtng.gravitational;

public class GravException extends Exception {
	public GravException(Exception cause) {
		super(cause);
	}
	
	public GravException(String message, Exception cause) {
		super(message, cause);
	}
	
	public GravException(String message) {
		super(message);
	}
}
