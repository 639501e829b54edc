package com.landetia.circularcache.util;

import java.util.TimeZone;

/**
 * Ensure all timezone issues are dealt with in one place.
 */
public class Utc {

    public static final String TZNAME = "UTC";
    /* force the default java to be UTC */
    public static final TimeZone TZ = ensureSystemTimeZoneUTC();

    private Utc() {
    }

    /**
     * Sets the JVM-wide default as a side effect, so initializing this class switches every
     * default-zone calculation to UTC.
     */
    static TimeZone ensureSystemTimeZoneUTC() {
        final TimeZone tz = TimeZone.getTimeZone(TZNAME);
        TimeZone.setDefault(tz);
        return tz;
    }
}
