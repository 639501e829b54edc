/*
 * Joda-Time helpers that build formatters, parse and print timestamps, and truncate or compare
 * instants, all in UTC. Formatters from dateFormatter use the US locale and the UTC zone, so every
 * parse and print made with them happens in UTC. parseSimpleDate instead matches a lenient regex
 * and builds the DateTime from the captured groups. The floor helpers chain, so floorHour clears
 * milliseconds, then seconds, then minutes.
 */
package com.landetia.futureLtng.util;

import java.util.Locale;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateUtils {
    private static final Logger logger = Logger.getLogger(DateUtils.class.getName());

    public static final DateTimeFormatter ISO_UTC_FORMAT = dateFormatter("yyyy-MM-dd'T'HH:mm:ss'Z'");
    /**
     * Parsed with ISO_UTC_FORMAT during class initialization, so ISO_UTC_FORMAT must stay declared
     * above this field or it would still be null here.
     */
    public static final DateTime FUTURE_TIMESTAMP = parseIsoDate("2999-12-31T23:59:59Z");
    /**
     * Accepts a date with one- or two-digit month and day, plus an optional time after T or a
     * space. Seconds, a fraction of up to three digits and a trailing Z are each optional.
     * Surrounding quotes, tabs, newlines and spaces are tolerated, and any offset other than Z
     * fails to match.
     */
    private static final Pattern simpleDatePattern = Pattern.compile("['\"\n\r\t ]*(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[T ](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2})(?:\\.(\\d{1,3}))?)?)?Z?['\"\n\r\t ]*");
    
    /**
     * Create a default joda-time formatter
     */
    public static DateTimeFormatter dateFormatter(String format) {
        // Builds a new formatter on each call; the UTC zone means patterns without a zone field
        // are read and printed as UTC.
        return DateTimeFormat.forPattern(format).withLocale(Locale.US).withZone(DateTimeZone.UTC);
    }

    public static String formatDate(String format, DateTime dt) {
        return dateFormatter(format).print(dt);
    }

    public static DateTime parseSimpleDate(String dateString) {
        final Matcher matcher = simpleDatePattern.matcher(dateString);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Not a valid date: "+dateString);
        }
        // extract a subset of information compared to parseDate();
        // this is intended to parse strings in UTC (Z appended)
        // This assumes that the regex was compiled and matched
        //  and can now index the groups for the integers:
        int year = Integer.parseInt(matcher.group(1));
        int month = Integer.parseInt(matcher.group(2));
        int day = Integer.parseInt(matcher.group(3));
        int hour = 0;
        int minute = 0;
        int second = 0;
        int millisecond = 0;
        if(matcher.group(4) != null) {
            hour = Integer.parseInt(matcher.group(4));
        }
        if(matcher.group(5) != null) {
            minute = Integer.parseInt(matcher.group(5));
        }
        if(matcher.group(6) != null) {
            second = Integer.parseInt(matcher.group(6));
        }
        if(matcher.group(7) != null) {
            // Pads the fraction and keeps three digits so it reads as milliseconds: "5" becomes
            // 500, "12" becomes 120, and "123" stays 123.
            millisecond = Integer.parseInt((matcher.group(7) + "00").substring(0, 3));
        }
        // The regex only limits digit counts, so out-of-range fields such as month 13 or hour 25
        // are rejected here by the DateTime constructor with an IllegalArgumentException subtype.
        return new DateTime(year, month, day, hour, minute, second, millisecond, DateTimeZone.UTC);
    }

    public static DateTime parseDate(String format, String dateString) {
        return dateFormatter(format).parseDateTime(dateString);
    }

    public static synchronized DateTime parseIsoDate(String dateString) {
        // Requires exactly the ISO_UTC_FORMAT layout, with a literal Z and no fractional seconds.
        return ISO_UTC_FORMAT.parseDateTime(dateString);
    }

    public static synchronized String formatIsoDate(DateTime dt) {
        return ISO_UTC_FORMAT.print(dt);
    }
    
    /**
     * Current time (UTC)
     */
    public static DateTime now() {
        return new DateTime(DateTimeZone.UTC);
    }

    /**
     * Get current second timestamp (UTC)
     */
    public static DateTime currentSecond() { return floorSecond(now()); }

    /**
     * Get current minute timestamp (UTC)
     */
    public static DateTime currentMinute() { return floorMinute(now()); }

    /**
     * Get current hour timestamp (UTC)
     */
    public static DateTime currentHour() { return floorHour(now()); }

    /**
     * Get second timestamp, rounded down
     */
    public static DateTime floorSecond(DateTime t) { return t.withMillisOfSecond(0); }

    /**
     * Get minute timestamp, rounded down
     */
    public static DateTime floorMinute(DateTime t) { return floorSecond(t).withSecondOfMinute(0); }

    /**
     * Get hour timestamp, rounded down
     */
    public static DateTime floorHour(DateTime t) { return floorMinute(t).withMinuteOfHour(0); }
    
    /**
     * Find earlier of two times
     */
    public static DateTime min(DateTime t1, DateTime t2) {
        if(t1 != null && t2 != null) {
            // On equal instants isBefore is false, so t2 is returned; max behaves the same way on
            // ties.
            return t1.isBefore(t2) ? t1 : t2;
        } else {
            throw new IllegalArgumentException("Arguments must not be null");
        }
    }

    /**
     * Find later of two times
     */
    public static DateTime max(DateTime t1, DateTime t2) {
        if(t1 != null && t2 != null) {
            return t1.isAfter(t2) ? t1 : t2;
        } else {
            throw new IllegalArgumentException("Arguments must not be null");
        }
    }

    /**
     * main method for tests
     */
    public static void main(String[] args) {
        logger.info(formatIsoDate(new DateTime()));
        // Round-trips through formatIsoDate, which prints whole seconds only, so the parsed result
        // has lost its milliseconds.
        logger.info(parseIsoDate(formatIsoDate(new DateTime())).toString());
        logger.info(new DateTime().toString());
        logger.info(currentSecond().toString());
        logger.info(currentMinute().toString());
        logger.info(FUTURE_TIMESTAMP.toString());
    }
}
