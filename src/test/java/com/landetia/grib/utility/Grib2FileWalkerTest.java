/*
 * Checks that the walker, given a directory and a filename time pattern in its config, collects
 * only files whose names hold a valid time and a GRIB2 extension. It lists them in the order of
 * that time, maps each UTC time to its file, and throws IOException once the configured directory
 * no longer exists.
 */
package com.landetia.grib.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Grib2FileWalkerTest {

    @Test
    void walksGrib2FilesInTimeOrder(@TempDir Path root) throws IOException {
        // Only the first two names count; the month-13 name, the .txt file and the name with no
        // time in it must all be dropped.
        for (String n : new String[] {"gfs_170207_1200.grib2", "gfs_170207_0600.grb2", "gfs_171307_0000.grib2",
                "gfs_170207_1800.txt", "readme.grib2"}) {
            Files.createFile(root.resolve(n));
        }
        Grib2FileWalkerConfig cfg = new Grib2FileWalkerConfig();
        // two-digit years: 17 is 2017
        cfg.getRegexParam().setRegexString("*YYMMDD_HHmm*");
        cfg.setDirectoryPath(root.toString());
        Grib2FileWalker walker = new Grib2FileWalker(cfg);
        walker.updateTree();

        File f06 = root.resolve("gfs_170207_0600.grb2").toFile();
        // The order follows the time in the name, 06:00 before 12:00, and .grb2 is accepted
        // alongside .grib2.
        assertEquals(Arrays.asList(f06, root.resolve("gfs_170207_1200.grib2").toFile()), walker.getFiles());
        assertEquals(f06, walker.getFileMap().get(new DateTime(2017, 2, 7, 6, 0, DateTimeZone.UTC)));

        // The walker reads the path from the same config object when updateTree runs, so changing
        // it here, after construction, takes effect.
        cfg.setDirectoryPath(root.resolve("missing").toString());
        assertThrows(IOException.class, walker::updateTree);
    }
}
