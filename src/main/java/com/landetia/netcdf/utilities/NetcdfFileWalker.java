/*
 * Walks the configured directory tree, dates each file from its path through the configured
 * DateTimeRegex, and keeps the .cdf and .nc files in a set ordered by that time. updateTree starts
 * the walk, and Files.walkFileTree calls visitFile back for each file; getFiles and getFileMap
 * then read the results. The set is cleared on every updateTree, so the results reflect only the
 * latest walk.
 */
package com.landetia.netcdf.utilities;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetcdfFileWalker extends SimpleFileVisitor<Path> {

    private static Logger logger = LoggerFactory.getLogger(NetcdfFileWalker.class.getName());

    private static class DateTimePlusFile {
        public final DateTime dt;
        public final File f;
        public DateTimePlusFile(DateTime dateTime, File f) {
            this.dt = dateTime;
            this.f = f;
        }
    }
    /**
     * Sorted by time alone, so a file whose time equals that of a file already held is not added.
     */
    private final TreeSet<DateTimePlusFile> fileTree;
    private final NetcdfFileWalkerCfg settings;

    public NetcdfFileWalker(NetcdfFileWalkerCfg settings) {
        super();
        this.settings = settings;
        fileTree = new TreeSet<DateTimePlusFile>(new Comparator<DateTimePlusFile>() {
            @Override
            public int compare(DateTimePlusFile o1, DateTimePlusFile o2) {
                if (o1.dt.isAfter(o2.dt))
                    return 1;
                else if (o1.dt.isBefore(o2.dt))
                    return -1;
                return 0;
            }
        });
    }

    public void updateTree() throws IOException {
        fileTree.clear();
        File d = settings.getDirectory();
        if (d != null)
            Files.walkFileTree(d.toPath(), EnumSet.of(FileVisitOption.FOLLOW_LINKS), Integer.MAX_VALUE, this);
        else
            throw new IOException(String.format("directory \"%s\" is not valid", settings.getDirectoryPath()));
    }

    @Override
    public FileVisitResult visitFile(Path path, BasicFileAttributes bfa) {
        String fileName = getFilename(path);
        // The regex sees the dotted relative path, not the bare file name.
        DateTime t = settings.getRegexParam().getDateTime(fileName);
        // A file is kept only if it yields a time and also has one of the two extensions.
        if (t != null)
            if (fileName.endsWith(".cdf") || fileName.endsWith(".nc"))
                fileTree.add(new DateTimePlusFile(t, path.toFile()));
        if (logger.isDebugEnabled())
            logger.debug(String.format("Visiting file %s (%s)", path.toString(), t != null ? t.toString() : "No time"));
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult preVisitDirectory(Path path, BasicFileAttributes bfa) {
        return FileVisitResult.CONTINUE;
    }
    
    // Path below the root directory, each element prefixed with '.'
    private String getFilename(Path path) {
        // Counts the name elements of the root so the loop starts at the first element below it;
        // root /foo and file /foo/bar/a.nc give ".bar.a.nc".
        int pathCountOfRoot = settings.getDirectory().toPath().getNameCount();
        
        StringBuilder sb = new StringBuilder();
        for (int i = pathCountOfRoot; i < path.getNameCount(); i++) {
            sb.append("." + path.getName(i).toString());
        }
        return sb.toString();
    }
    /**
     * Files come out in ascending time order.
     */
    public LinkedList<File> getFiles() {
        LinkedList<File> fileList = new LinkedList<File>();
        for (DateTimePlusFile dtpf : fileTree)
            fileList.add(dtpf.f);
        return fileList;
    }
    /**
     * A HashMap, so iteration order does not follow time.
     */
    public Map<DateTime, File> getFileMap() {
        Map<DateTime, File> fileMap = new HashMap<DateTime, File>();
        for (DateTimePlusFile dtpf : fileTree)
            fileMap.put(dtpf.dt, dtpf.f);
        return fileMap;
    }
}
