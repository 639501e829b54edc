/*
 * Turns a user pattern that holds date tokens (YYYY or YY, MM, DD, HH, mm, SS) into an anchored
 * regular expression, and reads a UTC DateTime back out of names that match it. setPattern records
 * where each token sits, sorted by position in indexTree, and then replaces each token with a
 * digit capture group. getDateTime relies on that same order to map group numbers to time units.
 * indexTree and pattern_re are instance state that each setRegexString call replaces.
 */
package com.landetia.netcdf.utilities;

import java.util.Comparator;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DateTimeRegex {
    private static enum TIME_UNIT {

        YEAR4("YYYY", 4),
        YEAR2("YY", 2),
        MONTH("MM", 2),
        DAY("DD", 2),
        HOUR("HH", 2),
        MINUTE("mm", 2),
        SECOND("SS", 2);

        String name;
        /**
         * Digit count of the capture group that replaces the token.
         */
        int numDecimal;

        TIME_UNIT(String name, int numDecimal) {
            this.name = name;
            this.numDecimal = numDecimal;
        }

        @Override
        public String toString() {
            return name;
        }

        public int getNumDecimal() {
            return numDecimal;
        }
    };
    private static class StringIndexAndUnit {
        public TIME_UNIT unit;
        public int stringIndex;
        public StringIndexAndUnit(TIME_UNIT unit, int stringIndex) {
            this.unit = unit;
            this.stringIndex = stringIndex;
        }
    }
    /**
     * Ordered by position only; YEAR2 is added only when YEAR4 is absent, so the two year tokens
     * never share an entry.
     */
    private final TreeSet<StringIndexAndUnit> indexTree = new TreeSet<StringIndexAndUnit>(new Comparator<StringIndexAndUnit>() {
        @Override
        public int compare(StringIndexAndUnit o1, StringIndexAndUnit o2) {
            if (o1.stringIndex < o2.stringIndex)
                return -1;
            else if (o1.stringIndex > o2.stringIndex)
                return 1;
            return 0;
        }
    });
    /**
     * HTML help text explaining that the pattern is matched against the whole path below the root,
     * with '.' before each path element.
     */
    private static final String HELP_STRING;
    static {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("<html><b>Example:</b> <code>*YYYY.MM.DD.HH.mm.SS*.ld</code>"));
        sb.append(String.format("<br><b>Note</b>: the entire path after root used, "));
        sb.append(String.format("<br>with '.' used as separators"));
        sb.append(String.format("<br><b>Example:</b> using a root of /foo,"));
        sb.append(String.format("<br><code>/foo/hello.txt</code> --> <code>.hello.txt</code>"));
        sb.append(String.format("<br><code>/foo/bar/hello.txt</code> --> <code>.bar.hello.txt</code></html>"));
        HELP_STRING = sb.toString();        
    }
    private Pattern pattern_re;
    private String regex;

    public DateTimeRegex() {
        regex = "YYYY.MM.DD.ld";
        setPattern();
    }

    public void setRegexString(String s) {
        regex = s;
        setPattern();
    }

    /**
     * For example, 4 gives ([0-9]{4}), one capture group of exactly four digits.
     */
    private String getInteger(int numPlaces) {
        return String.format("([0-9]{%d})", numPlaces);
    }

    private int fillTree(String datere, TIME_UNIT unit) {
        // Records only the first occurrence and returns -1 when the token is absent.
        int index = datere.indexOf(unit.toString());
        if (index >= 0)
            indexTree.add(new StringIndexAndUnit(unit, index));
        return index;
    }

    private void setPattern() {
        String datere = regex;
        // Dots are escaped before '*' becomes '.*'; in the reverse order the dot of each wildcard
        // would be escaped too.
        datere = datere.replace(".", "\\.");
        datere = datere.replace("*", ".*");
        // YY also matches inside YYYY, so this finds either year token
        if (datere.indexOf(TIME_UNIT.YEAR2.toString()) < 0)
            return;
        // Without any year token the method has already returned, so the previous pattern and tree
        // stay in force.
        indexTree.clear();
        int year_index;
        if ((year_index = fillTree(datere, TIME_UNIT.YEAR4)) < 0) {
            year_index = fillTree(datere, TIME_UNIT.YEAR2);
        }
        // You must have a year!
        if (year_index < 0) {
            return;
        }
        // Positions are taken in the escaped string; escaping shifts indexes but not their
        // relative order, which is all that getDateTime uses.
        fillTree(datere, TIME_UNIT.MONTH);
        fillTree(datere, TIME_UNIT.DAY);
        fillTree(datere, TIME_UNIT.HOUR);
        fillTree(datere, TIME_UNIT.MINUTE);
        fillTree(datere, TIME_UNIT.SECOND);

        // Go through the strings, sorted by ascending index
        for (StringIndexAndUnit iu : indexTree) {
            // The default "YYYY.MM.DD.ld" becomes "([0-9]{4})\.([0-9]{2})\.([0-9]{2})\.ld", with
            // groups 1 to 3 holding year, month and day; replace is case-sensitive, so MM and mm
            // stay distinct.
            datere = datere.replace(iu.unit.toString(), getInteger(iu.unit.getNumDecimal()));
        }
        datere = "^" + datere + "$";  // Anchor to ends, so matches() can be used instead of find()
        pattern_re = Pattern.compile(datere);
    }
    public DateTime getDateTime(String fileName) {
        Matcher matcher = pattern_re.matcher(fileName);
        if (!matcher.matches())
            return null;
        // Units absent from the pattern keep these defaults, so a pattern with only YYYY yields
        // January 1 at midnight.
        int year = 0;
        int month = 1;
        int day = 1;
        int hour = 0;
        int minute = 0;
        int second = 0;

        // Capture groups appear in the same order as the units in indexTree
        int indx = 1;
        for (StringIndexAndUnit iu : indexTree) {
            switch (iu.unit) {
                case YEAR4:
                case YEAR2:
                    // A year above 99 passes through adjust2DigitYear unchanged.
                    year = adjust2DigitYear(Integer.parseInt(matcher.group(indx)));
                    break;
                case MONTH:
                    month = Integer.parseInt(matcher.group(indx));
                    break;
                case DAY:
                    day = Integer.parseInt(matcher.group(indx));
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
                default:
                    break;
            }
            indx++;
        }
        try {
            // An impossible date such as month 13 or 31 February makes Joda-Time throw, and the
            // method returns null, as it does for a name that does not match.
            return new DateTime(year, month, day, hour, minute, second, 0, DateTimeZone.UTC);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 69 becomes 2069, 70 becomes 1970, and 100 or more is kept; a four-digit "0050" parses to 50
     * and so also becomes 2050.
     */
    private int adjust2DigitYear(int year) {
        // WARNING: this method will not work past year 2069!
        if (year < 70)
            year += 2000;
        else if (year < 100)
            year += 1900;
        return year;
    }
}
