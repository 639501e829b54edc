/*
 * Finds time-stamped data files under the configured data directory and keeps them in time order.
 * updateTree clears the set and walks the whole tree, following links. visitFile turns each file's
 * path below the root into a dotted name, asks the configuration for its time, and keeps only
 * files that get one. getFilesInRange and getFolderTreeStatus then read the sorted set, so they
 * reflect the last walk.
 */
package com.landetia.glmutil;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataFileWalker extends SimpleFileVisitor<Path> {

    private static final Logger LOGGER = LoggerFactory.getLogger(DataFileWalker.class);

    protected static class TimeAndFile {

        public final DateTime time;
        public final File file;

        public TimeAndFile(DateTime time, File file) {
            this.time = time;
            this.file = file;
        }
    }

    protected final TreeSet<TimeAndFile> fileTree;

    protected final DataFileWalkerCfgHeadless cfg;

    public DataFileWalker(DataFileWalkerCfgHeadless settings) {
        super();
        cfg = settings;
        // Ordering by time and then by absolute path keeps files that share a start time as
        // separate entries. Only the same path at the same time compares equal, and it is stored
        // once.
        fileTree = new TreeSet<>((o1, o2) -> {
            // Two different datasets can generate have files with the same
            // start time.  Make sure they stil appear and sort propelery.
            int byTime = o1.time.compareTo(o2.time);
            int byFileName = o1.file.getAbsolutePath().compareTo(o2.file.getAbsolutePath());
            return (byTime == 0) ? byFileName : byTime;
        });
    }

    /**
     * Joins the path components below the data directory, putting a dot before each one. With root
     * /data, the file /data/a/b.nc gives ".a.b.nc", and the configured pattern must match that
     * whole string.
     */
    private String getFilename(Path path) {
        int pathCountOfRoot = cfg.getDataDirectory().toPath().getNameCount();

        StringBuilder sb = new StringBuilder();
        for (int i = pathCountOfRoot; i < path.getNameCount(); i++) {
            sb.append("." + path.getName(i).toString());
        }

        return sb.toString();
    }

    public String getFolderTreeStatus() {
        if (fileTree.isEmpty()) {
            return "No data files found";
        }
        return String.format("%d files: %s -- %s",
                fileTree.size(), fileTree.first().time,
                fileTree.last().time);
    }
    
   public void updateTree() throws IOException {
        // Rebuilds the time-code positions from the regex before the walk; the returned pattern is
        // not used.
        cfg.getPatternFromRegEx(); // just to force update of time codes
        fileTree.clear();
        Files.walkFileTree(cfg.getDataDirectory().toPath(), EnumSet.of(FileVisitOption.FOLLOW_LINKS), Integer.MAX_VALUE, this);
    } 
           


    public DateTime getTimeOfFile(Path file) {
        return cfg.getTime(getFilename(file));
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attr) {
        DateTime time = getTimeOfFile(file);
        // A file whose name doesn't match gets null and is skipped. If no pattern can be built,
        // the configuration returns the epoch instead, so every file is stored at that time.
        if (time != null) {
            fileTree.add(new TimeAndFile(time, file.toFile()));
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(String.format("Visiting file %s (%s)", file.toString(), 
                (time != null) ? time.toString() : "No time"));
        }
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attr) {
        return FileVisitResult.CONTINUE;
    }
    
    
    public LinkedList<File> getFilesInRange() { 
        LinkedList<File> fileList = new LinkedList<>();   
        // Iterating in set order keeps the list sorted by time and then by path; both range bounds
        // are inclusive.
        for (TimeAndFile taf : fileTree) {
            if (cfg.isInTimeRange(taf.time)) {
                fileList.add(taf.file);
            }
        }
        return fileList;
    }

}
