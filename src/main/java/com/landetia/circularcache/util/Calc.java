package com.landetia.circularcache.util;

/**
 * Calculation/math utility functions (that are used more than once or in more
 * than one package).
 *
 */
public final class Calc {

    /** Exact number of milliseconds in minute: 60 * 1000 */
    public static final long MILLIS_PER_MINUTE = 60 * 1000;     // exactly

    /** Utility class: prevent instantiation */
    private Calc() { }

    /** Truncates the given timestamp to an integer number of minutes. */
    public static int toMinute (final long timestamp) {
        // Integer division truncates toward zero, so every value from -59,999 ms to 59,999 ms maps
        // to minute 0.
        return (int) (timestamp / MILLIS_PER_MINUTE);
    }

    /** Multiplies the given minute by number of millis in a minute,
        returning a timestamp. */
    public static long startTimestampForMinute (final int minute) {
        // MILLIS_PER_MINUTE is long, so the product is computed in long and cannot overflow int.
        return minute * MILLIS_PER_MINUTE;
    }

    /** Computes x modulus y so that the result has the sign of y
        (range [0, y) for positive y) and not the sign of x. */
    public static final double fmod (final double x, final double y) {
        // Example: fmod(-10, 360) is 350, where the % operator would give -10.
        return x - y * Math.floor (x / y);
    }
}
