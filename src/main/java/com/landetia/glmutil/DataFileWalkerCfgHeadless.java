package com.landetia.glmutil;

import java.io.File;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings for locating time-stamped data files: the data directory,
 * the file-name pattern and the time range of interest.
 */
public class DataFileWalkerCfgHeadless {
    
    /**
        Logger configuration for this class -- or groups of classes.
    */
    private static final Logger LOGGER = LoggerFactory.getLogger(DataFileWalkerCfgHeadless.class);
    
    private DateTime startTime, endTime;
    private File dataDirectory;
    /** A regular expression identifying the GLM file (and, thus the time) */
    private String regex;

    /**
     * This is for decoding the timecodes specified in a
     * user-defined regular expression.
     */
    private static enum TIME_UNIT {

        YEAR4("YYYY", 4),
        YEAR2("YY", 2),
        MONTH("MM", 2),
        DAY("DD", 2),
        JULIAN_DAY("JJJ", 3),
        HOUR("HH", 2),
        MINUTE("mm", 2),
        SECOND("SS", 2),
        MILLISECOND("MMM", 3);

        String name;
        int numDecimal;

        private TIME_UNIT(String name, int numDecimal) {
            this.name = name;
            this.numDecimal = numDecimal;
        }

        public String toString() {
            return name;
        }

        public int getNumDecimal() {
            return numDecimal;
        }
    }

    private static class StringIndexAndUnit {

        public TIME_UNIT unit;
        public int stringIndex;

        public StringIndexAndUnit(TIME_UNIT unit, int stringIndex) {
            this.unit = unit;
            this.stringIndex = stringIndex;
        }
    }

    private final TreeSet<StringIndexAndUnit> indexTree;

    /**
     * Days in each month
     */
    private final int[] daysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * Create a container to store user's desired settings.
     * @param parentName Name of the parent browser (not used).
     * @param start the start time for
     * the user's time range
     * @param end the end time
     * for the user's time range
     */
    public DataFileWalkerCfgHeadless(
            String parentName,
            DateTime start,
            DateTime end) {
        // When start is not before end, start becomes one hour before end, so start < end holds.
        if (start.compareTo(end) > -1) {
            start = end.minusHours(1);
        }
        startTime = start;
        endTime = end;
        // Units are ordered by their position in the regex, which is also the order of their
        // capture groups. Two units found at the same index compare equal, and only the first is
        // kept.
        indexTree = new TreeSet<>((o1, o2) -> {
            if (o1.stringIndex < o2.stringIndex) {
                return -1;
            }
            if (o1.stringIndex > o2.stringIndex) {
                return 1;
            }
            return 0;
        });
    }

