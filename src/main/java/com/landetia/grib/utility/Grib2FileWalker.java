/*
 * Walks a configured directory tree, following symbolic links to any depth, and collects GRIB2
 * files whose relative path matches the DateTimeRegex template held by the config. updateTree must
 * run first: it clears fileTree and refills it through the visitFile callbacks, and getFiles and
 * getFileMap only read that tree. Each visited path is turned into a dot-joined name relative to
 * the root before it is matched.
 */
package com.landetia.grib.utility;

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

public class Grib2FileWalker extends SimpleFileVisitor<Path> {

    private static final Logger LOGGER = LoggerFactory.getLogger(Grib2FileWalker.class);
    private final Grib2FileWalkerConfig settings;
    private final TreeSet<DateTimePlusFile> fileTree;

    private static class DateTimePlusFile {
        public final DateTime dt;
        public final File f;
        public DateTimePlusFile (DateTime dateTime, File file) {
            dt = dateTime; f = file;
        }
    }

    public Grib2FileWalker (Grib2FileWalkerConfig cfg) {
        settings = cfg;
        // Ordered by time alone, so a second file with the same time counts as a duplicate and is
        // not added; only the first one visited is kept.
        fileTree = new TreeSet<> (new Comparator<DateTimePlusFile>() {
            @Override
            public int compare(DateTimePlusFile o1, DateTimePlusFile o2) {
                if (o1.dt.isAfter(o2.dt)) return 1;
                if (o1.dt.isBefore(o2.dt)) return -1;
                return 0;
            }
        });
    }

    /**
     * Main work.
     */
    public void updateTree () throws IOException {
        fileTree.clear();
        File dir = settings.getDirectory();
        if (dir != null) {
            EnumSet<FileVisitOption> fvOpts = EnumSet.of(FileVisitOption.FOLLOW_LINKS);
            Files.walkFileTree(dir.toPath(), fvOpts, Integer.MAX_VALUE, this);
        } else {
            // An empty, missing, unreadable or non-directory path reaches here, because the config
            // returns null for each of these.
            throw new IOException (String.format ("directory \"%s\" is not valid", settings.getDirectoryPath()));
        }
    }

    // visitor override, returns 'continue'.

    @Override
    public FileVisitResult visitFile (Path file, BasicFileAttributes attr) {
        String fileName = getFilename(file);
        DateTime t = settings.getRegexParam().getDateTime(fileName);
        // Both a time match and a .grib2 or .grb2 ending are needed; the template sees the
        // relative dotted name, not the bare file name.
        if ((t != null) && (fileName.endsWith(".grib2") || fileName.endsWith(".grb2") )) {
            fileTree.add (new DateTimePlusFile(t, file.toFile()));
        }
        if (LOGGER.isDebugEnabled())
            LOGGER.debug(String.format("Visiting file %s (%s)", file.toString(), (t != null ? t.toString() : "No time")));
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult preVisitDirectory (Path dir, BasicFileAttributes attr) {
        return FileVisitResult.CONTINUE;
    }

    private String getFilename (Path path) {
        // The root's name count marks where the relative part starts: with root /foo,
        // /foo/bar/a.grib2 gives .bar.a.grib2.
        int pathCountOfRoot = settings.getDirectory().toPath().getNameCount();
        StringBuilder sb = new StringBuilder();
        for (int i=pathCountOfRoot; i<path.getNameCount(); i++) {
            sb.append("." + path.getName(i).toString());
        }
        return sb.toString();
    }

    /**
     * Files come back in ascending time order, the order of fileTree.
     */
    public LinkedList<File> getFiles () {
        LinkedList<File> fileList = new LinkedList<> ();
        for (final DateTimePlusFile dtpf: fileTree) {
            fileList.add(dtpf.f);
        }
        return fileList;
    }

    public Map<DateTime, File> getFileMap () {
        Map<DateTime, File> fileMap = new HashMap<>();
        for (final DateTimePlusFile dtpf: fileTree) {
            fileMap.put(dtpf.dt, dtpf.f);
        }
        return fileMap;
    }


}
