/*
 * Checks how Grid turns lat/lon points into projected kilometre x/y and cell indices for polar
 * stereographic, Lambert conformal and cylindrical projections. It also covers the box-count and
 * no-argument constructors, refusal of bad configurations, and VelocityAvgGrid's per-cell
 * averaging. Every case builds its config through conf and its points through at, so only the
 * projection, the standard parallels and, where a test overrides them, the bounds vary.
 */
package com.landetia.futureltng.futureltnggriddefinition;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landetia.formats.dff;
import com.landetia.formats.xDff;
import com.landetia.futureLtng.util.GravUtils.VelocityReliability;
import com.landetia.futureltng.velocityavggrid.VelocityAvgGrid;
import com.landetia.xml.schema.internal.draft.futureltng.griddefinitionconfig.v1.GridDefinitionConfig;
import com.landetia.xml.schema.internal.draft.futureltng.griddefinitionconfig.v1.ProjectionType;

import java.util.List;

import org.apache.commons.math3.linear.RealVector;
import org.junit.jupiter.api.Test;

class GridTest {

    /**
     * The config uses 10 km boxes over 30..40 N, 100..90 W with a 95 W central meridian. The
     * standard parallels are varargs so each caller picks how many to give, and
     * badConfigurationsAreRefused relies on that to pass too few.
     */
    static GridDefinitionConfig conf(ProjectionType pt, Float... stdPars) {
        GridDefinitionConfig c = new GridDefinitionConfig();
        c.setProjection(pt);
        c.setGridBoxSizeKm(10);
        c.setOverallMinLatDeg(30);
        c.setOverallMaxLatDeg(40);
        c.setOverallMinLonDeg(-100);
        c.setOverallMaxLonDeg(-90);
        c.setCentralLonDeg(-95);
        c.getStandardParallels().addAll(List.of(stdPars));
        return c;
    }

    static dff at(float lat, float lon) {
        dff d = new dff();
        d.setLat(lat);
        d.setLon(lon);
        return d;
    }

    /** Each projection: a point maps to the cell its projected km place it in, and back. */
    @Test
    void dffsBecomeXDffWithGridIndices() throws Exception {
        for (GridDefinitionConfig c : List.of(conf(ProjectionType.POLAR_STEREOGRAPHIC, 60f),
                conf(ProjectionType.LAMBERT_CONFORMAL, 33f, 45f), conf(ProjectionType.CYLINDRICAL, 35f))) {
            Grid g = new Grid(c);
            xDff x = g.convertDffToXDff(List.of(at(35f, -95f))).get(0);
            RealVector xy = g.getMapProj().convertLatLonToXY(35f, -95f);
            // The converted x must match what getMapProj itself gives to within 0.01 km, so
            // convertDffToXDff projects through the same MapProjection the grid exposes.
            assertEquals(xy.getEntry(0), x.getX(), 1e-2);
            // The expected index truncates the offset from the grid minimum by the 10 km box size,
            // e.g. x - xmin = 34.5 gives cell 3. The projection name is the failure message so a
            // failing case names itself.
            assertEquals((int) ((x.getX() - g.getXmin()) / 10), x.getIndxX(), c.getProjection().name());
            assertEquals((int) ((x.getY() - g.getYmin()) / 10), x.getIndxY());
            // Inverting the converted x/y must return the original point within 0.01 degree, which
            // ties the forward and inverse projections together.
            RealVector ll = g.getMapProj().convertXYtoLatLon(x.getX(), x.getY());
            assertEquals(35, ll.getEntry(0), 0.01, c.getProjection().name());
            assertEquals(-95, ll.getEntry(1), 0.01);
            // Opposite corners of the configured bounds must land inside 0..nx-1 and 0..ny-1, so
            // the grid's projected extent covers the whole box.
            for (xDff corner : g.convertDffToXDff(List.of(at(30f, -100f), at(40f, -90f)))) {
                assertTrue(0 <= corner.getIndxX() && corner.getIndxX() < g.getNx());
                assertTrue(0 <= corner.getIndxY() && corner.getIndxY() < g.getNy());
            }
        }
        // Polar stereographic: the central meridian has x 0, x grows east and y north.
        Grid ps = new Grid(conf(ProjectionType.POLAR_STEREOGRAPHIC, 60f));
        // The points are a reference on the central meridian, one a degree east of it and one a
        // degree north of it.
        List<xDff> p = ps.convertDffToXDff(List.of(at(35f, -95f), at(35f, -94f), at(36f, -95f)));
        assertEquals(0, p.get(0).getX(), 1e-3);
        assertTrue(p.get(1).getX() > 0 && p.get(2).getY() > p.get(0).getY());
        // The same about the south pole (first parallel -60), where the pole maps to the origin.
        GridDefinitionConfig south = conf(ProjectionType.POLAR_STEREOGRAPHIC, -60f);
        // Bounds move south before the Grid is built, because a -60 parallel with the default
        // northern bounds is refused in badConfigurationsAreRefused.
        south.setOverallMinLatDeg(-40);
        south.setOverallMaxLatDeg(-30);
        MapProjection sp = new Grid(south).getMapProj();
        RealVector s0 = sp.convertLatLonToXY(-35f, -95f);
        assertEquals(0, s0.getEntry(0), 1e-3);
        assertTrue(sp.convertLatLonToXY(-35f, -94f).getEntry(0) > 0);
        assertTrue(sp.convertLatLonToXY(-34f, -95f).getEntry(1) > s0.getEntry(1));
        // The pole itself projects to the origin, so the vector's norm is zero.
        assertEquals(0, sp.convertLatLonToXY(-90f, -95f).getNorm(), 1e-6);
        assertArrayEquals(new double[] {-35, -95}, sp.convertXYtoLatLon((float) s0.getEntry(0), (float) s0.getEntry(1)).toArray(), 0.01);
    }

