/*
 * Turns a file-name template such as YYYY.MM.DD.ld into an anchored regular expression and reads a
 * UTC DateTime from names that match it. The constructor and setRegexString rebuild pattern_re and
 * record in indexTree where each date token sits. getDateTime then walks indexTree in position
 * order, so the nth token maps to capture group n; both members must come from the same accepted
 * template.
 */
package com.landetia.grib.utility;

import java.util.Comparator;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DateTimeRegex {

    private static final String HELP_STRING;
    static  {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("<html><b>Example:</b> <code>*YYYY.MM.DD.HH.mm.SS*.ld</code>"));
        sb.append(String.format("<br><b>Note</b>: the entire path after root used, "));
        sb.append(String.format("<br>with '.' used as separators"));
        sb.append(String.format("<br><b>Example:</b> using a root of /foo,"));
        sb.append(String.format("<br><code>/foo/hello.txt</code> --> <code>.hello.txt</code>"));
        sb.append(String.format("<br><code>/foo/bar/hello.txt</code> --> <code>.bar.hello.txt</code></html>"));
        HELP_STRING = sb.toString();
    }

    // a year is required; the other units are optional
    private  enum TIME_UNIT {
        /**
         * Each token carries its literal letters and its digit count, which becomes the width of
         * its capture group; case matters, so MM is month and mm is minute.
         */
        YEAR4 ("YYYY", 4),
        YEAR2 ("YY", 2),
        MONTH ("MM", 2),
        DAY ("DD", 2),
        HOUR ("HH", 2),
        MINUTE ("mm", 2),
        SECOND ("SS", 2);

        String name;
        int numDecimal;
        TIME_UNIT (String n, int numDec) { name = n;  numDecimal = numDec; }
        public String toString () { return name; }
        public int getNumDecimal () {return numDecimal; }
    }

    private static class StringIndexAndUnit {
        public TIME_UNIT unit;
        public int stringIndex;
        public StringIndexAndUnit (TIME_UNIT unit, int stringIndex) {
            this.unit = unit;
            this.stringIndex = stringIndex;
        }
    }


    private String regex;
    /**
     * Ordered only by position in the escaped template, so iteration order matches left-to-right
     * capture group order; two entries at one position would count as duplicates.
     */
    private final TreeSet<StringIndexAndUnit> indexTree = new TreeSet<> (new Comparator<StringIndexAndUnit>() {
        @Override
        public int compare(StringIndexAndUnit o1, StringIndexAndUnit o2) {
            if (o1.stringIndex < o2.stringIndex) return -1;
            if (o1.stringIndex > o2.stringIndex) return 1;
            return 0;
        }
    });

    private Pattern pattern_re;

    public DateTimeRegex () {
        regex = "YYYY.MM.DD.ld";
        setPattern();
    }

    public void setRegexString (String regexString) {
        regex = regexString;
        setPattern();
    }


    private String getInteger (int numPlaces) {
        String s = String.format("([0-9]{%d})", numPlaces);
        return s;
    }

    private int fillTree (String datere, TIME_UNIT unit) {
        int index = datere.indexOf(unit.toString());
        if (index >= 0) {
            indexTree.add(new StringIndexAndUnit(unit, index));
        }
        return index;
    }

    private void setPattern () {
        // without a year, the previous pattern is kept
        String datere = regex;
        // escape literal dot, change wildcard '*' to regex mode.
        datere = datere.replace(".", "\\.");
        // Dots are escaped first so the dot added here for the wildcard stays a regex
        // any-character; doing it the other way round would escape that dot too, leaving zero or
        // more literal dots.
        datere = datere.replace("*", ".*");
        // YY is also found inside YYYY, so this test passes for either year form.
        if (!datere.contains(TIME_UNIT.YEAR2.toString())) return;
        indexTree.clear();

        int yearIndex = fillTree (datere, TIME_UNIT.YEAR4);
        // YY is looked up only when YYYY is absent; otherwise the YY inside YYYY would be recorded
        // too.
        if (yearIndex < 0) yearIndex = fillTree (datere, TIME_UNIT.YEAR2);
        if (yearIndex < 0) return;
        fillTree (datere, TIME_UNIT.MONTH);
        fillTree (datere, TIME_UNIT.DAY);
        fillTree (datere, TIME_UNIT.HOUR);
        fillTree (datere, TIME_UNIT.MINUTE);
        fillTree (datere, TIME_UNIT.SECOND);

        // and now fill in the integer groups!
        for (final StringIndexAndUnit iu: indexTree) {
            // Each token becomes a fixed-width digit group and wildcards add no groups, so
            // YYYY.MM.DD.ld ends up as ^([0-9]{4})\.([0-9]{2})\.([0-9]{2})\.ld$ with groups 1 to
            // 3.
            datere = datere.replace(iu.unit.toString(), getInteger(iu.unit.getNumDecimal()));
        }

        // For regex BEGIN and END
        datere = "^" + datere + "$";

        pattern_re = Pattern.compile(datere);
    }

    /**
     * Returns null when the name does not match the whole pattern, or when the parsed fields form
     * no valid UTC date, such as month 13 or February 30, because Joda-Time throws for those and
     * the catch below returns null.
     */
    public DateTime getDateTime (String fileName) {
        Matcher matcher = pattern_re.matcher(fileName);
        if (!matcher.matches()) return null;
        // initialize to sane defaults, in case some parts of the date/time are skipped
        int year = 0;
        int month = 1;
        int day = 1;
        int hour = 0;
        int minute = 0;
        int second = 0;
        // group index starts with 1
        int indx = 1;
        for (final StringIndexAndUnit iu: indexTree) {
            switch (iu.unit) {
                case YEAR2:
                case YEAR4:
                    // Four-digit years also pass through the two-digit adjustment, which leaves
                    // any value of 100 or more unchanged.
                    year = adjust2DigitYear(Integer.parseInt(matcher.group(indx))); break;
                case MONTH:
                    month = Integer.parseInt(matcher.group(indx)); break;
                case DAY:
                    day = Integer.parseInt(matcher.group(indx)); break;
                case HOUR:
                    hour = Integer.parseInt(matcher.group(indx)); break;
                case MINUTE:
                    minute = Integer.parseInt(matcher.group(indx)); break;
                case SECOND:
                    second = Integer.parseInt(matcher.group(indx)); break;
            }
            indx++;
        }
        try {
            DateTime t = new DateTime (year,month, day, hour, minute, second, 0, DateTimeZone.UTC);
            return t;
        } catch (Exception ex) {
            return null;
        }
    }

    private int adjust2DigitYear (int year) {
        // Two-digit years pivot at 70: 69 becomes 2069 and 70 becomes 1970.
        if (year < 70) year += 2000;
        else if (year < 100) year += 1900;
        return year;
    }
}
