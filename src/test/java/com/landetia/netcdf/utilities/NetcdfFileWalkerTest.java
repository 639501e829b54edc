/*
 * Fills a directory with empty files and checks what NetcdfFileWalker keeps under a timestamp
 * pattern. Only netCDF-named files with a valid time in the name survive. They come back sorted by
 * that time and mapped from time to file, and a missing root gives IOException.
 */
package com.landetia.netcdf.utilities;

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

class NetcdfFileWalkerTest {

    @Test
    void walksNetcdfFilesInTimeOrder(@TempDir Path root) throws IOException {
        Path sub = Files.createDirectory(root.resolve("tr"));
        // Only the .cdf file and the first .nc file should survive. Month 13 is not a valid date,
        // .txt is not a netCDF extension, and notes.nc has no timestamp.
        for (String n : new String[] {"vii_20170207-223632.nc", "vii_20170207-220000.cdf", "vii_20171307-220000.nc",
                "vii_20170207-230000.txt", "notes.nc"}) {
            Files.createFile(sub.resolve(n));
        }
        NetcdfFileWalkerCfg cfg = new NetcdfFileWalkerCfg();
        // names are matched below the root with '.' before each element: ".tr.vii_20170207-223632.nc"
        cfg.getRegexParam().setRegexString("*YYYYMMDD-HHmmSS*");
        cfg.setDirectoryPath(root.toString());
        NetcdfFileWalker walker = new NetcdfFileWalker(cfg);
        walker.updateTree();

        // The order comes from the parsed times, not from creation order: 22:00:00 comes before
        // 22:36:32.
        assertEquals(Arrays.asList(sub.resolve("vii_20170207-220000.cdf").toFile(), sub.resolve("vii_20170207-223632.nc").toFile()),
                walker.getFiles());
        assertEquals(sub.resolve("vii_20170207-223632.nc").toFile(),
                walker.getFileMap().get(new DateTime(2017, 2, 7, 22, 36, 32, DateTimeZone.UTC)));

        // The walker keeps this cfg object, so changing its path takes effect on the next
        // updateTree.
        cfg.setDirectoryPath(root.resolve("missing").toString());
        assertThrows(IOException.class, walker::updateTree);
    }
}