    /** The box-count grid spreads its boxes over the same bounds; the no-geometry one converts too. */
    @Test
    void otherConstructorsConvert() throws Exception {
        Grid full = new Grid(conf(ProjectionType.LAMBERT_CONFORMAL, 33f, 45f));
        Grid square = new Grid(conf(ProjectionType.LAMBERT_CONFORMAL, 33f, 45f), 7);
        assertEquals(7, square.getNx());
        xDff a = full.convertDffToXDff(List.of(at(35f, -95f))).get(0);
        xDff b = square.convertDffToXDff(List.of(at(35f, -95f))).get(0);
        // The 7-box grid's index is the full grid's index scaled with integer division. For
        // example, if the full grid had nx 100, index 50 would give 350 / 100 = 3.
        assertEquals(a.getIndxX() * 7 / full.getNx(), b.getIndxX());
        assertEquals(a.getIndxY() * 7 / full.getNy(), b.getIndxY());

        // The no-argument Grid still returns one xDff per input, in input order, carrying the
        // input's latitude.
        List<xDff> c = new Grid().convertDffToXDff(List.of(at(35f, -95f), at(36f, -94f)));
        assertEquals(2, c.size());
        assertEquals(36f, c.get(1).getLat());
    }

    @Test
    void badConfigurationsAreRefused() {
        // Lambert with one parallel, a southern polar parallel over northern bounds, and a box
        // count of zero must each throw GridDefCfgException.
        assertThrows(GridDefCfgException.class, () -> new Grid(conf(ProjectionType.LAMBERT_CONFORMAL, 33f)));
        assertThrows(GridDefCfgException.class, () -> new Grid(conf(ProjectionType.POLAR_STEREOGRAPHIC, -60f)));
        assertThrows(GridDefCfgException.class, () -> new Grid(conf(ProjectionType.CYLINDRICAL, 35f), 0));
    }

    /** Velocities averaged per 5-box cell; an unphysical or zero one is replaced by the average. */
    @Test
    void velocityAvgGridAveragesAndAdjusts() throws Exception {
        VelocityAvgGrid v = VelocityAvgGrid.getInstance(conf(ProjectionType.LAMBERT_CONFORMAL, 33f, 45f), 3);
        // Each averaging cell spans 5 of the configured 10 km boxes, which is why the instance's
        // config reports 50 km.
        assertEquals(5, v.getNumBoxesInAvg());
        assertEquals(50, v.getCfg().getGridBoxSizeKm());
        // Being 60 km past both minima puts the point in cell (1,1) of the 50 km cells. Moving 10
        // km further stays in that cell, so both velocities below are averaged together.
        float x = (float) (v.getXmin() + 60), y = (float) (v.getYmin() + 60);
        v.addVelocityAt(x, y, 10, 0);
        v.addVelocityAt(x + 10, y + 10, 20, 4);
        // A point 1 km west of xmin is outside the grid: addVelocityAt returns false and counts
        // nothing.
        assertEquals(false, v.addVelocityAt((float) (v.getXmin() - 1), y, 1, 1));
        // Counts are row-major with nx columns, so cell (1,1) is at nx + 1.
        int idx = v.getNx() + 1;
        assertEquals(2, v.getCountMtx()[idx]);
        // The cell's average is ((10+20)/2, (0+4)/2) = (15, 2). An UNPHYSICAL velocity is replaced
        // by it, a NOT_AVAILABLE one is returned as given, and a zero velocity is replaced even
        // when its reliability is HIGH.
        assertArrayEquals(new float[] {15, 2}, v.adjustThunderstormVelocity(x, y, -5, 9, VelocityReliability.UNPHYSICAL));
        assertArrayEquals(new float[] {-5, 9}, v.adjustThunderstormVelocity(x, y, -5, 9, VelocityReliability.NOT_AVAILABLE));
        assertArrayEquals(new float[] {15, 2}, v.adjustThunderstormVelocity(x, y, 0, 0, VelocityReliability.HIGH));
        v.reinitialize();
        // After reinitialize the cell's count is back to zero.
        assertEquals(0, v.getCountMtx()[idx]);
    }
}
