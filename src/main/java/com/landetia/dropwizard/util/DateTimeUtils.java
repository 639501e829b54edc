package com.landetia.dropwizard.util;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISOPeriodFormat;

/**
 * Provides utility methods for parsing and formatting ISO date, time and period strings.
 */
public final class DateTimeUtils {
	/**
	 * regex for ISO 8601 date and time with optional separators and optional seconds,
	 * allowing for any combination of zero-millis, decimal millis, and trailing-space
	 * before an optional 'Z'.
	 */
	public static final String RE_ISO_W_MILLIS = "(20[0-9]{2})-?([01][0-9])-?([0-3][0-9])" + "[Tt ]"
			+ "([012][0-9]):?([0-5][0-9])" + "(:?([0-5][0-9])([.][0-9]+)?)? *[Zz]?";

	/**
	 * The year must be 2000 to 2099. Month and day are only checked by digit range, so a value
	 * like month 19 still matches.
	 */
	public static final Pattern PAT_ISO_W_MILLIS = Pattern.compile(RE_ISO_W_MILLIS);

	/**
	 * ISO8601 standard period regex - does not match 'WEEKS'.
	 */
	public static final String RE_ISO_PERIOD = "P(?:\\d+[YMD])*(?:T(?:\\d+[HMS])*)?";

	/**
	 * Every part after P is optional, so a bare "P" matches too.
	 */
	public static final Pattern PAT_ISO_PERIOD = Pattern.compile(RE_ISO_PERIOD);

	/**
	 * formatter that doesn't understand how to parse the Z-ulu time suffix.
	 */
	private static final DateTimeFormatter DTFMT_ISO_NOSEP_MILLIS = DateTimeFormat.forPattern(
			"yyyyMMdd'T'HHmmss.SSS").withZone(DateTimeZone.UTC);

	/**
	 * The Z is a literal here, and output is always UTC whatever the JVM zone.
	 */
	private static final DateTimeFormatter DTFMT_ISO_W_SEP_SEC = DateTimeFormat.forPattern(
			"yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(DateTimeZone.UTC);

	/**
	 * private constructor avoids instantiation.
	 */
	private DateTimeUtils() {
		/* pass */
	}

	/**
	 * convenience for situations where expected is a java.sql-friendly object.
	 *
	 * @param dateTime JodaTime DateTime to be converted.
	 * @return DateTime converted to a java.sql 'Timestamp',
	 * or null if input is null
	 */
	public static Date toDate(DateTime dateTime) {
		Timestamp result = null;
		if (dateTime != null) {
			// A Timestamp is returned through the Date type.
			result = new Timestamp(dateTime.getMillis());
		}
		return result;
	}

	/**
	 * Method to convert an ISO Date and Time string into a DateTime format.
	 * The string provided could be separated by colons and hyphens.
	 * For example:
	 * 2016-01-13T13:03:07.02305Z or
	 * 20160113T130307.02305
	 * The 'z' if found is case-insensitively ignored and the result is in UTC+0 timezone.
	 *
	 * @param text string to be parsed
	 * @return parsed DateTime object, or null if the text is null or does not match.
	 */
	public static DateTime parseDateTimeFromIso(String text) {
		// Upper-casing lets a lower-case 't' or 'z' match. Surrounding whitespace is dropped.
		String trimmed = text == null ? null : text.trim().toUpperCase(Locale.US);
		DateTime dateTime = null;
		Matcher mat = trimmed == null ? null : PAT_ISO_W_MILLIS.matcher(trimmed);
		if ((mat != null) && mat.matches()) {
			StringBuilder sb = new StringBuilder(RE_ISO_W_MILLIS.length());
			// first remove date separators
			sb.append(mat.group(1)).append(mat.group(2)).append(mat.group(3)).append('T');
			// then take care of generating seconds and fraction
			sb.append(mat.group(4)).append(mat.group(5));
			// Group 6 is the optional colon-and-seconds block. When it is missing, seconds become
			// "00".
			if (mat.group(6) == null) {
				sb.append("00");
			} else {
				sb.append(mat.group(7));
			}
			// Group 8 includes the dot. A missing fraction becomes ".0", and the formatter takes
			// at most 3 digits, so "2016-01-13T13:03:07.02305Z" is rebuilt as "20160113T130307.023".
			if (mat.group(8) == null) {
				sb.append(".0");
			} else {
				sb.append(mat.group(8), 0, Math.min(4, mat.group(8).length()));
			}
			trimmed = sb.toString();
			// The trailing Z is matched but not passed on, so the zone comes only from the UTC
			// formatter. A string that matches the regex but is not a real date makes this parse
			// throw IllegalArgumentException instead of returning null.
			dateTime = DTFMT_ISO_NOSEP_MILLIS.parseDateTime(trimmed);
		}
		return dateTime;
	}

	/**
	 * Method to convert an ISO Date and Time string into a java.util.Date instance.
	 * The string provided could be separated by colons and hyphens.
	 * For example:
	 * 2016-01-13T13:03:07.02305Z or
	 * 20160113T130307.02305
	 * The 'z' if found is case-insensitively ignored and the result is in UTC+0 timezone.
	 *
	 * @param text string to be parsed
	 * @return java.util.Date representation of the ISO string, or null if it cannot be parsed.
	 */
	public static Date parseTimestampFromIso(String text) {
		DateTime jodaTime = parseDateTimeFromIso(text);
		return jodaTime == null ? null : toDate(jodaTime);
	}

	/**
	 * Parses a string rendering an ISO-8601 Period and returns the semantic object.
	 *
	 * @param text artifact to be parsed.
	 * @return Period object extraction, or null if the string artifact is null or invalid.
	 */
	public static Period parsePeriodFromIso(String text) {
		String trimmed = text == null ? null : text.trim().toUpperCase(Locale.US);
		Matcher mat = trimmed == null ? null : PAT_ISO_PERIOD.matcher(trimmed);
		Period p = null;
		// find, not matches, is used. The first match anywhere is parsed and any text around it is
		// ignored, e.g. " p1dt2h " gives "P1DT2H".
		if ((mat != null) && mat.find()) {
			try {
				p = ISOPeriodFormat.standard().parsePeriod(mat.group());
			} catch (IllegalArgumentException e) {
				p = null;
			}
		}

		return p;
	}

	/**
	 * Creates a string of the yyyy-MM-dd'T'HH:mm:ss'Z' format
	 * expressing the input instant in the UTC timezone.  The input
	 * value is truncated to the second, and not rounded.  For example, a time of 7:33:44.799 UTC,
	 * would be truncated to :44 instead of rounded to :45.
	 *
	 * @param date instant to be formatted.
	 * @return formatted string, or null if date is null.
	 */
	public static String formatTimeIso(Date date) {
		return date == null ? null : formatTimeIso(date.getTime());
	}

	/**
	 * Creates a string of the yyyy-MM-dd'T'HH:mm:ss'Z' format
	 * expressing the input instant in the UTC timezone.  The input
	 * value is truncated to the second, and not rounded.  For example, a time of 7:33:44.799 UTC,
	 * would be truncated to :44 instead of rounded to :45.
	 *
	 * @param timeMillis milliseconds past epoch.
	 * @return formatted string.
	 */
	public static String formatTimeIso(long timeMillis) {
		return DTFMT_ISO_W_SEP_SEC.print(timeMillis);
	}
}
