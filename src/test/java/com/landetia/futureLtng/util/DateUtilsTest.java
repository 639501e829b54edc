/*
 * Checks DateUtils by capturing what its main method logs and by parsing sample texts with
 * parseSimpleDate. A Handler added to the class's java.util.logging logger collects each message.
 * It is removed in finally so later tests don't keep writing into the list.
 */
package com.landetia.futureLtng.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;

class DateUtilsTest {

    @Test
    void mainLogsTimesAndSimpleDatesParse() {
        List<String> lines = new ArrayList<>();
        Handler h = new Handler() {
            @Override public void publish(LogRecord r) { lines.add(r.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        // Same named logger DateUtils writes to.
        Logger log = Logger.getLogger(DateUtils.class.getName());
        log.addHandler(h);
        try {
            DateUtils.main(new String[0]);
        } finally {
            log.removeHandler(h);
        }
        // main logs six messages; the first must equal formatIsoDate of the parsed second, and the
        // last is a fixed far-future time.
        assertEquals(6, lines.size());
        assertEquals(lines.get(0), DateUtils.formatIsoDate(new DateTime(lines.get(1))));
        assertEquals("2999-12-31T23:59:59.000Z", lines.get(5));

        // Surrounding spaces and single quotes are stripped, single-digit month and day are
        // accepted, and .070 is read as 70 ms.
        assertEquals(new DateTime(2020, 6, 1, 12, 30, 5, 70, DateTimeZone.UTC),
                DateUtils.parseSimpleDate(" '2020-6-1 12:30:05.070Z' "));
        // .5 is a fraction of a second, so 500 ms, not 5.
        assertEquals(new DateTime(2020, 6, 1, 12, 30, 5, 500, DateTimeZone.UTC),
                DateUtils.parseSimpleDate("2020-6-1 12:30:05.5Z"));
        // Text with a +02:00 offset is rejected, and the input is echoed in the message.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> DateUtils.parseSimpleDate("2020-06-01+02:00"));
        assertEquals("Not a valid date: 2020-06-01+02:00", e.getMessage());
    }
}
