package com.landetia.dropwizard.spring;

import com.landetia.dropwizard.error.RequestInvalidException;
import com.landetia.dropwizard.error.ResourceNotFoundException;
import com.landetia.dropwizard.util.DateTimeUtils;

import java.sql.Timestamp;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 *  Abstract class that helps for building REST resources.
 */
public abstract class AbstractRestResource {

    public final static String APPLICATION_JSON_UTF8 = "application/json; charset=UTF-8";

    /**
     * Only years 2000–2099 match; dashes and colons are optional, and seconds, fraction and a
     * trailing Z are optional. Month and day digits are only loosely bounded, so a match can still
     * fail to parse and yield null.
     */
    static final Pattern TIME_SINGLE_PAT = Pattern.compile(
            "(20[0-9]{2})-?([01][0-9])-?([0-3][0-9])[Tt ]([012][0-9]):?([0-5][0-9])(:?([0-5][0-9])([.][0-9]+)?)? *[Zz]?");
    /**
     * Group 1 is the start time and group 10 the end time.
     */
    static final Pattern TIME_DOUBLE_PAT = Pattern.compile(
            "((20[0-9]{2})-?([01][0-9])-?([0-3][0-9])[Tt ]([012][0-9]):?([0-5][0-9])(:?([0-5][0-9])([.][0-9]+)?)? *[Zz]?)" + "/" +
                    "((20[0-9]{2})-?([01][0-9])-?([0-3][0-9])[Tt ]([012][0-9]):?([0-5][0-9])(:?([0-5][0-9])([.][0-9]+)?)? *[Zz]?)");
    /**
     * Group 1 is the ISO period, e.g. "P1DT6H", and group 2 is the end time. Period numbers must
     * be whole.
     */
    static final Pattern TIME_PERIOD_END_PAT = Pattern.compile(
            "(P(?:\\d+[YMD])*(?:T(?:\\d+[HMS])*)?)/((20[0-9]{2})-?([01][0-9])-?([0-3][0-9])[Tt ]([012][0-9]):?([0-5][0-9])(:?([0-5][0-9])([.][0-9]+)?)? *[Zz]?)");

    static final String TRUNCATE_SECRET = "TRUNCATE_SECRET_PLACEHOLDER";

    /**
     * Handlers only log and return the response built when the exception was constructed.
     */
    @ExceptionHandler(ResourceNotFoundException.class)
    @ResponseBody
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public final Response handleResourceNotFoundException(ResourceNotFoundException e, HttpServletRequest req) {

        LoggerFactory.getLogger(this.getClass()).warn("Resource Not Found", e);
        return e.getResponse();
    }

    @ExceptionHandler(RequestInvalidException.class)
    @ResponseBody
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public final Response handleRequestInvalidException(RequestInvalidException e, HttpServletRequest req) {

        LoggerFactory.getLogger(this.getClass()).warn("Invalid Request Inputs", e);
        return e.getResponse();
    }

    /**
     * In case code inadvertently throws a Java IllegalArgumentException, catch it and return as a client error.
     */
    @ExceptionHandler(IllegalArgumentException.class)
    @ResponseBody
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public final Response handleIllegalArgumentException(IllegalArgumentException e, HttpServletRequest req) {
        // The wrapped message and cause carry the same text, so the body reads "text (text)".
        return handleRequestInvalidException(new RequestInvalidException(e.getMessage(), e), req);
    }

    public final boolean matchesSecret(String value) {
        // Exact, case-sensitive comparison; null gives false.
        return TRUNCATE_SECRET.equals(value);
    }

    /**
     * Checks if timeZone is POSIX/Java supported and returns the timeZone string only if supported, throws exception
     * otherwise.
     *
     * @param timeZone
     * @return null if timeZone is empty, UTC or GMT, else string with valid zone
     * @throws RequestInvalidException
     */
    public static String checkTimeZone(String timeZone) throws RequestInvalidException {
        timeZone = trimOrNull(timeZone);
        if ((timeZone == null) || "UTC".equals(timeZone) || "GMT".equals(timeZone)) {
            return null;
        }
        // first verify if its available in list of supported zones.
        boolean ok = true;

        // TimeZone.getTimeZone falls back to GMT for unknown IDs, so an ID that differs from the
        // input means Java does not know the zone.
        TimeZone javaTz = TimeZone.getTimeZone(timeZone);
        if (!javaTz.getID().equalsIgnoreCase(timeZone)) {
            ok = false;
        }

        // check if joda has this defined
        try {
            DateTimeZone dtz = DateTimeZone.forID(timeZone);
            // The Joda form of the ID is what gets returned and what the error message shows.
            timeZone = dtz.getID();
        } catch (IllegalArgumentException e) {
            ok = false;
        }
        if (!ok) {
            String msg =
                    String.format("invalid timeZone %s must be valid POSIX/Olsen identifier, see http://joda-time.sourceforge.net/timezones.html",
                            timeZone);
            throw new RequestInvalidException(msg);
        }
        return timeZone;
    }

