/*
 * Builds an ensemble from the GRIB2 test files in src/test/resources/grib2 and checks that it
 * yields one vertical profile per file, with exactly one of them a control run. checkProfile then
 * checks each profile's surface and pressure-level values, interpolated to the requested point. It
 * also runs the stepwise altitude computation, which must drop the level that lies under the
 * surface.
 */
package com.landetia.ensemble;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landetia.grib2.Parameter;
import com.landetia.met.variable.MetVars;
import com.landetia.met.variable.VerticalProfile;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;

class GFSEnsembleTest {

    @Test
    void profilesFromGfsLikeFilesHoldLevelsAndInterpolatedValues() {
        // gfs.t12z.pgrb2f06: fields linear in lat/lon (see make-grib2.sh); 41.5 N, -98.5 lies in the
        // middle of the grid cell 41..42 N, 261..262 E, so each value is a + 1.5 b + 1.5 c.
        List<Parameter> vars = Arrays.asList(Parameter.PRES, Parameter.TEMP, Parameter.RH, Parameter.U, Parameter.V);
        DateTime run = new DateTime(2017, 2, 7, 12, 0, DateTimeZone.UTC);
        // The constructor gets the run time, a 6-hour horizon, the point and the folder;
        // checkProfile reads the horizon back as getHorizonHours.
        GFSEnsemble ens = new GFSEnsemble(run, 6, 41.5, -98.5, new File("src/test/resources/grib2"), vars);

        // gec00.t12z.pgrb2f06 holds the same fields as an ensemble control member (template 4.1)
        assertEquals(2, ens.getAllMembers().size());
        assertNotNull(ens.getInterpolator());
        // Only one of the two members may answer isControlRun, so one file must be read as a
        // control member and the other not.
        assertEquals(1, ens.getAllMembers().stream().filter(VerticalProfile::isControlRun).count());
        for (VerticalProfile vp : ens.getAllMembers()) {
            checkProfile(vp);
        }
        assertTrue(ens.getControlRun().isControlRun());
    }

    private static void checkProfile(VerticalProfile vp) {
        assertEquals(6, vp.getHorizonHours());
        // Four levels before altitudes are computed: the surface plus the three pressure levels
        // collected below.
        assertEquals(4, vp.getNumLevels());
        Map<Double, MetVars> byPressure = new HashMap<>();
        MetVars sfc = null;
        for (MetVars mv : vp.getMetVarList()) {
            if (mv.isSurface()) {
                sfc = mv;
            } else {
                // Non-surface levels are keyed by their own PRES value, so two levels with equal
                // pressure would merge into one entry and fail the size check.
                byPressure.put(mv.getValue(Parameter.PRES), mv);
            }
        }
        assertNotNull(sfc);
        // Each expected value is a + 1.5 b + 1.5 c; for surface pressure that is 95000 + 15 - 30 =
        // 94985 Pa.
        assertEquals(95000 + 15 - 30, sfc.getValue(Parameter.PRES), 0.1);
        assertEquals(290 + 0.75 - 1.5, sfc.getValue(Parameter.TEMP), 0.01);
        assertEquals(500 + 15 + 30, sfc.getValue(Parameter.ALTITUDE), 0.1);
        assertEquals(5 + 0.3 + 0.6, sfc.getValue(Parameter.U), 0.01);
        assertEquals(3, byPressure.size());
        MetVars p850 = byPressure.get(85000.0);
        assertEquals(280 + 0.75 - 1.5, p850.getValue(Parameter.TEMP), 0.01);
        assertEquals(50 + 1.5 + 3, p850.getValue(Parameter.RH), 0.01);
        assertEquals(0 + 0.3 - 0.6, p850.getValue(Parameter.V), 0.01);

        // 1000 hPa lies below the 94985 Pa surface, so it gets no altitude and is dropped
        vp.computeAltitudesStepwise();
        // computeAltitudesStepwise changes the profile in place, so the count falls from 4 to 3,
        // and the 850 hPa object held in byPressure now carries an altitude.
        assertEquals(3, vp.getNumLevels());
        double alt850 = byPressure.get(85000.0).getValue(Parameter.ALTITUDE);
        // With the surface at 500 + 15 + 30 = 545 m, this puts 850 hPa roughly 900 m above the
        // ground.
        assertTrue(alt850 > 1400 && alt850 < 1500, "850 hPa altitude " + alt850);
    }
}
