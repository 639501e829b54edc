/*
 * A callback contract for thunderstorm results: the one method receives a trigger time, storms,
 * polygon contours keyed by integer, latitude and longitude grids, grids vu and vv, and a color.
 */
package com.landetia.lightning.futurelightning;

import com.landetia.futureLtng.gravitational.Thunderstorm;

import java.util.EventListener;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.locationtech.jts.geom.Polygon;

public interface ThunderstormListener extends EventListener {
	public void onThunderstormEvent(DateTime triggerEventDate, List<Thunderstorm> storms,
            Map<Integer, List<Polygon>> contours,
            double[][] latgrid, double[][] longrid,
            double[][] vu, double[][] vv, int color);

}
