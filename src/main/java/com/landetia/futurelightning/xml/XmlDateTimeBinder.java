/*
 * Converts between ISO 8601 strings and Joda DateTime with the JAXB DatatypeConverter, working in
 * UTC; null in either direction returns null.
 */
package com.landetia.futurelightning.xml;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.bind.DatatypeConverter;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Class for converting DateTime Objects from ISO 8601 and back.
 */
public class XmlDateTimeBinder {

    private static final TimeZone TIME_ZONE = TimeZone.getTimeZone("UTC");
    private static final Locale LOCALE = Locale.US;

    public static DateTime parseDateTime(final String s) {
        if (s == null) {
            return null;
        } else {
            // The parsed instant is kept but its zone becomes UTC, so an input with +02:00 yields
            // the same moment expressed in UTC.
            return new DateTime(DatatypeConverter.parseDateTime(s)
                    .getTime(), DateTimeZone.UTC);
        }
    }

    public static String printDateTime(final DateTime dt) {
        if (dt == null) {
            return null;
        } else {
            // The calendar is set to UTC so the printed string carries the UTC time, whatever zone
            // dt holds.
            final Calendar cal = new GregorianCalendar(TIME_ZONE);
            cal.setTime(new Date(dt.getMillis()));
            return DatatypeConverter.printDateTime(cal);
        }
    }
}
