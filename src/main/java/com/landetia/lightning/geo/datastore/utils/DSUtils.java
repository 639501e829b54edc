package com.landetia.lightning.geo.datastore.utils;

import com.landetia.circularcache.TimeSpan;
import com.landetia.circularcache.util.Calc;
import com.landetia.circularcache.util.JtsGeo;
import com.landetia.circularcache.util.Utc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import org.locationtech.jts.geom.Polygon;
import org.opengis.geometry.BoundingBox;

/**
 * Utility methods for the lightning data store: query parameters, time spans and ages.
 */
public final class DSUtils {

    /** Format of the startTime and endTime query parameters (UTC). */
    public static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private static final long NANOS_PER_MILLI = 1000000L;

    private DSUtils() {
    }

    /**
     * @return the trimmed value of key, or def if it is missing
     */
    public static String getStrParam(Map<String, String> props, String key, String def) {
        final String val = props.get(key);
        return (val == null) ? def : val.trim();
    }

    /**
     * @return the integer value of key, or def if it is missing or blank
     * @throws NumberFormatException if the value is not an integer
     */
    public static int getIntParam(Map<String, String> props, String key, int def) {
        final String val = getStrParam(props, key, "");
        return val.isEmpty() ? def : Integer.parseInt(val);
    }

    /**
     * Builds the query time span from optional start and end times in {@link #TIME_FORMAT}. A
     * missing end is now, or start plus the period when only the start is given; a missing start
     * is the end less the period.
     *
     * @param startTime inclusive start, or null
     * @param endTime exclusive end, or null
     * @param periodMinutes fallback length of the span in minutes
     * @return the time span
     * @throws ParseException if a given time is not in the format
     */
    public static TimeSpan calcTimeSpan(String startTime, String endTime, int periodMinutes)
        throws ParseException {
        final long period = periodMinutes * Calc.MILLIS_PER_MINUTE;
        final Long start = parseTime(startTime);
        final Long end = parseTime(endTime);
        final long endMillis;
        if (end != null) {
            endMillis = end;
        } else if (start != null) {
            endMillis = start + period;
        } else {
            endMillis = System.currentTimeMillis();
        }
        final long startMillis = (start != null) ? start : endMillis - period;
        return new TimeSpan(startMillis, endMillis);
    }

    private static Long parseTime(String time) throws ParseException {
        if (time == null || time.trim().isEmpty()) {
            return null;
        }
        // SimpleDateFormat is not thread safe, so each call makes its own.
        final SimpleDateFormat df = new SimpleDateFormat(TIME_FORMAT, Locale.ROOT);
        df.setTimeZone(Utc.TZ);
        return df.parse(time.trim()).getTime();
    }

    /**
     * @param timeNanos lightning time in nanoseconds since the epoch
     * @param nowMillis reference time in milliseconds since the epoch
     * @return whole minutes from the lightning time to the reference time
     */
    public static int calcLtgAge(long timeNanos, long nowMillis) {
        return (int) ((nowMillis - timeNanos / NANOS_PER_MILLI) / Calc.MILLIS_PER_MINUTE);
    }

    /**
     * @param bb bounding box with x = longitude and y = latitude
     * @return the rectangle of the box, dateline crossing not allowed
     */
    public static Polygon toGeoRect(BoundingBox bb) {
        return JtsGeo.newGeoRect(bb.getMinY(), bb.getMinX(), bb.getMaxY(), bb.getMaxX());
    }
}
