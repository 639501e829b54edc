package com.landetia.futureLtng.gravitational;

/**
 * To manage persistent storm-id values for new storm cores
 */
public interface StormIdGen {
    /**
     * Get the next unique storm ID
     */
    public int nextStormId();
}
