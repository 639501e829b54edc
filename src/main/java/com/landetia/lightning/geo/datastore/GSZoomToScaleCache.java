/*
 * Turns an integer zoom level into a value from a log formula applied to a scale that halves per
 * level, memoized per level in a shared static map.
 */
package com.landetia.lightning.geo.datastore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache of zoom level to scale.
 *
 */
public class GSZoomToScaleCache
{

    private static final Map<Integer, Double> ZOOM_TO_SCALE_MAP = new ConcurrentHashMap<>();

    // Scale at zoom level 0
    private static final double MAX_SCALE = 5.59082263E08;

    /**
     * Halves MAX_SCALE once per level, e.g. level 2 gives MAX_SCALE / 4; zero or negative levels
     * return MAX_SCALE.
     */
    private static double calculate(double zoomLevel)
    {
        double scale = MAX_SCALE;
        for (int i = 0; i < zoomLevel; i++)
        {
            scale /= 2;
        }
        return scale;
    }

    public static double getScaleForZoomLevel(int zoomLevel)
    {
        if (!ZOOM_TO_SCALE_MAP.containsKey(zoomLevel))
        {
            // Threads racing on a missing level may both compute it, storing equal values.
            ZOOM_TO_SCALE_MAP.put(zoomLevel,
                Double.valueOf(0.200000 - (0.033741 * (Math.log((0.000001 * calculate(zoomLevel))) - 0.693))));
        }
        return ZOOM_TO_SCALE_MAP.get(zoomLevel).doubleValue();
    }
}
