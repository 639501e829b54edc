/*
 * Immutable half-open time span in milliseconds whose bounds are validated on construction and
 * whose hash is computed once, so hashCode and equals stay cheap and agree.
 */
package com.landetia.circularcache;

/**
 * Class for describing a half-open time interval with inclusive start and
 * exclusive end (from start to eventually end - 1/1000 second).
 */
public final class TimeSpan {
    /**
     * Covers times from zero up to but not including Long.MAX_VALUE, so negative times are outside
     * it.
     */
    public static final TimeSpan ALL_TIME = new TimeSpan(0, Long.MAX_VALUE);
    private final long startMillis;
    private final long endMillis;
    private final int myHashCode;

    public TimeSpan(long startMillis, long endMillis) {
        // Equal bounds are accepted and give an empty span whose contains is false for every time.
        if (startMillis > endMillis) {
            throw new IllegalArgumentException("start " + startMillis + " cannot be greater than end " + endMillis + " time");
        }
        this.startMillis = startMillis;
        this.endMillis = endMillis;

        int hash = 3;
        // Folds the high and low 32 bits of each long together, as Long.hashCode does.
        hash = 79 * hash + (int) (this.startMillis ^ (this.startMillis >>> 32));
        hash = 79 * hash + (int) (this.endMillis ^ (this.endMillis >>> 32));
        myHashCode = hash;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public long getEndMillis() {
        return endMillis;
    }

    public boolean contains (long timeMillis) {
        // For example, span 1000-2000 contains 1000 and 1999 but not 2000.
        return (timeMillis >= startMillis && timeMillis < endMillis);
    }

    @Override
    public String toString() {
        return Long.toHexString(startMillis) + "-" + Long.toHexString(endMillis);
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        // Equal spans always share a cached hash, so comparing hashes first only rejects unequal
        // ones early.
        if (this.hashCode() == other.hashCode() && other instanceof TimeSpan) {
            TimeSpan tsOther = (TimeSpan) other;
            return (this.startMillis == tsOther.startMillis && this.endMillis == tsOther.endMillis);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return myHashCode;
    }
}
