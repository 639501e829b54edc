package com.landetia.circularcache.util;

/**
 * Defines behavior with respect to the international date line: whether
 * bounding boxes that cross the dateline are accepted (ALLOW_CROSS) or
 * not (DISALLOW_CROSS).
 *
 */
public enum DateLineRule {
    /**
     * JtsGeo passes DISALLOW_CROSS for plain rectangles and ALLOW_CROSS where a split MultiPolygon
     * may result.
     */
    DISALLOW_CROSS, ALLOW_CROSS;
}
