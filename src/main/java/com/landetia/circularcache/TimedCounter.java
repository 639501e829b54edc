package com.landetia.circularcache;

import com.landetia.circularcache.util.Calc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Counts events by minute in a circular buffer with N contiguous minutes.
 * On each increment, the timestamp for controlling the time is passed in.
 * In the context of this class, a "Count" and an "Increment" have the same
 * meaning.
 */
public class TimedCounter implements Serializable {
    /**
     * Ring buffer of consecutive minutes. tail indexes the newest minute, and the slot after it
     * (wrapping) holds the oldest. Slots stay null until the first timestamp arrives.
     */
    private final Minute[] counts;
    private int tail;
    /**
     * Sum of every increment ever passed in, including ones whose minute has already left the
     * window and so reach no Minute.
     */
    private int cumulativeCount;

    public TimedCounter (final int minutes) {
        if (minutes < 1)
            throw new IllegalArgumentException("Minutes to keep in circular buffer cannot be less than 1.");
        this.counts = new Minute[minutes];
        // initializeForMinute writes the newest minute at the last index, so tail must point there
        // whenever the buffer is empty.
        this.tail = minutes - 1;
        this.cumulativeCount = 0;
    }

    /**
     * Empties the buffer and resets the cumulative count.
     * @return The cumulative count before clearing
     */
    public synchronized int clear() {
        final int minutes = this.counts.length;
        this.tail = minutes - 1;
        for (int i =0; i < minutes; ++i)
            this.counts[i] = null;
        final int lastCumCount = this.cumulativeCount;
        this.cumulativeCount = 0;
        return lastCumCount;
    }

    public synchronized int incrForTimestampAndGetTotal (final long timestampMillis) {
        return incrForTimestampAndGetTotal (timestampMillis, 1);
    }

    public synchronized int incrForTimestampAndGetTotal (final long timestampMillis, int increment) {
        final int minute = ensureReadyForMinute (timestampMillis);
        incrMinute (minute, timestampMillis, increment);
        return totalAsOfMinute (minute);
    }

    public synchronized int totalAsOfTime (final long timestampMillis) {
        final int minute = ensureReadyForMinute (timestampMillis);
        return totalAsOfMinute (minute);
    }

    /**
     * Returns counts.length Minutes ordered oldest to newest. Minute is immutable, so later
     * increments replace array slots but not entries in this list.
     */
    public synchronized List<Minute> getCountsAsOfTime (final long timestampMillis) {
        ensureReadyForMinute (timestampMillis);
        final List<Minute> resl = new ArrayList<>(this.counts.length);
        int idx = this.tail;   // end of list
        do {
            idx = (idx + 1) % this.counts.length;  // cycle to beginning of buffer
            resl.add (this.counts[idx]);
        } while (idx != this.tail);
        return resl;
    }

    public synchronized TimeSpan getTimeSpan() {
        // Uses the newest stored minute without rolling. Example: 5 slots with tail minute 100
        // give minutes 96 to 100, i.e. 5,760,000 to 6,060,000 ms. Before first use tailMinute is
        // -1, so the span ends at 0.
        final int min = tailMinute();
        final long endTs = Calc.startTimestampForMinute(min + 1);
        final long startTs = Calc.startTimestampForMinute(min - this.counts.length + 1);
        return new TimeSpan(startTs, endTs);
    }

    public synchronized int getCumulativeCount() {
        return this.cumulativeCount;
    }


    // ==================================================
    // PRIVATE

    private int totalAsOfMinute (final int minute) {
        int visited = 0, total = 0;
        for (int i = 0; i < this.counts.length; ++i) {
            final Minute m = this.counts[i];
            // No slot is null here, because ensureReadyForMinute has filled the whole buffer
            // before any caller reaches this.
            if (m.getMinute() <= minute) {
                ++visited;
                total += m.getCount();
            }
        } // for
        // -1 means the minute is older than every slot, which distinguishes it from a real total
        // of zero.
        if (visited < 1) {
            total = -1;
        }
        return total;
    }

    private void startNewMinute (final int minute) {
        int tailMinute  = tailMinute();
        // Adds one empty Minute per skipped minute so slots stay consecutive. A gap longer than
        // the buffer overwrites every slot, wrapping more than once.
        while (tailMinute < minute) {
            this.tail = (this.tail + 1) % this.counts.length;
            this.counts[this.tail] =  new Minute(++tailMinute);
        }
    }

