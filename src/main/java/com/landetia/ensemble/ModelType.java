/*
 * Names ensemble model types; GFS is its only constant.
 */
package com.landetia.ensemble;

public enum ModelType {
	GFS;

}