    /**
     * Helper function to parse "time" attribute used in WMS requests.<BR>
     * The code parses a single instance or a time interval, but returns the end time for either case, just as a single time.<BR>
     * If no time is specified or "now"/"latest" is given, then the current time is returned.
     *
     * @param wmsTimeStr
     * @return end time
     * @throws RequestInvalidException
     */
    // Supported formats:
    // date-time = yyyy-MM-dd[Tt ]HH:mm(:ss(.S.S.S))[Zz]
    // "latest" or "now" => current time
    // "time" => single given date/time
    // "start/end" => date range, use end field
    // "period/end" => ISO period ending at end, use end field
    public static java.util.Date parseEndTimeFromWmsTime(String wmsTimeStr) throws RequestInvalidException {
        Date dt;
        Matcher mat;

        wmsTimeStr = AbstractRestResource.trimOrNull(wmsTimeStr);
        // Null, blank, "now" and "latest", in any case, all mean the current time.
        if ((wmsTimeStr != null) && !("now".equalsIgnoreCase(wmsTimeStr)) && !("latest".equalsIgnoreCase(wmsTimeStr))) {
            // anything besides "now" or "latest" should check for proper date
            // -----------------------------------------------------------------------------
            // try single given date/time
            mat = AbstractRestResource.TIME_SINGLE_PAT.matcher(wmsTimeStr);
            // matches() needs the whole string to be one time. The range and period patterns use
            // find(), so extra text around them still matches.
            if (mat.matches()) {
                dt = DateTimeUtils.parseTimestampFromIso(wmsTimeStr);
                if (dt != null) {
                    return (dt);
                }
            }
            // -----------------------------------------------------------------------------
            // try beginDate/endDate format, just take endDate
            mat = AbstractRestResource.TIME_DOUBLE_PAT.matcher(wmsTimeStr);
            if (mat.find()) {
                dt = DateTimeUtils.parseTimestampFromIso(mat.group(10));
                if (dt != null) {
                    return (dt);
                }
            }
            // -----------------------------------------------------------------------------
            // try ISO period/endDate format
            mat = AbstractRestResource.TIME_PERIOD_END_PAT.matcher(wmsTimeStr);
            if (mat.find()) {
                // use the endDate, discarding the ISO period
                dt = DateTimeUtils.parseTimestampFromIso(mat.group(2));
                if (dt != null) {
                    return (dt);
                }
            }

            // error
            throw (new RequestInvalidException("Unsupported/unparseable time parameter: " + wmsTimeStr));
        }
        // Timestamp is a Date subclass, so callers receive it as a Date.
        return (new Timestamp(System.currentTimeMillis()));
    }

    /**
     * Returns {startMillis, endMillis} for the same inputs parseEndTimeFromWmsTime accepts.
     */
    public static long[] parseTimeSpanFromWmsTime(String wmsTimeStr, long defaultSpanMillis) {
        Date dt1, dt2;
        long[] spanRet;
        long end;

        wmsTimeStr = AbstractRestResource.trimOrNull(wmsTimeStr);

        if ((wmsTimeStr != null) && !("now".equalsIgnoreCase(wmsTimeStr)) && !("latest".equalsIgnoreCase(wmsTimeStr))) {
            // anything besides "now" or "latest" should check for proper date
            // -----------------------------------------------------------------------------
            // try single given date/time, in this case use default span to compute the "range" as end-default:end
            Matcher mat = TIME_SINGLE_PAT.matcher(wmsTimeStr);
            if (mat.matches()) {
                dt1 = DateTimeUtils.parseTimestampFromIso(wmsTimeStr);
                if (dt1 != null) {
                    spanRet = new long[2];
                    // A single time ends the span. With 12:00 and a default of 3600000 ms the span
                    // is 11:00 to 12:00.
                    spanRet[0] = dt1.getTime() - defaultSpanMillis;
                    // craft end entry
                    spanRet[1] = dt1.getTime();
                    return (spanRet);
                }
            }
            // -----------------------------------------------------------------------------
            // try beginDate/endDate format
            mat = AbstractRestResource.TIME_DOUBLE_PAT.matcher(wmsTimeStr);
            if (mat.find()) {
                // The end is parsed from everything after the '/' that follows the start text, not
                // from group 10 alone.
                int idx = wmsTimeStr.indexOf('/', mat.group(1).length()) + 1;
                dt1 = DateTimeUtils.parseTimestampFromIso(mat.group(1));
                dt2 = DateTimeUtils.parseTimestampFromIso(wmsTimeStr.substring(idx));
                // Start and end are returned as given; their order is not checked.
                if ((dt1 != null) && (dt2 != null)) {
                    spanRet = new long[2];
                    spanRet[0] = dt1.getTime();
                    spanRet[1] = dt2.getTime();
                    return (spanRet);
                }
            }
            // -----------------------------------------------------------------------------
            // try ISO period/endDate format, where start is endDate minus the period
            mat = AbstractRestResource.TIME_PERIOD_END_PAT.matcher(wmsTimeStr);
            if (mat.find()) {
                Period p = DateTimeUtils.parsePeriodFromIso(mat.group(1));
                DateTime dt = DateTimeUtils.parseDateTimeFromIso(mat.group(2));
                if (dt != null) {
                    spanRet = new long[2];
                    end = dt.getMillis();
                    // The period is measured back from the end. "P1DT6H" ending at a UTC time
                    // gives back = 108000000 ms.
                    long back = p.toDurationTo(dt).getMillis();
                    spanRet[1] = end;
                    spanRet[0] = end - back;
                    return (spanRet);
                }
            }

            // error
            throw (new RequestInvalidException("Unsupported/unparseable time parameter: " + wmsTimeStr));
        }

        // most recent, compute start by subtracting the default span (also in milliseconds)
        spanRet = new long[2];
        // The span ends now and starts defaultSpanMillis earlier.
        end = System.currentTimeMillis();
        spanRet[1] = end;
        spanRet[0] = end - defaultSpanMillis;
        return (spanRet);
    }

    /**
     * Returns null for null, empty or all-whitespace input, otherwise the trimmed text.
     */
    public static String trimOrNull(String str) {
        String res = null;

        if (str != null) {
            res = str.trim();
            if (res.length() == 0) {
                res = null;
            }
        }
        return (res);
    }
}
