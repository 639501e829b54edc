/*
 * Holds the directory path and the date pattern that NetcdfFileWalker reads; getDirectory checks
 * the path on every call and returns null unless it names an existing, readable directory.
 */
package com.landetia.netcdf.utilities;

import java.io.File;

public class NetcdfFileWalkerCfg {
    private final DateTimeRegex drm;
    private String directoryPath;

    public NetcdfFileWalkerCfg() {
        drm = new DateTimeRegex();
        directoryPath = "";
    }

    public DateTimeRegex getRegexParam() {
        return drm;
    }

    public String getDirectoryPath() {
        return directoryPath;
    }

    public void setDirectoryPath(String path) {
        directoryPath = path;
    }

    public File getDirectory() {
        File f = new File(directoryPath);
        if (f.exists() && f.canRead() && f.isDirectory())
            return f;
        return null;
    }
}
