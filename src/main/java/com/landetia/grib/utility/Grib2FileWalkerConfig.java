/*
 * Holds the root path and the DateTimeRegex template that Grib2FileWalker uses; getDirectory
 * rechecks the path on each call and returns null unless it is an existing readable directory, as
 * with the empty default.
 */
package com.landetia.grib.utility;

import java.io.File;

public class Grib2FileWalkerConfig {

    private final DateTimeRegex drm;
    private String directoryPath;

    public Grib2FileWalkerConfig() {
        drm = new DateTimeRegex();
        directoryPath = "";
    }

    public DateTimeRegex getRegexParam() { return drm; }

    public String getDirectoryPath() { return directoryPath; }

    public void setDirectoryPath(String path) {
        directoryPath = path;
    }

    public File getDirectory() {
        final File f = new File(directoryPath);
        return (f.exists() && f.canRead() && f.isDirectory()) ? f : null;
    }

}
