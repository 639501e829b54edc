/*
 * Stand-in for GeoSolutions' concurrent JAI tile cache, which no registry reachable here serves.
 * It holds only what this project calls: the actions a cached tile records, each with its number.
 */
package it.geosolutions.concurrent;

/**
 * No cache here, unlike GeoSolutions' class, which implements JAI's TileCache.
 */
public class ConcurrentTileCache {

    /** What was last done to a cached tile. */
    public enum Actions {
        ADDITION(0), UPDATE(1), REMOVAL(2);

        private final int action;

        Actions(int action) {
            this.action = action;
        }

        public int valueAction() {
            return action;
        }
    }
}
