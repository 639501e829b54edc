/*
 * Declares an ensemble class that has no fields or methods.
 */
package com.landetia.ensemble;

public class ObjectStoreEnsemble {

}