    /**
     * Identify the directory where the data-files of
     * interest can be found.
     * @param dir The directory in which to begin searching
     */
    public void setDataDirectory(File dir) {
        // A missing directory is created. If the path still is not a directory, the previous
        // setting is kept.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (!dir.isDirectory()) {
            LOGGER.error(String.format("unable to set dir to \"%s\"", dir.getAbsolutePath()));
            return;
        }
        dataDirectory = dir;
    }

    /**
     * @return The current data directory being searched
     */
    public File getDataDirectory() {
        return dataDirectory;
    }

    /**
     * The regular expression identifies the filename of interest --
     * the group of data files from which users can select, and gives the
     * timecodes which make up the time of that file --- for example,
     * the file GLM20140501.20140501120000.20140501120000.nc",
     * has a RegEx setting of GLM20140501.YYYYMMDDHHmmSS.YYYYMMDDHHmmSS.nc
     * @param rx The regular expression of interest
     */
    public void setDateRegex(String rx) {
        regex = rx;
    }

    /**
     * @return
     * The regular expression used by this browser.
     */
    public String getRegEx() {
        return regex;
    }

    /**
     * Set the start time for all searches
     * @param t
     * Start time of interest
     */
    public void setStartTime(DateTime t) {
        // Start at or after the end is replaced by one hour before the end.
        if (t.compareTo(endTime) > -1) {
            startTime = endTime.minusHours(1);
        } else {
            startTime = t;
        }
    }

    /**
     * Set the end time of interest.
     *
     * @param t The end time for all searches
     */
    public void setEndTime(DateTime t) {
        // An end at or before the start is replaced by one hour after the start.
        if (t.compareTo(startTime) < 1) {
            endTime = startTime.plusHours(1);
        } else {
            endTime = t;
        }
    }

    /**
     * Check to see if a particular time falls within the selection time range.
     *
     * @param t Time to compare
     * @return
     * true if that time falls after the start and before the end.
     */
    public boolean isInTimeRange(DateTime t) {
        // Both ends of the range are inclusive.
        int vsStart = t.compareTo(startTime);
        int vsEnd = t.compareTo(endTime);
        return vsStart > -1 && vsEnd < 1;
    }

    // =========================================================================
    // The following methods relate to processing time-specifiers from the
    // regular expression
    // =========================================================================
    private int fillTree(String datere, TIME_UNIT unit) {
        // Only the first occurrence of the code is recorded. The return value is -1 when the code
        // is absent.
        int index = datere.indexOf(unit.toString());
        if (index >= 0) {
            indexTree.add(new StringIndexAndUnit(unit, index));
        }
        return index;
    }

    /**
     * For example, 4 gives "([0-9]{4})".
     */
    private String getInteger(int numPlaces) {
        return String.format("([0-9]{%d})", numPlaces);
    }

    /**
     * Determinte if the year is a leap-year
     *
     * @param y The year
     * @return True if the year has the extra February day.
     */
    private boolean isLeapYear(int y) {
        // Rules for leap years the Gregorian calendar 
        return (y % 4 == 0 && y % 100 != 0) || (y % 400 == 0);
    }

    public Pattern getPatternFromRegEx() {
        String datere = regex;
        // Dots are escaped before "*" becomes ".*". In the reverse order, the dot of ".*" would
        // itself be escaped into "\.*".
        datere = datere.replace(".", "\\.");
        datere = datere.replace("*", ".*");

        indexTree.clear();
        int yearIndex = fillTree(datere, TIME_UNIT.YEAR4);
        // YYYY is tried first because "YY" is also found inside "YYYY" and would capture only two
        // of the four digits.
        if (yearIndex < 0) {
            yearIndex = fillTree(datere, TIME_UNIT.YEAR2);
        }
        if (yearIndex < 0) {
            return null;
        }

        // The month code is searched with the millisecond code masked, so "MM" is not found inside
        // "MMM".
        fillTree(datere.replace(TIME_UNIT.MILLISECOND.toString(), "___"), TIME_UNIT.MONTH);
        fillTree(datere, TIME_UNIT.DAY);
        fillTree(datere, TIME_UNIT.JULIAN_DAY);
        fillTree(datere, TIME_UNIT.HOUR);
        fillTree(datere, TIME_UNIT.MINUTE);
        fillTree(datere, TIME_UNIT.SECOND);
        fillTree(datere, TIME_UNIT.MILLISECOND);

        // Replace substitutes every occurrence, so a repeated code becomes several capture groups.
        // Only its first position is in indexTree, so the time is read from the leftmost fields.
        // The millisecond code is replaced first, since it contains the month code.
        datere = datere.replace(TIME_UNIT.MILLISECOND.toString(),
                getInteger(TIME_UNIT.MILLISECOND.getNumDecimal()));
        for (StringIndexAndUnit iu : indexTree) {
            datere = datere.replace(iu.unit.toString(), getInteger(iu.unit.getNumDecimal()));
        }

        datere = "^" + datere + "$";
        return Pattern.compile(datere);
    }

    /**
     * This returns the epoch when the regex has no year code, and null when the name does not
     * match or the Julian day is out of range.
     */
    public DateTime getTime(String fileName) {
        Pattern p = getPatternFromRegEx();
        if (p == null) {
            LOGGER.error(String.format("failure to compile pattern from reg. ex. \"%s\"", regex));
            return new DateTime(0,DateTimeZone.UTC);
        }
        Matcher matcher = p.matcher(fileName);
        if (!matcher.matches()) {
            return null;
        }
        // Missing codes default to month 1, day 1 and time 00:00:00.000. A Julian day of -1 means
        // there is no Julian code.
        int year = 0, month = 1, day = 1, Jday=-1;
        int hour = 0, minute = 0, second = 0, msec = 0;
        // Capture groups are numbered from 1. Walking indexTree in position order pairs each unit
        // with its group.
        int indx = 1;
        for (StringIndexAndUnit iu : indexTree) {
            switch (iu.unit) {
                case YEAR2:
                    // Two-digit years are read as 2000 to 2099.
                    year = 2000 + Integer.parseInt(matcher.group(indx));
                    break;
                case YEAR4:
                    year = Integer.parseInt(matcher.group(indx));
                    break;
                case MONTH:
                    month = Integer.parseInt(matcher.group(indx));
                    break;
                case DAY:
                    day = Integer.parseInt(matcher.group(indx));
                    break;
                case JULIAN_DAY:
                    Jday = Integer.parseInt(matcher.group(indx));
                    break;
                case HOUR:
                    hour = Integer.parseInt(matcher.group(indx));
                    break;
                case MINUTE:
                    minute = Integer.parseInt(matcher.group(indx));
                    break;
                case SECOND:
                    second = Integer.parseInt(matcher.group(indx));
                    break;
                case MILLISECOND:
                    msec = Integer.parseInt(matcher.group(indx));
                    break;
                default:
                    break;
            }
            indx++;
        }
        // Determine month and day from the Julian day number.
        if (Jday > -1 && year > 0) {
            // add an extra day to Febroary in a leap year
            int addToFeb = isLeapYear(year) ? 1 : 0;
            int dayi;
            day = Jday;
            for (month = 0; month < daysInMonth.length; month++) {
                dayi = (month == 1) ? daysInMonth[month] + addToFeb : daysInMonth[month];
                if (day <= dayi) {
                    break;
                } else {
                    day -= dayi;
                }
            }
            // The loop ran past December, so the day number exceeds the length of the year.
            if (month>=daysInMonth.length) {
                // Date-translation error!!!!
                System.err.print(String.format("unable to translate Julian day value of "
                        + "%d in year %d\n", Jday, year));
                return null;
            }
            // The loop index is zero-based, while DateTime expects months 1 to 12.
            month++;
        }

        // Joda throws IllegalFieldValueException for out-of-range fields such as month 13 or day
        // 31 in April.
        return new DateTime(year, month, day,
                hour, minute, second, msec,
                                            DateTimeZone.UTC
                            
                );
    }

}