    private int tailMinute() {
        return this.counts[this.tail] == null ? -1 : this.counts[this.tail].getMinute();
    }

    /**
     * Searches newest to oldest for this minute's slot. Returns false when the minute is no longer
     * in the window, leaving every Minute unchanged.
     */
    private boolean incrMinute (final int minute, final long timestampMillis, final int increment) {
        this.cumulativeCount += increment;   // even before making sure the minute exists!!

        int idx = this.tail;
        boolean found = false;
        do {
            final Minute m = this.counts[idx];
            if (minute == m.getMinute()) {
                this.counts[idx] = m.increment (increment, timestampMillis);
                found = true;
                break;
            }
            // Steps backward with wrap-around and stops once every slot has been visited.
            --idx;
            if (idx < 0) idx = this.counts.length - 1;
        } while (idx != this.tail);
        return found;
    }

    /**
     * Find timestamp minute to increment/lookup, and if the timestamp is
     * greater than any timestamp currently in the circular buffer
     * (i.e. a new minute is to be used), roll the buffer to have the timestamp
     * as the tail of the buffer (i.e. a new Minute object is put as tail)
     */
    private int ensureReadyForMinute (final long timestampMillis) {
        int minute = Calc.toMinute (timestampMillis);

        // check if array not initialized at all
        if (this.counts[this.tail] == null) {
            // First use fills every slot, ending with this minute at the last index. Example: 3
            // slots and minute 10 give minutes 8, 9, 10 at indexes 0, 1, 2.
            initializeForMinute (minute);
        }

        // check if need to roll new minutes
        if (minute > tailMinute()) {
            startNewMinute (minute);
        }
        return minute;
    }

    private void initializeForMinute (final int minute) {
        int minuteTemp = minute;
        for (int i = this.counts.length - 1; i >= 0; --i) {
            this.counts[i] = new Minute (minuteTemp, 0, -1, -1);
            minuteTemp--;
        }
    }


    // ==================================================
    // STATIC NESTED CLASSES

    public static final class Minute implements Serializable {
        /**
         * Immutable: increment returns a new instance, which the counter stores back into its
         * slot. -1 in oldest/newest means no event recorded yet.
         */
        private final int minute;
        private final int count;
        private final long oldestTimeMillis;
        private final long newestTimeMillis;

        public Minute (final int minute) {
            this (minute, 0, -1, -1);
        }

        private Minute (final int minute, final int count, final long oldestTimeMillis, final long newestTimeMillis) {
            this.minute = minute;
            this.count = count;
            this.oldestTimeMillis = oldestTimeMillis;
            this.newestTimeMillis = newestTimeMillis;
        }

        public Minute increment (final int count, final long eventTimeMillis) {
            // Checked only when assertions are enabled; the counter passes the minute derived from
            // this same timestamp.
            assert (this.minute == Calc.toMinute (eventTimeMillis));
            // A zero increment leaves oldest/newest untouched, while negative increments still
            // update them.
            if (count == 0) {
                return this;
            }
            long newOldest = this.oldestTimeMillis;
            long newNewest = this.newestTimeMillis;

            if (newOldest == -1 || eventTimeMillis < newOldest) {
                newOldest = eventTimeMillis;
            }
            if (newNewest == -1 || eventTimeMillis > newNewest) {
                newNewest = eventTimeMillis;
            }
            return new Minute (this.minute, this.count + count, newOldest, newNewest);
        }

        public int getMinute() {
            return this.minute;
        }

        public long getStartTimeMillis() {
            return Calc.startTimestampForMinute(this.minute);
        }

        public long getOldestTimeMillis() {
            return this.oldestTimeMillis;
        }

        public long getNewestTimeMillis() {
            return this.newestTimeMillis;
        }

        public int getCount() {
            return this.count;
        }

        // ================================
        // HELPER METHODS

        @Override
        public String toString() {
            return "{min=" + this.minute + ", count=" + this.count + ", oldest=" + this.oldestTimeMillis
                        + ", newest=" + this.newestTimeMillis + "}";
        }
    }
}
